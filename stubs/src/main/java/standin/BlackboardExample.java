/* The start: plays Blackboard's part (home folder, data, admin settings, pages) against the stand-ins. */
package standin;

import blackboard.db.ConnectionManager;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

public class BlackboardExample {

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
