/*
 * Exercises the building block's outbound calls against a local IxriDorService seeded from
 * stubs/ixridor-data.json and accepting key key1 and secret secret1. Each test prepares a
 * Blackboard home and data set, starts the service, then persists Settings built from the
 * service's URL, so the service has to exist before the settings are saved, and it is stopped
 * after every test. LtiSupport objects come from a MockHttpServletRequest carrying the remote
 * user, a course_id parameter and a referer header. Saving a different secret is how a test makes
 * the service refuse the signed calls that follow.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.ScoreDbLoader;
import blackboard.persist.user.UserDbLoader;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import standin.BlackboardExample;
import standin.ixridor.IxriDorService;

class IxriDorCallsTest {

	/**
	 * Every request built by lti(...) carries this referer; the no-access and back-with-error URLs
	 * are derived from it.
	 */
	private static final String REFERER = "http://bb.example.edu/webapps/blackboard/course?id=1";

	/**
	 * Created in start and stopped in stop, so each test talks to its own service.
	 */
	private IxriDorService service;

	@BeforeEach
	void start() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		// The assertions below expect no links left over from earlier tests, for example two
		// unlinked courses at the start of linkListUnlinkAndRelink.
		BlackboardExample.loadDataSet();
		// The settings must carry this same key and secret for signed calls to be accepted, which
		// is why saveSecret follows at once.
		service = IxriDorService.start(0, "key1", "secret1", new File("stubs/ixridor-data.json"));
		saveSecret("secret1");
	}

	@AfterEach
	void stop() {
		service.stop();
	}

	private void saveSecret(String secret) throws Exception {
		// Rebuilds and persists the whole settings set with only the secret changed; saving
		// "wrong" makes every later signed call fail.
		settings(service, secret).persist();
	}

	/** The admin settings that point the building block at the stand-in service; not yet saved. */
	static Settings settings(IxriDorService service, String secret) {
		Settings s = Settings.getInstance();
		s.setService(service.getUrl());
		s.setKey("key1");
		s.setSecret(secret);
		// Course role P counts as instructor and S as student; a user with neither, such as guest1
		// in the launch test, is expected to get no access.
		s.setInstructorRoles("P");
		s.setStudentRoles("S");
		return s;
	}

	private static LtiSupport lti(String userName) {
		// Defaults to course _1_1, the data set's course that the service's courses are linked to.
		return lti(userName, "_1_1");
	}

	private static LtiSupport lti(String userName, String courseId) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/launch.jsp");
		request.setRemoteUser(userName);
		request.addParameter("course_id", courseId);
		request.addHeader("referer", REFERER);
		return new LtiSupport(request);
	}

	/**
	 * The test connection passes with the matching secret and fails once "wrong" is saved. In the
	 * diagnostic text the double quote in the user id is sent as %22, and "testconnection" is
	 * appended directly to the service URL, which therefore ends with a slash.
	 */
	@Test
	void testConnectionNeedsTheRightSecretAndDiagnosticsShowTheCall() throws Exception {
		assertTrue(TestConnection.test("admin"));
		assertEquals("<html><body>Test Connection URL: " + service.getUrl() + "testconnection\nUserId: o%22neil\nRole: Administrator",
				TestConnection.getOutboundLti("o\"neil"));
		saveSecret("wrong");
		assertFalse(TestConnection.test("admin"));
	}

	/**
	 * The first instructor launch has an empty course parameter because _1_1 is not linked yet;
	 * after linkCourse("101", "1001") the same launch carries course=101, and the student launch
	 * into the same Blackboard course uses that link too.
	 */
	@Test
	void launchSendsEachRoleToItsPageAndOthersToNoAccess() throws Exception {
		LtiSupport instructor = lti("instructor1");
		assertEquals("urn:lti:role:ims/lis/Instructor", instructor.getRoles());
		assertEquals(service.getUrl() + "ui/faculty?course=&user=instructor1", instructor.launch());
		assertTrue(instructor.linkCourse("101", "1001"));
		assertEquals(service.getUrl() + "ui/faculty?course=101&user=instructor1", instructor.launch());

		LtiSupport student = lti("student1");
		assertFalse(student.isNoAccess());
		assertEquals(service.getUrl() + "ui/student?course=101&user=student1", student.launch());

		LtiSupport guest = lti("guest1");
		assertTrue(guest.isNoAccess());
		// The no-access page receives the referer form-encoded as its url parameter; the error URL
		// adds inline_receipt_message with "&", because the referer already has a query, and "No
		// access" encodes to No+access.
		assertEquals("noAccess.jsp?url=" + Util.encode(REFERER), guest.getNoAccessURL());
		assertEquals(REFERER + "&inline_receipt_message=No+access", guest.getBackWithErrorURL("No access"));
		// student2 has no access in course _2_1.
		assertTrue(lti("student2", "_2_1").isNoAccess());
	}

	/**
	 * instructor1 starts with two unlinked courses and a student sees none. Linking 101 with
	 * section 9999 is refused, unlinking twice gives true and then false, and relinking to 102
	 * through CourseLinkManager is what the linked-course call then reports.
	 */
	@Test
	void linkListUnlinkAndRelink() throws Exception {
		List<String> unlinked = CourseLinkManager.listUnlinkedCourses("_1_1", "instructor1");
		assertEquals(2, unlinked.size());
		// The course name is HTML-escaped inside the relink anchor, so <, >, & and double quotes
		// become entities while the anchor keeps single-quoted attributes.
		assertEquals("<a href='relinkCourse.jsp?course_id=_1_1&ixriDorCourseId=101&ixriDorSectionId=1001'>"
				+ "Chemistry &lt;Lab&gt; &amp; &quot;Lecture&quot;</a>", unlinked.get(0));
		assertTrue(CourseLinkManager.listUnlinkedCourses("_1_1", "student1").isEmpty());

		assertTrue(lti("instructor1").linkCourse("101", "1001"));
		assertFalse(lti("instructor1").linkCourse("101", "9999"));
		assertEquals(1, CourseLinkManager.listUnlinkedCourses("_1_1", "instructor1").size());

		assertTrue(CourseLinkManager.unlinkCourse("_1_1", "instructor1"));
		assertFalse(CourseLinkManager.unlinkCourse("_1_1", "instructor1"));
		assertEquals(2, CourseLinkManager.listUnlinkedCourses("_1_1", "instructor1").size());

		assertTrue(CourseLinkManager.linkCourse("102", "instructor1", "_1_1", "1002"));
		LtiSupport lti = lti("instructor1");
		assertTrue(lti.get(Settings.getInstance().getLinkedUrl(), null).contains("\"ixridor_course_id\":102"));
	}

	/**
	 * A textbook argument of a single space leaves primary_textbook_id out of the course JSON.
	 * Creating the course returns status 201 and links _1_1 to the new course, which the data set
	 * expects to get id 103.
	 */
	@Test
	void createACourseFromTheBlackboardCourse() throws Exception {
		LtiSupport lti = lti("instructor1");
		String json = CourseLinkManager.getJSON("instructor1", "Instructor", "_1_1", lti.getCourseTitle(), lti.getCourseDescription(),
				"Fall", "2026", "2026-09-01", "2026-12-20", " ");
		assertFalse(new JSONObject(json).getJSONObject("course").has("primary_textbook_id"));
		assertEquals("201", lti.createCourse(json));
		JSONObject linked = new JSONObject(lti.get(Settings.getInstance().getLinkedUrl(), null));
		assertEquals("Chemistry 101", linked.getString("name"));
		assertEquals(103, linked.getInt("ixridor_course_id"));
	}

	/**
	 * The roster for _1_1 has four entries: the first maps to Instructor with fullname written as
	 * family name, comma, given name, the third maps to Learner, and the fourth is an empty
	 * object. After the sync returns 200 the service holds three users, with student2 last.
	 */
	@Test
	void rosterMapsRolesAndTheServiceStoresIt() throws Exception {
		JSONObject roster = new JSONObject(RosterManager.getRosterForCourseId("_1_1"));
		assertEquals("_1_1", roster.getString("partner_course_id"));
		JSONArray users = roster.getJSONArray("users");
		assertEquals(4, users.length());
		assertEquals("Instructor", users.getJSONObject(0).getString("role"));
		assertEquals("Hopper, Grace", users.getJSONObject(0).getString("fullname"));
		assertEquals("Learner", users.getJSONObject(2).getString("role"));
		assertTrue(users.getJSONObject(3).isEmpty());

		assertEquals("200", lti("instructor1").rosterSync(roster.toString()));
		JSONArray stored = service.getRoster("_1_1");
		assertEquals(3, stored.length());
		assertEquals("student2", stored.getJSONObject(2).getString("id"));
	}

	/**
	 * Counts the Grade Center columns of the course whose row key is 1, straight from
	 * gradebook_main; the connection is released in finally even if the query throws.
	 */
	private static int columns() throws Exception {
		Connection c = ConnectionManager.getDefaultConnection();
		try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM gradebook_main WHERE crsmain_pk1 = 1")) {
			rs.next();
			return rs.getInt(1);
		} finally {
			ConnectionManager.releaseDefaultConnection(c);
		}
	}

	/**
	 * Follows user name to user id, then to the membership in _1_1, then to that member's score in
	 * the column mapped to assignment 5001, and returns the grade text.
	 */
	private static String score(String userName) throws Exception {
		User user = new UserDbLoader().loadByUserName(userName);
		Id membership = new CourseMembershipDbLoader().loadByCourseAndUserId(Id.generateId(Course.DATA_TYPE, "_1_1"), user.getId()).getId();
		return new ScoreDbLoader().loadByCourseMembershipIdAndLineitemId(membership,
				AssignmentIdManager.getLineItemIdForAssignmentId("5001")).getGrade();
	}

	/**
	 * Putting the same assignment twice must reuse its column (still one) and overwrite scores, so
	 * student1's 8 becomes 10 after the service changes it. A non-numeric score "x" and the
	 * unknown course _9_1 each make putGrades return false, and with a wrong secret getGrades
	 * throws rather than returning null.
	 */
	@Test
	void gradesMakeOneColumnPerAssignmentAndUpdateScores() throws Exception {
		LtiSupport lti = lti("instructor1");
		lti.linkCourse("101", "1001");
		String grades = lti.getGrades();
		assertEquals(1, new JSONArray(grades).length());
		assertTrue(GradesManager.putGrades("_1_1", grades));
		assertEquals(1, columns());
		assertEquals("8", score("student1"));
		assertEquals("9.5", score("student2"));

		service.setScore("5001", "student1", "10");
		assertTrue(GradesManager.putGrades("_1_1", lti.getGrades()));
		assertEquals(1, columns());
		assertEquals("10", score("student1"));
		assertFalse(GradesManager.putGrades("_1_1", "[{\"id\":\"5003\",\"name\":\"Bad\",\"total_points\":5,\"users\":[{\"id\":\"student1\",\"score\":\"x\"}]}]"));
		assertFalse(GradesManager.putGrades("_9_1", grades));

		saveSecret("wrong");
		assertThrows(RuntimeException.class, lti::getGrades);
	}

	/**
	 * Only the legacy course 90 is offered to instructor1; migrating it returns 200 and empties
	 * the list, and a second migration of 90 gives 404.
	 */
	@Test
	void migrationListsAndMigratesTheOwnersLegacyCourses() throws Exception {
		LtiSupport lti = lti("instructor1");
		JSONArray offered = new JSONArray(lti.getCoursesToMigrate());
		assertEquals(1, offered.length());
		assertEquals(90, offered.getJSONObject(0).getInt("ixridor_course_id"));
		assertEquals("200", lti.migrateCourse("90"));
		assertEquals("[]", lti.getCoursesToMigrate());
		assertEquals("404", lti.migrateCourse("90"));
	}

	/**
	 * get returns the body and sets isSuccess. Assignments fail while the course is unlinked,
	 * giving null and false, and succeed on the same student object once instructor1 links 101, so
	 * the link is looked up on each call. Extra parameters may contain double quotes, and a wrong
	 * secret again gives null and false.
	 */
	@Test
	void signedGetReturnsTheBodyAndSetsTheSuccessFlag() throws Exception {
		LtiSupport lti = lti("student1");
		assertTrue(lti.get(Settings.getInstance().getTermsUrl(), null).contains("Fall 2026"));
		assertTrue(lti.isSuccess());
		assertNull(lti.get(Settings.getInstance().getAssignmentsUrl(), null));
		assertFalse(lti.isSuccess());
		lti("instructor1").linkCourse("101", "1001");
		assertTrue(lti.get(Settings.getInstance().getAssignmentsUrl(), java.util.Map.of("note", "say \"hi\"")).contains("Homework 1"));

		saveSecret("wrong");
		assertNull(lti.get(Settings.getInstance().getTextbooksUrl(), null));
		assertFalse(lti.isSuccess());
	}
}
