/*
 * Wraps the IxriDor client calls that list, link and unlink courses, and builds the JSON payload
 * describing a course. Each remote call treats an HTTP status outside 200–299, or any exception,
 * as failure. In that case getUnlinkedCourses returns "", and linkCourse and unlinkCourse return
 * false. listUnlinkedCourses parses the unlinked-course JSON array and renders each entry as an
 * HTML link to relinkCourse.jsp, with the course name escaped.
 */
package com.ixridor;

import com.github.scribejava.core.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseLinkManager {

	/**
	 * Produces an object with user_id, roles and a nested course map; on a JSONException the stack
	 * trace is printed and whatever was accumulated so far is returned.
	 */
	public static String getJSON(String userId, String role, String courseId,
			String courseName, String courseDesc, String term, String year,
			String startDate, String endDate, String primaryTextbookId) {

		JSONObject j = new JSONObject();

		try {
			j.accumulate("user_id", userId);
			j.accumulate("roles", role);

			Map<String, String> m = new HashMap<String, String>();
			m.put("partner_course_id", courseId);
			m.put("name", courseName);
			m.put("description", courseDesc);
			m.put("term", term);
			m.put("year", year);
			m.put("start_date", startDate);
			m.put("end_date", endDate);
			// A blank id such as "  " is left out, not sent empty.
			if (primaryTextbookId != null
					&& primaryTextbookId.trim().length() > 0) {
				m.put("primary_textbook_id", primaryTextbookId);
			}

			j.accumulate("course", m);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return j.toString();
	}

	public static List<String> listUnlinkedCourses(String externalCourseId,
			String externalUserId) {

		List<String> l = new ArrayList<String>();
		try {
			String json = CourseLinkManager.getUnlinkedCourses(
					externalCourseId, externalUserId);

			// A failed fetch yields "", which the JSONArray constructor rejects, so the catch
			// below returns an empty list.
			JSONArray array = new JSONArray(json);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject j = array.getJSONObject(i);
				String name = j.getString("name");
				// Both ids must be JSON integers; anything else throws, and the method returns the
				// links built before that entry.
				String ixriDorCourseId = String.valueOf(j
						.getInt("ixridor_course_id"));
				String ixriDorSectionId = String.valueOf(j
						.getInt("ixridor_section_id"));

				// The ixriDor ids are integers from getInt; the course name goes through
				// escapeHtml before it becomes link text.
				l.add("<a href='relinkCourse.jsp?course_id="
						+ externalCourseId + "&ixriDorCourseId="
						+ ixriDorCourseId + "&ixriDorSectionId="
						+ ixriDorSectionId + "'>" + escapeHtml(name) + "</a>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return l;
	}

	/**
	 * Escapes the five HTML-special characters and maps null to "", so "A&B <x>" becomes "A&amp;B
	 * &lt;x&gt;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static String getUnlinkedCourses(String externalCourseId,
			String externalUserId) {

		try {

			// The client takes the user id first and the course id second, the reverse of this
			// method's parameter order.
			Response response = IxriDorClient.instance().listUnlinkedCourses(
					externalUserId, externalCourseId);

			if (response.getCode() < 200 || response.getCode() >= 300) {
				return "";
			}

			return response.getBody();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static boolean unlinkCourse(String externalCourseId,
			String externalUserId) {
		// Starts true and is cleared by a non-2xx status or any exception.
		boolean success = true;
		try {
			Response response = IxriDorClient.instance().unlinkCourse(
					externalUserId, externalCourseId);

			if (response.getCode() < 200 || response.getCode() >= 300) {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public static boolean linkCourse(String ixriDorCourseId,
			String externalUserId, String externalCourseId,
			String externalSectionId) {
		boolean success = true;
		Response response;
		try {
			// Arguments are reordered for the client: user, external course, ixriDor course, then
			// section.
			response = IxriDorClient.instance().linkCourse(externalUserId,
					externalCourseId, ixriDorCourseId, externalSectionId);

			if (response.getCode() < 200 || response.getCode() >= 300) {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
}
