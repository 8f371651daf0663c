/*
 * Stand-in for the remote IxriDor service, which cannot be had here: a small working server on the
 * JDK's HTTP server, seeded from a JSON data file and keeping its state in memory. Every call must
 * carry a valid OAuth 1.0a HMAC-SHA1 signature (Authorization header or query string), else 401.
 * Only the routes that the Building Block calls are served.
 */
package standin.ixridor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxriDorService {

	private final HttpServer _server;
	private final String _key;
	private final String _secret;
	private final JSONObject _data;
	/** The IxriDor course linked to each Blackboard context (course external id). */
	private final Map<String, JSONObject> _links = new ConcurrentHashMap<String, JSONObject>();
	/** The last roster sent for each Blackboard course. */
	private final Map<String, JSONArray> _rosters = new ConcurrentHashMap<String, JSONArray>();

	private IxriDorService(int port, String key, String secret, File dataFile) throws Exception {
		_key = key;
		_secret = secret;
		_data = new JSONObject(Files.readString(dataFile.toPath()));
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public static IxriDorService start(int port, String key, String secret, File dataFile) throws Exception {
		return new IxriDorService(port, key, secret, dataFile);
	}

	/** Runs the service alone: port, consumer key, secret, data file. */
	public static void main(String[] args) throws Exception {
		IxriDorService service = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("IxriDor stand-in listening at " + service.getUrl());
	}

	public String getUrl() {
		return "http://" + _server.getAddress().getHostString() + ":" + _server.getAddress().getPort() + "/";
	}

	public void stop() {
		_server.stop(0);
	}

	public JSONArray getRoster(String partnerCourseId) {
		return _rosters.get(partnerCourseId);
	}

	/** Changes a student's score on an assignment, as an instructor's grading would. */
	public synchronized void setScore(String assignmentId, String userId, String score) {
		for (Object c : _data.getJSONArray("courses")) {
			for (Object a : ((JSONObject) c).getJSONArray("assignments")) {
				if (((JSONObject) a).getString("id").equals(assignmentId)) {
					((JSONObject) a).getJSONObject("scores").put(userId, score);
				}
			}
		}
	}

	private void handle(HttpExchange ex) {
		try {
			List<OAuth.Parameter> params = OAuth.decodeForm(ex.getRequestURI().getRawQuery());
			Map<String, String> q = OAuth.newMap(params);
			if (!isSigned(ex, params)) {
				send(ex, 401, new JSONObject().put("error", "invalid signature"));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), q, body));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 400, new JSONObject().put("error", String.valueOf(e.getMessage())));
		}
	}

	private synchronized Object[] route(HttpExchange ex, String call, Map<String, String> q, String body) {
		String context = q.get("context_id");
		String user = q.get("user_id");
		boolean instructor = String.valueOf(q.get("roles")).contains("Instructor");
		JSONObject linked = (context == null) ? null : _links.get(context);
		switch (call) {
		case "POST /testconnection":
			return ok(new JSONObject().put("status", "ok"));
		case "POST /lti/roster":
			JSONObject roster = new JSONObject(body);
			JSONArray users = new JSONArray();
			Object sent = roster.opt("users");
			for (Object u : (sent instanceof JSONArray) ? (JSONArray) sent : new JSONArray().put(sent == null ? new JSONObject() : sent)) {
				if (((JSONObject) u).has("id")) {
					users.put(u);
				}
			}
			_rosters.put(roster.getString("partner_course_id"), users);
			return ok(new JSONObject().put("stored", users.length()));
		case "GET /lti/scores/deployments":
			JSONArray deployments = new JSONArray();
			for (JSONObject a : assignments(linked)) {
				deployments.put(a.getString("deployment"));
			}
			return ok(deployments);
		case "GET /lti/scores/deployment_scores":
			for (JSONObject a : assignments(linked)) {
				if (a.getString("deployment").equals(q.get("deployment"))) {
					JSONArray grades = new JSONArray();
					return ok(a.getJSONObject("scores").isEmpty() ? grades : grades.put(grade(a)));
				}
			}
			return error(404, "no such deployment");
		case "GET /lti/scores":
			JSONArray all = new JSONArray();
			for (JSONObject a : assignments(linked)) {
				all.put(grade(a));
			}
			return ok(all);
		case "GET /lti/courses/unlinked":
			JSONArray unlinked = new JSONArray();
			for (Object o : _data.getJSONArray("courses")) {
				JSONObject c = (JSONObject) o;
				if (c.getString("owner").equals(user) && !c.optBoolean("legacy") && !_links.containsValue(c)) {
					unlinked.put(summary(c));
				}
			}
			return ok(unlinked);
		case "POST /lti/course_links":
			JSONObject course = find(q.get("ixridor_course_id"));
			if (course == null || context == null || !String.valueOf(course.getInt("ixridor_section_id")).equals(q.get("ixridor_section_id"))) {
				return error(404, "no such course section");
			}
			_links.put(context, course);
			return ok(summary(course).put("context_id", context));
		case "DELETE /lti/course_links":
			return (context != null && _links.remove(context) != null) ? ok(new JSONObject().put("context_id", context))
					: error(404, "context not linked");
		case "POST /lti/courses":
			JSONObject info = new JSONObject(body).getJSONObject("course");
			int id = 100;
			for (Object o : _data.getJSONArray("courses")) {
				id = Math.max(id, ((JSONObject) o).getInt("ixridor_course_id"));
			}
			JSONObject created = new JSONObject().put("ixridor_course_id", id + 1).put("ixridor_section_id", (id + 1) * 10)
					.put("name", info.getString("name")).put("owner", user).put("assignments", new JSONArray());
			_data.getJSONArray("courses").put(created);
			_links.put(info.getString("partner_course_id"), created);
			return new Object[] { 201, summary(created).put("context_id", info.getString("partner_course_id")) };
		case "GET /lti/migrate_courses":
			JSONArray legacy = new JSONArray();
			for (Object o : _data.getJSONArray("courses")) {
				if (((JSONObject) o).optBoolean("legacy") && ((JSONObject) o).getString("owner").equals(user)) {
					legacy.put(summary((JSONObject) o));
				}
			}
			return ok(legacy);
		case "PUT /lti/migrate_courses":
			JSONObject old = find(body.trim());
			if (old == null || !old.optBoolean("legacy") || !old.getString("owner").equals(user)) {
				return error(404, "no such course to migrate");
			}
			old.put("legacy", false);
			return ok(summary(old));
		case "GET /lti/ui/v4cgi/faculty.pl":
			if (!instructor) {
				return error(403, "faculty launch needs the Instructor role");
			}
			return redirect(ex, launchUrl(ex, "faculty", linked, user));
		case "GET /lti/ui/v4cgi/student.pl":
			return redirect(ex, launchUrl(ex, "student", linked, user));
		case "GET /lti/launch":
			return ok(new JSONObject().put("url", launchUrl(ex, instructor ? "faculty" : "student", linked, user)));
		case "GET /lti/terms":
			return ok(_data.getJSONArray("terms"));
		case "GET /lti/textbooks":
			return ok(_data.getJSONArray("textbooks"));
		case "GET /lti/assignments":
			if (linked == null) {
				return error(404, "context not linked");
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : assignments(linked)) {
				list.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("total_points", a.get("total_points")));
			}
			return ok(list);
		case "GET /lti/courses/linked":
			return (linked == null) ? error(404, "context not linked") : ok(summary(linked).put("context_id", context));
		default:
			return error(404, "no route " + call);
		}
	}

	private boolean isSigned(HttpExchange ex, List<OAuth.Parameter> query) {
		try {
			List<OAuth.Parameter> params = new ArrayList<OAuth.Parameter>(query);
			String authorization = ex.getRequestHeaders().getFirst("Authorization");
			if (authorization != null) {
				for (OAuth.Parameter p : OAuthMessage.decodeAuthorization(authorization)) {
					if (!"realm".equalsIgnoreCase(p.getKey())) {
						params.add(p);
					}
				}
			}
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
			OAuthMessage message = new OAuthMessage(ex.getRequestMethod(), url, params);
			if (!_key.equals(message.getConsumerKey())) {
				return false;
			}
			OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, _key, _secret, null));
			OAuthSignatureMethod.newSigner(message, accessor).validate(message);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private List<JSONObject> assignments(JSONObject course) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (course != null) {
			for (Object a : course.getJSONArray("assignments")) {
				list.add((JSONObject) a);
			}
		}
		return list;
	}

	private JSONObject find(String courseId) {
		for (Object o : _data.getJSONArray("courses")) {
			if (String.valueOf(((JSONObject) o).getInt("ixridor_course_id")).equals(courseId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject summary(JSONObject course) {
		return new JSONObject().put("name", course.getString("name")).put("ixridor_course_id", course.getInt("ixridor_course_id"))
				.put("ixridor_section_id", course.getInt("ixridor_section_id"));
	}

	/** An assignment's grades: id and scores as strings, as the Grade Center import reads them. */
	private static JSONObject grade(JSONObject assignment) {
		JSONArray users = new JSONArray();
		JSONObject scores = assignment.getJSONObject("scores");
		for (String user : new java.util.TreeSet<String>(scores.keySet())) {
			users.put(new JSONObject().put("id", user).put("score", scores.getString(user)));
		}
		return new JSONObject().put("id", assignment.getString("id")).put("name", assignment.getString("name"))
				.put("total_points", assignment.get("total_points")).put("users", users);
	}

	private String launchUrl(HttpExchange ex, String ui, JSONObject linked, String user) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/ui/" + ui + "?course="
				+ (linked == null ? "" : linked.getInt("ixridor_course_id")) + "&user=" + OAuth.percentEncode(user);
	}

	private static Object[] ok(Object body) {
		return new Object[] { 200, body };
	}

	private static Object[] error(int code, String message) {
		return new Object[] { code, new JSONObject().put("error", message) };
	}

	private static Object[] redirect(HttpExchange ex, String location) {
		ex.getResponseHeaders().set("Location", location);
		return new Object[] { 302, new JSONObject().put("location", location) };
	}

	private static void send(HttpExchange ex, Object[] answer) {
		send(ex, (Integer) answer[0], answer[1]);
	}

	private static void send(HttpExchange ex, int code, Object body) {
		try (OutputStream out = ex.getResponseBody()) {
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(code, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
