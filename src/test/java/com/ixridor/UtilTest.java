/*
 * Covers Util's platform checks, string escaping and encoding, and the listing and removal of log
 * files. isBb90 follows the home prepared most recently, so one test can switch between 9.0 and
 * 9.1 homes.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import standin.BlackboardExample;

class UtilTest {

	@Test
	void onlyPlatformNinePointZeroIsBb90() throws Exception {
		BlackboardExample.prepareHome("9.0.692.0");
		assertTrue(Util.isBb90());
		BlackboardExample.prepareHome("9.1.201410");
		assertFalse(Util.isBb90());
		assertFalse(Util.isCommunityEngagementInstance());
	}

	@Test
	void stringsAreCleanedAndQuotesEncodedBothWays() {
		// An e followed by a combining acute accent is composed into é and then written as a named
		// entity; <, >, & and double quotes are escaped as well.
		assertEquals("Caf&eacute;", Util.cleanString("Cafe\u0301"));
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot;", Util.cleanString("a<b> & \"c\""));
		assertEquals("say %22hi%22", Util.encodeDoubleQuote("say \"hi\""));
		assertEquals("say \"hi\"", Util.unencodeDoubleQuote("say %22hi%22"));
		// A lone space passes through encodeDoubleQuote unchanged, and decode leaves a malformed
		// escape such as %zz as it is instead of failing.
		assertEquals(" ", Util.encodeDoubleQuote(" "));
		assertEquals("a+b%26c", Util.encode("a b&c"));
		assertEquals("%zz", Util.decode("%zz"));
	}

	/**
	 * Only the three names with a known log suffix are listed, not notes.txt, ordered newest first
	 * by their fourteen-digit stamp. getDateString renders that stamp as year-month-day
	 * hours:minutes:seconds, and each entry gets a ViewLog link and a RemoveLog link.
	 */
	@Test
	void logHistoryListsTheLogsNewestFirstWithTypeDateAndLinks() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		File logs = Util.getLogDirectory();
		for (File f : logs.listFiles()) {
			f.delete();
		}
		for (String name : new String[] { "20261201080000-SyncWatcher.log", "20261202090000-SyncCourseThread.log",
				"20261203100000-SyncCourse2Upload.log", "notes.txt" }) {
			new File(logs, name).createNewFile();
		}
		List<LogFile> files = Util.getLogFiles(new B2Context(new MockHttpServletRequest()));

		assertEquals(3, files.size());
		assertEquals("Auto-sync list upload", files.get(0).getTypeString());
		assertEquals("Roster and grades sync", files.get(1).getTypeString());
		assertEquals("Auto-sync watcher", files.get(2).getTypeString());
		assertEquals("2026-12-03 10:00:00", files.get(0).getDateString());
		assertEquals("<a href='ViewLog.jsp?file=20261203100000-SyncCourse2Upload.log'>20261203100000-SyncCourse2Upload.log</a>",
				files.get(0).getAccessUrl());
		assertTrue(files.get(2).getRemoveUrl().startsWith("<a href='RemoveLog.jsp?filename=20261201080000-SyncWatcher.log'"));
	}

	@Test
	void removingALogDeletesItAndAMissingNameGivesFalse() throws Exception {
		// removeFile takes a bare name looked up in the log directory and returns false once that
		// file is gone.
		File log = new File(Util.getLogDirectory(), "20261204110000-SyncCourseThread.log");
		log.createNewFile();
		assertTrue(Util.removeFile(log.getName()));
		assertFalse(log.exists());
		assertFalse(Util.removeFile(log.getName()));
	}
}
