/*
 * Runs the auto-sync watcher end to end. It enables auto-sync for the current GMT hour, links
 * CHEM101 to course 101 and lists CHEM101 and HIST200, starts SyncWatcher and waits for mail in
 * the Blackboard outbox. It then expects auto-sync switched off, a message plus a SyncCourseThread
 * log mailed, CHEM101's roster and grades synced, and HIST200 skipped as unavailable.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import standin.BlackboardExample;
import standin.ixridor.IxriDorService;

class SyncWatcherTest {

	@Test
	void atTheSetHourIncludedAvailableCoursesAreSyncedAndTheLogMailed() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		BlackboardExample.loadDataSet();
		File outbox = new File(new ConfigurationService().getBlackboardDir(), "outbox");
		outbox.mkdirs();
		// Deletes each folder's files before the folder itself, because the test later reads the
		// first outbox entry as this run's mail.
		for (File f : outbox.listFiles()) {
			for (File g : f.listFiles()) {
				g.delete();
			}
			f.delete();
		}
		IxriDorService service = IxriDorService.start(0, "key1", "secret1", new File("stubs/ixridor-data.json"));
		try {
			Settings s = IxriDorCallsTest.settings(service, "secret1");
			s.setAutoSyncProcessUser("instructor1");
			s.setAutoSyncEnabled("true");
			// The hour is written as "hour" plus 0 to 23, the form of the default hour1, so the
			// current hour is due now.
			s.setAutoSyncHour("hour" + Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY));
			s.persist();
			CourseLinkManager.linkCourse("101", "instructor1", "_1_1", "1001");
			SyncCourseManager.addCourse("CHEM101");
			SyncCourseManager.addCourse("HIST200");

			SyncWatcher.startRunning();
			// Polls up to 200 times every 100 ms, about 20 seconds, until anything appears in the
			// outbox.
			for (int i = 0; i < 200 && outbox.list().length == 0; i++) {
				Thread.sleep(100);
			}
			SyncWatcher.stopRunning();
			assertEquals("false", Settings.getInstance().getAutoSyncEnabled());

			File[] mail = outbox.listFiles()[0].listFiles();
			assertEquals(2, mail.length);
			File message = new File(outbox.listFiles()[0], "message.txt");
			assertTrue(Files.readString(message.toPath()).startsWith("From: admin@example.edu\nTo: grace@example.edu\n"));
			File log = mail[0].equals(message) ? mail[1] : mail[0];
			assertTrue(log.getName().endsWith("-SyncCourseThread.log"));
			String text = Files.readString(log.toPath());
			assertTrue(text.contains("CHEM101 Roster synchronized successfully."), text);
			assertTrue(text.contains("CHEM101 Grades imported successfully."), text);
			assertTrue(text.contains("Skipping unavailable course HIST200"), text);
			assertEquals(3, service.getRoster("_1_1").length());
			assertTrue(AssignmentIdManager.getLineItemIdForAssignmentId("5001") != null);
		} finally {
			service.stop();
		}
	}
}
