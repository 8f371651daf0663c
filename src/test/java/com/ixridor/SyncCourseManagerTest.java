/*
 * Tests the auto-sync list kept by SyncCourseManager and the SyncCourseDAO that reads the same
 * rows. A course is added by its course code and addressed afterwards by its Blackboard key such
 * as _1_1; each row holds a y/n roster flag and a y/n grades flag. Every test starts from a
 * freshly prepared home and data set.
 */
package com.ixridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.data.course.Course;

import com.ixridor.dao.SyncCourseDAO;
import com.ixridor.data.SyncCourse;
import com.ixridor.data.SyncCourse2;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.BlackboardExample;

class SyncCourseManagerTest {

	@BeforeEach
	void host() throws Exception {
		BlackboardExample.prepareHome("9.1.201410");
		BlackboardExample.loadDataSet();
	}

	/**
	 * Joins the two flags, so roster y and grades n read "yn"; it fails for a course with no row,
	 * since loadByCourseId then returns null.
	 */
	static String flags(String courseId) {
		SyncCourse2 sc = SyncCourseManager.loadByCourseId(courseId);
		return sc.getIncludeRoster() + sc.getIncludeGrades();
	}

	@Test
	void theAutoSyncListChangesAsAsked() {
		// A new course starts with both flags y, and an unknown course code is refused.
		assertTrue(SyncCourseManager.addCourse("CHEM101"));
		assertFalse(SyncCourseManager.addCourse("NOSUCH"));
		assertTrue(SyncCourseManager.isCourse("_1_1"));
		assertFalse(SyncCourseManager.isCourse("_2_1"));
		assertEquals("CHEM101", SyncCourseManager.loadByCourseId("_1_1").getCourseCode());
		assertEquals("yy", flags("_1_1"));

		// Each toggle flips one flag and keeps the other: yy, then ny, then nn.
		assertTrue(SyncCourseManager.toggleRoster("_1_1"));
		assertEquals("ny", flags("_1_1"));
		assertTrue(SyncCourseManager.toggleGrades("_1_1"));
		assertEquals("nn", flags("_1_1"));
		// update also creates a row for a course not yet listed, which brings the list to two.
		assertTrue(SyncCourseManager.update("_2_1", "y", "n"));
		assertEquals(2, SyncCourseManager.loadAll().size());
		assertTrue(SyncCourseManager.includeAll());
		assertEquals("yy", flags("_2_1"));
		assertTrue(SyncCourseManager.excludeAll());
		assertEquals("nn", flags("_1_1"));

		assertTrue(SyncCourseManager.deleteByCourseId("_1_1"));
		assertNull(SyncCourseManager.loadByCourseId("_1_1"));
		assertEquals(1, SyncCourseManager.loadAll().size());
		assertTrue(SyncCourseManager.deleteAll());
		assertTrue(SyncCourseManager.loadAll().isEmpty());
	}

	/**
	 * update refuses keys such as _x1_1 or 1 and any flag other than lower-case y or n. A key
	 * holding quotes loads as null, and none of these calls leaves a row behind.
	 */
	@Test
	void malformedKeysAndFlagsAreRefused() {
		assertFalse(SyncCourseManager.update("_x1_1", "y", "y"));
		assertFalse(SyncCourseManager.update("_1_1", "yes", "y"));
		assertFalse(SyncCourseManager.update("_1_1", "y", "Y"));
		assertFalse(SyncCourseManager.update("1", "y", "y"));
		assertNull(SyncCourseManager.loadByCourseId("_1' OR '1'='1_1"));
		assertFalse(SyncCourseManager.deleteByCourseId("_x1_1"));
		assertTrue(SyncCourseManager.loadAll().isEmpty());
	}

	@Test
	void theMappedDaoReadsTheSameRows() throws Exception {
		SyncCourseManager.update("_1_1", "y", "n");
		SyncCourseManager.update("_2_1", "n", "y");
		SyncCourseDAO dao = new SyncCourseDAO();

		SyncCourse sc = dao.loadByCourseId(Id.generateId(Course.DATA_TYPE, "_1_1"));
		assertEquals("CHEM101", sc.getCourseCode());
		assertEquals("y", sc.getIncludeRoster());
		assertEquals("n", sc.getIncludeGrades());

		List<SyncCourse> all = dao.loadAll();
		assertEquals(2, all.size());
		assertEquals(Id.generateId(Course.DATA_TYPE, "_2_1"), all.get(1).getCourseId());
		assertThrows(KeyNotFoundException.class, () -> dao.loadByCourseId(Id.generateId(Course.DATA_TYPE, "_9_1")));
		assertThrows(PersistenceException.class, () -> dao.loadByCourseId(null));
	}
}
