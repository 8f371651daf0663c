/* The start: plays Blackboard's part (home folder, data, admin settings, pages) against the stand-ins. */
package standin;

import blackboard.db.ConnectionManager;
import blackboard.platform.config.ConfigurationService;

import com.ixridor.B2Context;
import com.ixridor.CourseLinkManager;
import com.ixridor.GradesManager;
import com.ixridor.LogFile;
import com.ixridor.LtiSupport;
import com.ixridor.RosterManager;
import com.ixridor.Settings;
import com.ixridor.SyncCourseManager;
import com.ixridor.SyncWatcher;
import com.ixridor.TestConnection;
import com.ixridor.Util;
import com.ixridor.dao.SyncCourseDAO;
import com.ixridor.data.SyncCourse;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.TimeZone;

import org.springframework.mock.web.MockHttpServletRequest;

import standin.ixridor.IxriDorService;

/**
 * Run with bb.home naming the Blackboard home folder (default target/bb-home). Each part of the
 * Building Block is called once, as Blackboard's pages would, and its result printed.
 */
public class BlackboardExample {

	public static void main(String[] args) throws Exception {
		prepareHome("9.1.201410.160373");
		loadDataSet();
		IxriDorService service = IxriDorService.start(0, "example-key", "example-secret", new File("stubs/ixridor-data.json"));
		File outbox = new File(new ConfigurationService().getBlackboardDir(), "outbox");
		int mailsBefore = outbox.exists() ? outbox.list().length : 0;
		try {
			// The admin's settings page.
			Settings settings = Settings.getInstance();
			settings.setService(service.getUrl().replaceAll("/$", ""));
			settings.setKey("example-key");
			settings.setSecret("example-secret");
			settings.setInstructorRoles("P");
			settings.setStudentRoles("S");
			settings.setAutoSyncProcessUser("instructor1");
			settings.setAutoSyncHour("hour" + Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY));
			settings.setAutoSyncEnabled("true");
			settings.persist();
			print("settings", "service " + Settings.getInstance().getService() + ", auto-sync " + Settings.getInstance().getAutoSyncHour());
			print("test connection", TestConnection.test("administrator"));
			print("outbound LTI", TestConnection.getOutboundLti("administrator"));

			LtiSupport instructor = new LtiSupport(page("instructor1", "_1_1"));
			print("launch as instructor", instructor.getRoles() + " -> " + instructor.launch());
			print("launch as student", new LtiSupport(page("student1", "_1_1")).launch());
			LtiSupport guest = new LtiSupport(page("guest1", "_1_1"));
			print("launch as guest", "no access " + guest.isNoAccess() + " -> " + guest.getNoAccessURL());
			print("unlinked courses", CourseLinkManager.listUnlinkedCourses("_1_1", "instructor1"));
			print("link CHEM101 to IxriDor course 101", instructor.linkCourse("101", "1001"));
			print("unlink CHEM101", CourseLinkManager.unlinkCourse("_1_1", "instructor1"));
			print("relinkCourse.jsp", CourseLinkManager.linkCourse("101", "instructor1", "_1_1", "1001"));
			LtiSupport history = new LtiSupport(page("instructor1", "_2_1"));
			print("create IxriDor course from HIST200", history.createCourse(CourseLinkManager.getJSON("instructor1", "Instructor",
					"_2_1", history.getCourseTitle(), history.getCourseDescription(), "Fall", "2026", "2026-09-01", "2026-12-20", "10")));
			String roster = RosterManager.getRosterForCourseId("_1_1");
			print("roster", roster + " -> " + instructor.rosterSync(roster));
			String grades = instructor.getGrades();
			print("grades", grades + " -> " + GradesManager.putGrades("_1_1", grades));
			print("courses to migrate", instructor.getCoursesToMigrate() + " -> " + instructor.migrateCourse("90"));
			print("signed GET of the terms", instructor.get(Settings.getInstance().getTermsUrl(), null) + " success " + instructor.isSuccess());

			SyncCourseManager.addCourse("CHEM101");
			SyncCourseManager.addCourse("HIST200");
			SyncCourseManager.toggleGrades("_2_1");
			print("auto-sync list", SyncCourseManager.loadAll().size() + " courses, HIST200 roster/grades "
					+ SyncCourseManager.loadByCourseId("_2_1").getIncludeRoster() + "/" + SyncCourseManager.loadByCourseId("_2_1").getIncludeGrades());
			for (SyncCourse sc : new SyncCourseDAO().loadAll()) {
				print("mapped DAO", sc.getCourseCode() + " " + sc.getIncludeRoster() + "/" + sc.getIncludeGrades());
			}
			File csv = new File(Util.getUploadDir(), "autosync.csv");
			Files.writeString(csv.toPath(), "course,roster,grades\nHIST200,y,y\n");
			print("CSV upload", SyncCourseManager.upload(csv));

			SyncWatcher.startRunning();
			for (int i = 0; i < 300 && (outbox.list() == null || outbox.list().length == mailsBefore); i++) {
				Thread.sleep(100);
			}
			SyncWatcher.stopRunning();
			print("nightly auto-sync", "mails in outbox " + outbox.list().length + ", auto-sync enabled " + Settings.getInstance().getAutoSyncEnabled());
			for (LogFile log : Util.getLogFiles(new B2Context(page("administrator", null)))) {
				print("log history", log.getTypeString() + " " + log.getDateString() + " " + log.getAccessUrl());
			}
			print("noAccess.jsp link", guest.getBackWithErrorURL("No access"));
			print("helpers", "isBb90 " + Util.isBb90() + ", prefix " + Util.getExtensionPrefix() + ", IE "
					+ Util.isInternetExplorer(page("student1", null)) + ", community " + Util.isCommunityEngagementInstance()
					+ ", clean " + Util.cleanString("<b>Café</b>") + ", quotes " + Util.encodeDoubleQuote("say \"hi\""));
		} finally {
			service.stop();
		}
	}

	private static MockHttpServletRequest page(String userName, String courseId) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/webapps/wa-ixridor-bb_bb60/launch.jsp");
		request.setRemoteUser(userName);
		request.addHeader("referer", "http://localhost/webapps/blackboard/execute/launcher?type=Course");
		request.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64)");
		if (courseId != null) {
			request.addParameter("course_id", courseId);
		}
		return request;
	}

	private static void print(String what, Object result) {
		System.out.println(what + ": " + result);
	}

	private static final String[] DATA_SET = {
		"DELETE FROM course_main", "DELETE FROM users", "DELETE FROM course_users", "DELETE FROM course_contents",
		"DELETE FROM gradebook_main", "DELETE FROM gradebook_grade", "DELETE FROM portal_extra_info", "DELETE FROM WA_SYNC_COURSE",
		"DROP TABLE IF EXISTS IXRIDOR_LINEITEMS",
		"INSERT INTO course_main (pk1, course_id, title, description, start_date, end_date, available) VALUES "
			+ "(1, 'CHEM101', 'Chemistry 101', 'General chemistry', '2026-09-01 00:00:00', '2026-12-20 00:00:00', TRUE), "
			+ "(2, 'HIST200', 'History 200', 'Modern history', '2026-09-01 00:00:00', '2026-12-20 00:00:00', FALSE)",
		"INSERT INTO users (pk1, user_name, given_name, family_name, email) VALUES "
			+ "(1, 'instructor1', 'Grace', 'Hopper', 'grace@example.edu'), (2, 'student1', 'Alan', 'Turing', 'alan@example.edu'), "
			+ "(3, 'student2', 'Ada', 'Lovelace', 'ada@example.edu'), (4, 'guest1', 'Gus', 'Guest', 'gus@example.edu')",
		"INSERT INTO course_users (pk1, crsmain_pk1, users_pk1, role) VALUES "
			+ "(1, 1, 1, 'P'), (2, 1, 2, 'S'), (3, 1, 3, 'S'), (4, 1, 4, 'U'), (5, 2, 1, 'P'), (6, 2, 2, 'S')",
		"INSERT INTO course_contents (pk1, crsmain_pk1, title) VALUES (1, 1, 'IxriDor')"
	};

	/** Writes config/bb-config.properties in the Blackboard home folder. */
	public static void prepareHome(String platformVersion) throws Exception {
		File config = new File(new ConfigurationService().getBlackboardDir(), "config");
		config.mkdirs();
		Files.writeString(new File(config, "bb-config.properties").toPath(),
				"bbconfig.admin.email=admin@example.edu\nbbconfig.version=" + platformVersion + "\n");
	}

	/** Replaces Blackboard's data with two courses, four users and their memberships. */
	public static void loadDataSet() throws Exception {
		Connection c = ConnectionManager.getDefaultConnection();
		try (Statement st = c.createStatement()) {
			for (String sql : DATA_SET) {
				st.executeUpdate(sql);
			}
		} finally {
			ConnectionManager.releaseDefaultConnection(c);
		}
	}
}
