/*
 * Holds the same course settings as SyncCourse without a table mapping, starting from a raw course
 * key string. The constructor builds the course Id. The code, title and external id string are
 * loaded on first use and then cached, and setCourseId clears those caches so the next getter
 * reloads them.
 */
package com.ixridor.data;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

public class SyncCourse2 {

	private Id _courseId;
	
	private String _courseCode = null;
	private String _courseIdString = null;
	private String _includeRoster;
	private String _includeGrades;
	private String _courseTitle = null;
	
	/**
	 * For rc "42" the generated id text is "_42_1". If generation throws, _courseId stays null.
	 */
	public SyncCourse2(String rc, String includeRoster, String includeGrades) {
		try {
			_courseId = Id.generateId(Course.DATA_TYPE, "_" + rc + "_1");
		}
		catch(Exception e) {
			// ignore
		}
		
		_includeRoster = includeRoster;
		_includeGrades = includeGrades;
	}
	
	public Id getCourseId() {
		return _courseId;
	}

	public void setCourseId(Id courseId) {
		_courseId = courseId;
		_courseCode = null;
		_courseTitle = null;
		_courseIdString = null;
	}

	/**
	 * A single course load fills both _courseCode and _courseTitle. If it fails, both stay null
	 * and the next call retries.
	 */
	public String getCourseCode() {
		if (_courseCode == null) {
			try {
				Course c =((CourseDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoader")).loadById(this._courseId);
				_courseCode = c.getCourseId();
				_courseTitle = c.getTitle();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return _courseCode;
	}
	
	/**
	 * Tests _courseCode rather than _courseTitle because the same load sets both fields, so a
	 * non-null code means the title has already been fetched.
	 */
	public String getCourseTitle() {
		if (_courseCode == null) {
			try {
				Course c =((CourseDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoader")).loadById(this._courseId);
				_courseCode = c.getCourseId();
				_courseTitle = c.getTitle();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return _courseTitle;
	}
	
	/**
	 * Caches the Id's external form until setCourseId clears it. It needs _courseId to be
	 * non-null.
	 */
	public String getCourseIdString() {
		if (_courseIdString == null) {
			_courseIdString = _courseId.toExternalString();
		}
		
		return _courseIdString;
	}
	
	public String getIncludeRoster() {
		return _includeRoster;
	}

	public void setIncludeRoster(String s) {
		this._includeRoster = s;
	}

	public String getIncludeGrades() {
		return _includeGrades;
	}

	public void setIncludeGrades(String s) {
		_includeGrades = s;
	}
	
}
