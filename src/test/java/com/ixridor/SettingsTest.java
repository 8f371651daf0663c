/*
 * Checks that Settings survive persist and getInstance: the service URL gains a trailing slash and
 * derived URLs build on it, a blank logging level and auto-sync hour fall back to detailed logging
 * and hour1, and resetAll brings back the default service, an empty key and the unconfigured test
 * message.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.BlackboardExample;

class SettingsTest {

	@BeforeEach
	void host() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		BlackboardExample.loadDataSet();
	}

	@Test
	void savedValuesAreReadBackBlanksFallBackAndResetRestoresDefaults() throws Exception {
		Settings s = Settings.getInstance();
		s.setService("http://localhost:8080/ixridor");
		s.setKey("key1");
		s.setInstructorRoles("P;T");
		// Whitespace alone counts as blank here.
		s.setLoggingLevel("  ");
		s.setAutoSyncHour("");
		s.persist();

		Settings read = Settings.getInstance();
		assertEquals("http://localhost:8080/ixridor/", read.getService());
		assertEquals("http://localhost:8080/ixridor/testconnection", read.getTestConnectionUrl());
		assertEquals("key1", read.getKey());
		assertEquals("P;T", read.getInstructorRoles());
		assertEquals(Settings.LOGGING_DETAILED, read.getLoggingLevel());
		assertEquals("hour1", read.getAutoSyncHour());

		Settings.resetAll();
		Settings reset = Settings.getInstance();
		assertEquals("https://api.ixridor.net/", reset.getService());
		assertEquals("", reset.getKey());
		assertEquals(Settings.TEST_MESSAGE_UNCONFIGURED, reset.getTestMessage());
	}
}
