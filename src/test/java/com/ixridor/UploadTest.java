/*
 * Feeds CSV files to SyncCourseManager.upload and reads back the -SyncCourse2Upload.log it writes.
 * Before each test the log directory is emptied and both _1_1 and _2_1 are listed with both flags
 * y.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.BlackboardExample;

class UploadTest {

	@TempDir
	File dir;

	@BeforeEach
	void host() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		BlackboardExample.loadDataSet();
		for (File f : Util.getLogDirectory().listFiles()) {
			f.delete();
		}
		SyncCourseManager.update("_1_1", "y", "y");
		SyncCourseManager.update("_2_1", "y", "y");
	}

	/**
	 * Writes the CSV to a temporary file, checks upload's result, then sorts the upload logs by
	 * name and returns the text of the last one.
	 */
	private String upload(String csv, boolean expected) throws Exception {
		File file = new File(dir, "upload.csv");
		Files.writeString(file.toPath(), csv);
		assertEquals(expected, SyncCourseManager.upload(file));
		File[] logs = Util.getLogDirectory().listFiles((d, name) -> name.endsWith("-SyncCourse2Upload.log"));
		Arrays.sort(logs);
		return Files.readString(logs[logs.length - 1].toPath());
	}

	@Test
	void aGoodFileUpdatesTheFlagsOfListedCourses() throws Exception {
		// A capital Y counts as y, and an empty cell keeps the flag it had, so HIST200 goes from
		// yy to yn.
		String log = upload("course,roster,grades\nCHEM101,n,Y\nHIST200,,n\n", true);
		assertEquals("ny", SyncCourseManagerTest.flags("_1_1"));
		assertEquals("yn", SyncCourseManagerTest.flags("_2_1"));
		assertTrue(log.contains("Course CHEM101 Include in roster? false Include in grades? true"), log);
	}

	/**
	 * Rows are numbered with the header as row 1, so the second CHEM101 line is row 3. Duplicates,
	 * courses not on the list and rows with errors are logged and skipped, while the first CHEM101
	 * row still applies roster n; upload still returns false.
	 */
	@Test
	void badFlagsUnknownCoursesAndDuplicatesAreLoggedByFileRow() throws Exception {
		SyncCourseManager.deleteByCourseId("_2_1");
		String log = upload("course,roster,grades\nCHEM101,n,n\nCHEM101,y,y\nHIST200,y,y\nNOSUCH,y,y\nCHEM101,maybe,y\n", false);
		assertTrue(log.contains("Warning: Ignoring duplicate course ID CHEM101 in row 3"), log);
		assertTrue(log.contains("Warning: Ignoring unlinked course ID HIST200 in row 4"), log);
		assertTrue(log.contains("Warning or error in row 5"), log);
		assertTrue(log.contains("Error: Column 1: Unknown Course Code NOSUCH"), log);
		assertTrue(log.contains("Error: Column 2: Include Roster value maybe must be 'y' or 'n'"), log);
		assertEquals("n", SyncCourseManager.loadByCourseId("_1_1").getIncludeRoster());
		assertFalse(SyncCourseManager.isCourse("_2_1"));
	}
}
