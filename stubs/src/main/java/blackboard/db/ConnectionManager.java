/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.db;

import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC connections to an H2 database in db/ under the Blackboard home folder. A new database gets
 * the stand-in's own tables and then the Building Block's schema.sql, as the host does when it
 * installs the Building Block.
 */
public class ConnectionManager {

	private static final String[] HOST_TABLES = {
		"CREATE TABLE course_main (pk1 INT AUTO_INCREMENT PRIMARY KEY, course_id VARCHAR(100) UNIQUE NOT NULL, "
			+ "title VARCHAR(255), description VARCHAR(1000), start_date TIMESTAMP, end_date TIMESTAMP, available BOOLEAN DEFAULT TRUE)",
		"CREATE TABLE users (pk1 INT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(100) UNIQUE NOT NULL, "
			+ "given_name VARCHAR(100), family_name VARCHAR(100), email VARCHAR(255))",
		"CREATE TABLE course_users (pk1 INT AUTO_INCREMENT PRIMARY KEY, crsmain_pk1 INT NOT NULL, users_pk1 INT NOT NULL, role VARCHAR(20))",
		"CREATE TABLE course_contents (pk1 INT AUTO_INCREMENT PRIMARY KEY, crsmain_pk1 INT NOT NULL, title VARCHAR(255))",
		"CREATE TABLE gradebook_main (pk1 INT AUTO_INCREMENT PRIMARY KEY, crsmain_pk1 INT NOT NULL, name VARCHAR(255), "
			+ "points_possible REAL, type VARCHAR(100))",
		"CREATE TABLE gradebook_grade (pk1 INT AUTO_INCREMENT PRIMARY KEY, course_users_pk1 INT NOT NULL, "
			+ "gradebook_main_pk1 INT NOT NULL, grade VARCHAR(50))",
		"CREATE TABLE portal_extra_info (name VARCHAR(100) NOT NULL, info_key VARCHAR(100) NOT NULL, info_value VARCHAR(4000))"
	};

	public static synchronized Connection getDefaultConnection() throws SQLException {
		File db = new File(new ConfigurationService().getBlackboardDir(), "db");
		boolean isNew = !new File(db, "bb.mv.db").exists();
		Connection connection = DriverManager.getConnection("jdbc:h2:file:" + new File(db, "bb").getAbsolutePath() + ";DB_CLOSE_DELAY=-1");
		if (isNew) {
			try (Statement st = connection.createStatement(); InputStream in = ConnectionManager.class.getResourceAsStream("/schema.sql")) {
				for (String sql : HOST_TABLES) {
					st.executeUpdate(sql);
				}
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if (sql.trim().length() > 0) {
						st.executeUpdate(sql);
					}
				}
			} catch (Exception e) {
				connection.close();
				throw new SQLException("Installing the database failed", e);
			}
		}
		return connection;
	}

	public static void releaseDefaultConnection(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
