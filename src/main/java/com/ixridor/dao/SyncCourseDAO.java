/*
 * Loads SyncCourse records through the platform's SimpleDAO, which the constructor binds to the
 * SyncCourse class under the name "syncCourse". Each query is built from the DAO support's mapping
 * and filtered on the mapped courseId field.
 */
package com.ixridor.dao;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;

import com.ixridor.data.SyncCourse;

import java.util.List;

public class SyncCourseDAO extends SimpleDAO<SyncCourse> {
	public SyncCourseDAO() {
		super(SyncCourse.class, "syncCourse");
	}
	
	/**
	 * Rejects a null id before building any query, then loads the single record whose courseId
	 * matches.
	 */
	public SyncCourse loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
		if (courseId == null) {
			throw new PersistenceException("courseId was not set");
		}		
		SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
		query.addWhere("courseId", courseId);
		
		SyncCourse course = (SyncCourse)getDAOSupport().load(query);

		return course;
	}
	
	/**
	 * Returns every record whose courseId is set.
	 */
	public List<SyncCourse> loadAll() {
		SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
		// Only rows with SyncCourse.courseId (column crsmain_pk1) set.
		query.addNotNullWhere("courseId");
		
		return getDAOSupport().loadList(query) ;
	}
}
