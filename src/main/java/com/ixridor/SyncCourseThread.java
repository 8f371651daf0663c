/*
 * Runs one pass over every stored sync course on a background thread and writes progress to a
 * timestamped log file, which is then emailed. For each course it builds a roster with
 * RosterManager and sends it through IxriDorClient, then fetches grades through IxriDorGradeFacade
 * and hands them to GradesManager. The constructor picks the log file and at once starts a new
 * thread running a Sync task, so creating an instance starts the pass without blocking the caller.
 * The log file is a static field shared by every Sync task, and each new instance replaces it.
 */
package com.ixridor;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.persistence.PersistenceServiceFactory;

import com.ixridor.data.SyncCourse2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncCourseThread extends Thread {

	private static File logFile = null;

	public SyncCourseThread() {

		logFile = getLogFile();
		new Thread(new Sync()).start();
	}

	private static File getLogFile() {
		try {
			File logDir = Util.getLogDirectory();

			Date date = Calendar.getInstance().getTime();

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

			String logFileName = df.format(date);

			return new File(logDir + File.separator + logFileName
					+ "-SyncCourseThread.log");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private class Sync implements Runnable {

		public void run() {

			try {
				Util.appendToLogfile(logFile, "Start Synchronizing Courses "
						+ Calendar.getInstance().getTime());

				String internalUserId = Settings.getInstance()
						.getAutoSyncProcessUser();

				List<SyncCourse2> syncCourses = SyncCourseManager
						.loadAll();

				BbPersistenceManager bbPersistenceManager = PersistenceServiceFactory
						.getInstance().getDbPersistenceManager();

				CourseDbLoader courseDbLoader = (CourseDbLoader) bbPersistenceManager
						.getLoader(CourseDbLoader.TYPE);

				for (SyncCourse2 syncCourse : syncCourses) {

					// The stored course code goes to the loader's course ID lookup below; a failed
					// lookup lands in the per-course catch and the loop moves on.
					String externalCourseId = syncCourse.getCourseCode();

					// Courses with neither flag 'y' are logged and skipped before any lookup.
					if (!(syncCourse.getIncludeRoster().equals("y") || syncCourse
							.getIncludeGrades().equals("y"))) {
						Util.appendToLogfile(logFile, "Skipping excluded course " + externalCourseId);
						continue;
					}

					try {

						Course course = courseDbLoader
								.loadByCourseId(externalCourseId);

						String courseId = course.getId().toExternalString();

						// Unavailable courses are skipped after the lookup, so neither roster nor
						// grades runs for them.
						if (!course.getIsAvailable()) {
							Util.appendToLogfile(logFile, "Skipping unavailable course " + externalCourseId);
							continue;
						}

						// Roster and grades have separate try blocks, so a roster failure still
						// lets grades run for the same course.
						try {
							if (syncCourse.getIncludeRoster().equals("y")) {

								String roster = RosterManager
										.getRosterForCourseId(courseId);

								// Only a response code of 200 counts as success; any other code is
								// logged as an error, with no retry.
								if (IxriDorClient.instance().rosterSync(
										internalUserId, null, "Administrator",
										roster).getCode() == 200) {
									Util.appendToLogfile(logFile,
											externalCourseId
													+ " Roster synchronized successfully.");
								} else {
									Util.appendToLogfile(logFile,
											externalCourseId
													+ " Error synchronizing roster.");
								}
								// Pauses 100 ms after the roster call, and again after grades
								// below, so one course can add up to 200 ms.
								Thread.sleep(100);

							} else {
								Util.appendToLogfile(logFile, "Excluding roster for " + externalCourseId);
							}

						} catch (Exception e) {
							e.printStackTrace();
							Util.appendToLogfile(logFile, "Exception processing " + externalCourseId);
						}

						try {
							if (syncCourse.getIncludeGrades().equals("y")) {

								boolean put = GradesManager.putGrades(courseId,
										IxriDorGradeFacade.getGrades(internalUserId, null, "Administrator", courseId));

								if (put) {
									Util.appendToLogfile(logFile,
											externalCourseId
											+ " Grades imported successfully.");
								} else {
									Util.appendToLogfile(logFile,
											externalCourseId
											+ " Error importing grades.");
								}
								Thread.sleep(100);

							} else {
								Util.appendToLogfile(logFile, "Excluding grades for " + externalCourseId);
							}

						} catch (Exception e) {
							e.printStackTrace();
							Util.appendToLogfile(logFile, "Exception processing " + externalCourseId);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Util.appendToLogfile(logFile, "Exception processing " + externalCourseId);
					}

				}

				Util.appendToLogfile(logFile,
						"End " + Calendar.getInstance().getTime());

				// The email step is reached only if the loop completes; an exception outside the
				// per-course handlers goes to the outer catch, and no email is sent.
				UserDbLoader userDbLoader = (UserDbLoader) bbPersistenceManager
						.getLoader(UserDbLoader.TYPE);

				// The configured process user name serves both as the user ID in the remote calls
				// and as the account whose email address goes to Util.email, together with
				// bbconfig.admin.email and the log path.
				User user = userDbLoader.loadByUserName(internalUserId);

				ConfigurationService configurationService = (ConfigurationService) BbServiceManager
						.lookupService(ConfigurationService.class);

				String bbAdminEmailAddress = configurationService
						.getBbProperty("bbconfig.admin.email");

				Util.email(user.getEmailAddress(), bbAdminEmailAddress, logFile
						.getAbsolutePath());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
