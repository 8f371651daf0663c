/*
 * Builds one JSON array of grades for a course in two steps: it fetches the list of deployment
 * ids, then asks for the grades of each deployment in turn. From each answer only the first object
 * is kept, and deployments whose answer is an empty array add nothing. Requests run one after
 * another, so one call costs one deployments request plus one per deployment. A non-successful
 * status or a body that is not a JSON array throws RuntimeException, so a single bad deployment
 * aborts the whole result.
 */
package com.ixridor;

import com.github.scribejava.core.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxriDorGradeFacade {

    public static String getGrades(String userId, String email, String roles, String contextId) throws InterruptedException, ExecutionException, IOException {
        // Example: deployments ["d1","d2"], where d1 answers [{...}] and d2 answers [], give a
        // result holding only d1's object.
        ArrayList<String> deployments = getDeployments(userId, email, roles, contextId);

        ArrayList<JSONObject> grades = new ArrayList<JSONObject>();
        for (String deployment: deployments) {
            JSONObject grade = getGrade(userId, email, roles, contextId, deployment);

            if (grade != null) {
                grades.add(grade);
            }
        }

        // Grades keep the order in which the deployment ids came back.
        final JSONArray resultsPayload = new JSONArray();
        for (JSONObject grade : grades) {
            resultsPayload.put(grade);
        }

        return resultsPayload.toString();
    }

    private static ArrayList<String> getDeployments(String userId, String email, String roles, String contextId) throws InterruptedException, ExecutionException, IOException {
        Response response = IxriDorClient.instance().getDeployments(userId, email, roles, contextId);

        ArrayList<String> deployments = new ArrayList<>();
        if (response.isSuccessful()) {
            try {
                // The body must be a JSON array whose entries can be read as strings; otherwise
                // JSONException becomes the RuntimeException below.
                JSONArray deploymentJson = new JSONArray(response.getBody());
                for (int i=0; i<deploymentJson.length(); i++) {
                    deployments.add(deploymentJson.getString(i));
                }

                return deployments;
            } catch (JSONException je) {
                throw new RuntimeException(String.format("Unable to decode the JSON payload from the getDeployments route for course [%s]", contextId));
            }
        } else {
            throw new RuntimeException(String.format("getDeployments request failed for course [%s] with error [%s]", contextId, response.getMessage()));
        }
    }

    private static JSONObject getGrade(String userId, String email, String roles, String contextId, String deployment) throws InterruptedException, ExecutionException, IOException {
        Response response = IxriDorClient.instance().getGradesForDeployment(userId, email, roles, contextId, deployment);

        if (response.isSuccessful()) {
            try {
                JSONArray deploymentJson = new JSONArray(response.getBody());
                if (deploymentJson.length() > 0) {
                    // Any objects after the first are ignored.
                    return deploymentJson.getJSONObject(0);
                }
            } catch (JSONException je) {
                throw new RuntimeException(String.format("Unable to decode the JSON payload from the getGrade route for course [%s] and deployment [%s]", contextId, deployment));
            }

            // Reached only when the array is empty, so the caller skips this deployment.
            return null;
        } else {
            throw new RuntimeException(String.format("getGrade request failed for course [%s] and deployment [%s] with error [%s]", contextId, deployment, response.getMessage()));
        }
    }
}
