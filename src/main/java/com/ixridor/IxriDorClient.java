/*
 * Each public method maps one IxriDor route to its query parameters, an HTTP verb and a URL read
 * from Settings, then hands them to callIxriDor. callIxriDor builds a new OAuth 1.0a service from
 * the Settings key and secret on every call, puts the parameters in the query string, signs the
 * request and runs it without following redirects. It then prints the request and the response to
 * standard output. The Response is returned as received, whatever its status code, so callers
 * decide what counts as failure. Beyond the single instance and what Settings holds, no state is
 * kept between calls.
 */
package com.ixridor;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;
import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth10aService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class IxriDorClient {
    /**
     * The class has no other fields, so concurrent callers share nothing through this instance.
     */
    private static final IxriDorClient INSTANCE = new IxriDorClient();

    private IxriDorClient() {
    }

    public static IxriDorClient instance() {
        return INSTANCE;
    }

    public Response testConnection(String userId) throws InterruptedException, ExecutionException, IOException {
        // Only user_id and the fixed Administrator role are sent; there is no email and no
        // context_id.
        HashMap<String, String> map = buildParams(userId, null, "Administrator", null);

        return callIxriDor(Settings.getInstance().getTestConnectionUrl(), Verb.POST, map, "");
    }

    public Response rosterSync(String userId, String email, String roles, String payload) throws InterruptedException, ExecutionException, IOException {
        // Email is sent only when non-null, and the payload goes in the POST body.
        HashMap<String, String> map = buildParams(userId, email, roles, null);

        return callIxriDor(Settings.getInstance().getRosterUrl(), Verb.POST, map, payload);
    }

    public Response getDeployments(String userId, String email, String roles, String contextId) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, email, roles, contextId);
        return callIxriDor(Settings.getInstance().getDeploymentsUrl(), Verb.GET, map, "");
    }

    public Response getGradesForDeployment(String userId, String email, String roles, String contextId, String deployment) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, email, roles, contextId);
        // This goes on top of the shared parameters; one request is made per deployment.
        map.put("deployment", deployment);
        return callIxriDor(Settings.getInstance().getGradesForDeploymentUrl(), Verb.GET, map, "");
    }

    public Response listUnlinkedCourses(String userId, String contextId) throws InterruptedException, ExecutionException, IOException {
        // Instructor is fixed as the role and email is never sent; unlinkCourse below uses the
        // same parameters.
        HashMap<String, String> map = buildParams(userId, null, "Instructor", contextId);

        return callIxriDor(Settings.getInstance().getUnlinkedUrl(), Verb.GET, map, "");
    }

    public Response unlinkCourse(String userId, String contextId) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, null, "Instructor", contextId);

        // unlinkCourse and linkCourse share one URL and differ only by verb: DELETE removes the
        // link, POST creates it.
        return callIxriDor(Settings.getInstance().getLinksUrl(), Verb.DELETE, map, "");
    }

    public Response linkCourse(String userId, String contextId, String course, String section) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, null, "Instructor", contextId);
        map.put("ixridor_course_id", course);
        map.put("ixridor_section_id", section);

        return callIxriDor(Settings.getInstance().getLinksUrl(), Verb.POST, map, "");
    }

    public Response createCourse(String userId, String email, String roles, String payload) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, email, roles, null);

        return callIxriDor(Settings.getInstance().getLinkCourseUrl(), Verb.POST, map, payload);
    }

    public Response migrateCourse(String userId, String email, String roles, String payload) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, email, roles, null);

        // migrateCourse and getCoursesToMigrate share one URL: PUT with a body here, GET with no
        // body below.
        return callIxriDor(Settings.getInstance().getMigrateCoursesUrl(), Verb.PUT, map, payload);
    }

    public Response getCoursesToMigrate(String userId, String email, String roles, String contextId) throws InterruptedException, ExecutionException, IOException {
        HashMap<String, String> map = buildParams(userId, email, roles, contextId);

        return callIxriDor(Settings.getInstance().getMigrateCoursesUrl(), Verb.GET, map, null);
    }

    public Response launch(String userId, String email, Boolean isInstructor, String contextId) throws InterruptedException, ExecutionException, IOException {
        // isInstructor picks both the role string and the URL variant; a null Boolean throws
        // NullPointerException when unboxed here.
        HashMap<String, String> map = buildParams(userId, email, isInstructor ? "Instructor": "Learner", contextId);

        return callIxriDor(Settings.getInstance().getLaunchUrl(isInstructor), Verb.GET, map, null);
    }

    /**
     * Null values are left out. user_id has its quotes encoded, and roles are sent as given.
     */
    private HashMap<String, String> buildParams(String userId, String email, String roles, String contextId) {
        HashMap<String,String> props = new HashMap<String,String>();

        if (email != null) {
            props.put("lis_person_contact_email_primary", email);
        }
        // A user id such as jo"x is sent as jo%22x; context_id gets the same treatment, but email
        // does not.
        props.put("user_id", Util.encodeDoubleQuote(userId));
        props.put("roles", roles);

        if (contextId != null) {
            props.put("context_id", Util.encodeDoubleQuote(contextId));
        }
        return props;
    }

    private Response callIxriDor(String url, Verb method, HashMap<String, String> params, String payload) throws InterruptedException, ExecutionException, IOException {
        // Settings are read on every call, so a changed key or secret applies to the next request.
        final Settings settings = Settings.getInstance();
        final String key = settings.getKey();
        final String secret = settings.getSecret();

        JDKHttpClientConfig config = new JDKHttpClientConfig();
        // A 3xx answer is returned to the caller as the response instead of being followed.
        config.setFollowRedirects(false);

        final OAuth10aService service = new ServiceBuilder(key)
                .apiSecret(secret)
                .httpClientConfig(config)
                .build(IxriDorApi.instance());

        final OAuth1AccessToken accessToken = new OAuth1AccessToken("", "");

        OAuthRequest request = new OAuthRequest(method, url);
        // The JSON content type is sent on every request, including GETs that carry no body.
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "*/*");
        // The parameters go in the query string, where the OAuth 1.0a signature covers them.
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> objEntry = it.next();
            request.addQuerystringParameter(objEntry.getKey(), objEntry.getValue());
        }
        // version 2.4.0 is added after the caller's parameters, on every request.
        request.addQuerystringParameter("version", "2.4.0");

        // Only a non-null payload is set on the request.
        if (payload != null) {
            request.setPayload(payload);
        }

        // Signing must come after every query parameter has been added, because parameters added
        // later would not be covered by the signature.
        service.signRequest(accessToken, request);
        final Response response = service.execute(request);
        logResults(request, response);
        return response;
    }

    private void logResults(OAuthRequest request, Response response) throws IOException {
        System.out.println("Start IxriDor Request");
        // The complete URL, including user_id and any email, is printed to standard output.
        System.out.println("Calling " + request.getVerb().toString() + " " + request.getCompleteUrl());
        System.out.println("Payload: " + request.getStringPayload());
        System.out.println("Response: " + response.getCode() + " " + response.getBody());
        System.out.println("End IxriDor Request");
    }
}
