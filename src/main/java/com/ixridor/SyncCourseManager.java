/*
 * Keeps per-course sync flags in the WA_SYNC_COURSE table. Each course has one row keyed by its
 * numeric course primary key in crsmain_pk1, with 'y' or 'n' in include_roster and include_grades.
 * Each method that opens a connection builds plain SQL and, in finally, closes its result set and
 * statement, ignoring close errors, and releases the connection. Methods that take an external
 * course ID strip it to the numeric key and query only if that key parses as an integer. Toggles
 * and uploads read rows through the loaders and write through update, and failures are printed and
 * returned as null, false or a partial list rather than thrown.
 */
package com.ixridor;

import au.com.bytecode.opencsv.CSVReader;

import blackboard.data.course.Course;
import blackboard.db.ConnectionManager;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import com.ixridor.data.SyncCourse2;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SyncCourseManager {

	private static final boolean _debug = true;

	/**
	 * Load all SyncCourses
	 * 
	 * @return a List containing all SyncCourses
	 */
	public static List<SyncCourse2> loadAll() {

		// Declared outside the try so finally can close whatever was opened; closing a reference
		// that is still null throws inside its own try and is ignored.
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		List<SyncCourse2> syncCourses = new ArrayList<SyncCourse2>();

		try {

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			// Every row is returned whatever its flags; the sync thread checks include_roster and
			// include_grades itself.
			resultSet = statement.executeQuery("SELECT * FROM WA_SYNC_COURSE");

			while (resultSet.next()) {

				// The key is read as an int and turned back into a string, so the object holds the
				// bare numeric key such as "123", not an external ID.
				String crsmainPk = String.valueOf(resultSet
						.getInt("crsmain_pk1"));
				String includeRoster = resultSet.getString("include_roster");
				String includeGrades = resultSet.getString("include_grades");

				SyncCourse2 syncCourse = new SyncCourse2(crsmainPk,
						includeRoster, includeGrades);

				syncCourses.add(syncCourse);
			}

		} catch (Throwable t) {

			// Any failure stops reading and returns the rows gathered so far, possibly none,
			// instead of throwing.
			t.printStackTrace();

		} finally {

			try {
				resultSet.close();
			} catch (Throwable t) {
			}

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return syncCourses;
	}

	/**
	 * Load a particular SyncCourse by Course ID
	 * 
	 * @param courseId
	 *            the course ID of the SyncCourse
	 * @return the SyncCourse if it exists, else null
	 */
	public static SyncCourse2 loadByCourseId(String courseId) {

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		SyncCourse2 syncCourse = null;

		try {

			// Strips one leading and two trailing characters: for "_123_1" (length 6),
			// substring(1, 4) gives "123". A null ID, or one shorter than three characters, throws
			// here or in the parse below, and the method returns null.
			String crsmainPk = courseId.substring(1, courseId.length() - 2);

			// only a numeric key may go into the query
			Integer.parseInt(crsmainPk);

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			resultSet = statement
					.executeQuery("SELECT * FROM WA_SYNC_COURSE WHERE crsmain_pk1 = '"
							+ crsmainPk + "'");

			// Only the first matching row is used; with no row, syncCourse stays null.
			if (resultSet.next()) {

				String crsmain_pk1 = String.valueOf(resultSet
						.getInt("crsmain_pk1"));
				String includeRoster = resultSet.getString("include_roster");
				String includeGrades = resultSet.getString("include_grades");
				syncCourse = new SyncCourse2(crsmain_pk1, includeRoster,
						includeGrades);
			}

		} catch (Throwable t) {

			t.printStackTrace();

		} finally {

			try {
				resultSet.close();
			} catch (Throwable t) {
			}

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return syncCourse;
	}

	/**
	 * Check if a SyncCourse exists with this external course ID.
	 * 
	 * @param courseId
	 * @return true if the SyncCourse exist, else false
	 */
	public static boolean isCourse(String courseId) {

		boolean exists = false;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;

		try {

			// Same key derivation as loadByCourseId; any failure, including a malformed ID, leaves
			// exists false.
			String crsmainPk = courseId.substring(1, courseId.length() - 2);

			// only a numeric key may go into the query
			Integer.parseInt(crsmainPk);

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			resultSet = statement
					.executeQuery("SELECT * FROM WA_SYNC_COURSE WHERE crsmain_pk1 = '"
							+ crsmainPk + "'");

			if (resultSet.next()) {
				exists = true;
			}

		} catch (Throwable t) {

			t.printStackTrace();

		} finally {

			try {
				resultSet.close();
			} catch (Throwable t) {
			}

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return exists;
	}

	/**
	 * Set the roster and grades flags of all SyncCourses to 'y'.
	 * 
	 * @return true if success else false
	 */
	public static boolean includeAll() {

		Connection connection = null;
		Statement statement = null;

		try {

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			// No WHERE clause, so every row is changed; an empty table still counts as success.
			statement
					.executeUpdate("UPDATE WA_SYNC_COURSE SET include_roster = 'y', include_grades = 'y'");

		} catch (Throwable t) {

			t.printStackTrace();
			// finally still runs after this return, so the connection is released on failure as
			// well.
			return false;

		} finally {

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return true;
	}

	/**
	 * Set the roster and grades flags of all SyncCourses to 'n'.
	 * 
	 * @return true if success else false
	 */
	public static boolean excludeAll() {

		Connection connection = null;
		Statement statement = null;

		try {

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			// After this, the sync thread skips every course, because it needs at least one flag
			// set to 'y'.
			statement
					.executeUpdate("UPDATE WA_SYNC_COURSE SET include_roster = 'n', include_grades = 'n'");

		} catch (Throwable t) {

			t.printStackTrace();
			return false;

		} finally {

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return true;
	}

	/**
	 * Delete SyncCourse by Course ID
	 * 
	 * @param courseId
	 * @return true if success else false
	 */
	public static boolean deleteByCourseId(String courseId) {

		try {

			Connection connection = null;
			Statement statement = null;

			// The substring sits outside the inner try, so a null or too-short ID is caught by the
			// outer handler; both paths return false.
			String crsmainPk = courseId.substring(1, courseId.length() - 2);

			try {

				// only a numeric key may go into the query
				Integer.parseInt(crsmainPk);

				connection = ConnectionManager.getDefaultConnection();

				statement = connection.createStatement();

				// Deleting a key that has no row changes nothing and still returns true.
				statement
						.executeUpdate("DELETE FROM WA_SYNC_COURSE WHERE crsmain_pk1 = '"
								+ crsmainPk + "'");

			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			} finally {

				try {
					statement.close();
				} catch (Throwable t) {
				}

				if (null != connection) {
					ConnectionManager.releaseDefaultConnection(connection);
				}

			}

		} catch (Throwable t) {

			t.printStackTrace();
			return false;

		}

		return true;
	}

	/**
	 * Delete all SyncCourses
	 * 
	 * @return true if success else false
	 */
	public static boolean deleteAll() {

		try {

			Connection connection = null;
			Statement statement = null;

			try {

				connection = ConnectionManager.getDefaultConnection();

				statement = connection.createStatement();

				// Removes every row, after which isCourse is false for all courses and upload
				// skips every row as unlinked.
				statement.executeUpdate("DELETE FROM WA_SYNC_COURSE");

			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			} finally {

				try {
					statement.close();
				} catch (Throwable t) {
				}

				if (null != connection) {
					ConnectionManager.releaseDefaultConnection(connection);
				}

			}

		} catch (Throwable t) {

			t.printStackTrace();
			return false;

		}

		return true;
	}

	/**
	 * Update or insert a SyncCourse
	 * 
	 * @param crsmainId
	 * @param includeRoster
	 * @param includeGrades
	 * @return true if success else false
	 */
	public static boolean update(String crsmainId, String includeRoster,
			String includeGrades) {

		boolean result = true;

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;

		int pk1 = 0;

		String sql = "";

		try {

			// crsmainId is an external ID, stripped as in loadByCourseId, e.g. "_123_1" becomes
			// "123".
			String crsmainPk = crsmainId.substring(1, crsmainId.length() - 2);

			try {

				Integer.parseInt(crsmainPk);

			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}

			// Flags must be exactly lowercase 'y' or 'n'; "Y" fails here and a null flag throws
			// into the outer catch. These checks run before any connection is taken, so a bad
			// argument returns false without touching the database.
			if (!(includeRoster.equals("y") || includeRoster.equals("n"))) {
				return false;
			}

			if (!(includeGrades.equals("y") || includeGrades.equals("n"))) {
				return false;
			}

			connection = ConnectionManager.getDefaultConnection();

			statement = connection.createStatement();

			resultSet = statement
					.executeQuery("SELECT MAX(pk1) AS pk1 FROM WA_SYNC_COURSE");

			// MAX over an empty table gives SQL NULL, which getInt reads as 0, so the first
			// inserted row gets pk1 1; otherwise the new key is one above the highest, e.g. 41
			// becomes 42.
			if (resultSet.next()) {
				pk1 = resultSet.getInt("pk1");
			}

			pk1++;

			// Running a second query on the same statement closes the first result set under JDBC,
			// so finally only has to close this one.
			resultSet = statement
					.executeQuery("SELECT * FROM WA_SYNC_COURSE WHERE crsmain_pk1 = '"
							+ crsmainPk + "'");

			// An existing row is updated in place and keeps its pk1; the computed pk1 is used only
			// for an insert.
			if (resultSet.next()) {

				sql = "UPDATE WA_SYNC_COURSE SET include_roster='"
						+ includeRoster + "', " + "include_grades='"
						+ includeGrades + "' WHERE crsmain_pk1='" + crsmainPk
						+ "'";

			} else {

				sql = "INSERT INTO WA_SYNC_COURSE (pk1, crsmain_pk1, include_roster, include_grades) "
						+ "VALUES ('"
						+ pk1
						+ "'," 
						+ "'"
						+ crsmainPk
						+ "',"
						+ "'" + includeRoster + "'," + "'" + includeGrades + "')";

			}

			statement.executeUpdate(sql);

		} catch (Throwable t) {

			t.printStackTrace();
			result = false;

		} finally {

			try {
				resultSet.close();
			} catch (Throwable t) {
			}

			try {
				statement.close();
			} catch (Throwable t) {
			}

			if (null != connection) {
				ConnectionManager.releaseDefaultConnection(connection);
			}

		}

		return result;
	}

	/**
	 * toggle the roster flag for the course
	 * 
	 * @param courseId
	 * @return true if success else false
	 */
	public static boolean toggleRoster(String courseId) {

		// Returns false without writing when no row exists, so toggling never creates a row.
		SyncCourse2 sc = SyncCourseManager.loadByCourseId(courseId);
		if (sc == null) {
			return false;
		}

		// Any stored value other than 'y' counts as off and becomes 'y'; grades is written back
		// unchanged, e.g. roster 'y' with grades 'n' leads to update(courseId, "n", "n").
		if (sc.getIncludeRoster().equals("y")) {
			return SyncCourseManager.update(courseId, "n",
					sc.getIncludeGrades());
		} else {
			return SyncCourseManager.update(courseId, "y",
					sc.getIncludeGrades());
		}
	}

	/**
	 * toggle the grades flag for the course
	 * 
	 * @param courseId
	 * @return true if success else false
	 */
	public static boolean toggleGrades(String courseId) {

		SyncCourse2 sc = SyncCourseManager.loadByCourseId(courseId);
		if (sc == null) {
			return false;
		}

		// Same as toggleRoster with the roles swapped: roster is kept and only grades flips.
		if (sc.getIncludeGrades().equals("y")) {
			return SyncCourseManager.update(courseId, sc.getIncludeRoster(),
					"n");
		} else {
			return SyncCourseManager.update(courseId, sc.getIncludeRoster(),
					"y");
		}
	}

	/**
	 * add the course identified by its course ID
	 * 
	 * @param courseId
	 *            the course ID
	 * @return true if successful; false if not
	 */
	public static boolean addCourse(String courseId) {

		try {

			CourseDbLoader courseDbLoader = (CourseDbLoader) PersistenceServiceFactory
					.getInstance().getDbPersistenceManager()
					.getLoader(CourseDbLoader.TYPE);

			// The argument goes to the loader's course ID lookup, and update strips the loaded
			// course's external ID to the numeric key. A new row gets both flags 'y', and an
			// existing row is reset to 'y' for both.
			Course course = courseDbLoader.loadByCourseId(courseId);

			return update(course.getId().toExternalString(), "y", "y");

		} catch (Exception e) {
			// A failed lookup, or a null course reached through getId, ends here as false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Update SyncCourse by upload file
	 * 
	 * @param fs
	 * @return true if success else false
	 */
	public static boolean upload(File fs) {

		StringBuffer sbMessage = new StringBuffer();

		boolean isValid = true;

		PrintWriter logWriter = null;
		// Starts at 1 for the header read below, so the first data row is logged as row 2.
		int rowNumber = 1;

		File logf = SyncCourseManager.getLogFile();
		CSVReader reader = null;

		try {

			CourseDbLoader courseDbLoader = (CourseDbLoader) PersistenceServiceFactory
					.getInstance().getDbPersistenceManager()
					.getLoader(CourseDbLoader.TYPE);

			logWriter = new PrintWriter(logf);

			logWriter.println();
			logWriter.println("Start " + Calendar.getInstance().getTime());

			UploadItem item = null;

			Vector<String> courseCodes = new Vector<String>();

			reader = new CSVReader(new FileReader(fs));

			String nextLine[];

			// Discards the first line as a header; a file with only a header processes no rows and
			// returns true.
			reader.readNext();
			while ((nextLine = reader.readNext()) != null) {

				item = new UploadItem(nextLine, courseDbLoader);
				rowNumber++;

				boolean isDuplicate = false;
				boolean isFound = false;

				String courseCode = item.getCourseCode();

				// Blank codes are not tracked, so repeated blank rows are not flagged as
				// duplicates; they fail UploadItem validation instead. The first occurrence of a
				// code is kept and later ones are skipped.
				if (!(null == courseCode || courseCode.length() == 0)) {
					if (courseCodes.contains(item.getCourseCode())) {
						logWriter.println("Warning: Ignoring duplicate course ID "
								+ courseCode + " in row " + rowNumber);
						isDuplicate = true;
					} else {
						courseCodes.addElement(courseCode);
					}
				}

				try {

					// Only courses that already have a WA_SYNC_COURSE row are changed. An unknown
					// code throws here and is swallowed, leaving isFound false, so the row is
					// skipped without a line from this block.
					Course c = courseDbLoader.loadByCourseId(courseCode);

					String courseId = c.getId().toExternalString();
					if (!SyncCourseManager.isCourse(courseId)) {
						logWriter.println("Warning: Ignoring unlinked course ID "
								+ courseCode + " in row " + rowNumber);
					} else {
						isFound = true;
					}

				} catch (Exception e) {
				}

				if (item.hasErrors() || item.hasWarnings()) {
					logWriter.print("Warning or error in row " + rowNumber
							+ " ");

					// An error in any row clears isValid, and the update below needs isValid true,
					// so every later row is skipped, though its messages are still logged.
					if (item.hasErrors()) {
						isValid = false;
					}

					Vector<String> messageVector = item.getMessages();
					int size = messageVector.size();
					for (int i = 0; i < size; i++) {
						logWriter.println("  " + messageVector.elementAt(i));
						sbMessage.append(messageVector.elementAt(i));
					}

				}

				if (isValid && !isDuplicate && isFound) {

					String logEntry = "Course " + item.getCourseCode()
							+ " Include in roster? " + item.getIncludeRoster()
							+ " Include in grades? " + item.getIncludeGrades();

					logWriter.println(logEntry);
					sbMessage.append(logEntry);

					String includeRoster = "n";
					if (item.getIncludeRoster()) {
						includeRoster = "y";
					}

					String includeGrades = "n";
					if (item.getIncludeGrades()) {
						includeGrades = "y";
					}

					// A failed update also clears isValid and stops the remaining updates, so the
					// return is true only if no row had an error and every attempted update
					// succeeded.
					isValid = update(item.getCourseIdString(), includeRoster, includeGrades);
				}

			}

		} catch (Exception e) {
			logWriter.println("Exception in thread: " + e.getMessage());
			e.printStackTrace();
			isValid = false;
		}

		// Closing runs after the main try rather than in finally; errors here, such as a null
		// reader when the file could not be opened, are ignored after the log writer is closed.
		try {
			logWriter.println("End " + Calendar.getInstance().getTime());
			logWriter.flush();
			logWriter.close();
			reader.close();
		} catch (Exception e) {
		}

		return isValid;
	}

	/**
	 * Names the log by the current time as fourteen digits, year down to second, followed by
	 * "-SyncCourse2Upload.log", so uploads in different seconds get separate files; returns null
	 * if building the path throws.
	 */
	private static File getLogFile() {
		try {
			File logDir = Util.getLogDirectory();

			Date date = Calendar.getInstance().getTime();

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

			String logFileName = df.format(date);

			return new File(logDir + File.separator + logFileName
					+ "-SyncCourse2Upload.log");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
