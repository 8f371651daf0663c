/*
 * A persistent record, mapped by annotations to the WA_SYNC_COURSE table, that links a course Id
 * to two string settings for roster and grades. The course code is not stored in the table. It is
 * fetched through the platform's CourseDbLoader the first time it is asked for, and then cached in
 * an unmapped field.
 */
package com.ixridor.data;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.persistence.PersistenceServiceFactory;

@Table("WA_SYNC_COURSE")
public class SyncCourse extends AbstractIdentifiable {

	public static final DataType DATA_TYPE = new DataType(SyncCourse.class);
	
	/**
	 * SyncCourseDAO filters on this field name, so renaming it means changing both.
	 */
	@Column("crsmain_pk1")
	@RefersTo(Course.class)
	private Id courseId;
	
	@Column("include_roster")
	@RefersTo(String.class)
	private String includeRoster;
	
	@Column("include_grades")
	@RefersTo(String.class)
	private String includeGrades;

	private String _courseCode = null;
	
	public Id getCourseId() {
		return courseId;
	}

	/**
	 * Leaves _courseCode untouched, so a code that was cached earlier keeps being returned after
	 * the id changes.
	 */
	public void setCourseId(Id courseId) {
		this.courseId = courseId;
	}

	/**
	 * Loads the course by courseId and keeps its course id string. If the load throws, the stack
	 * trace is printed and null is returned, and the next call tries again.
	 */
	public String getCourseCode() {
		if (_courseCode == null) {
			try {
				_courseCode = ((CourseDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoader")).loadById(getCourseId()).getCourseId();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return _courseCode;
	}
	
	public String getIncludeRoster() {
		return includeRoster;
	}

	public void setIncludeRoster(String includeRoster) {
		this.includeRoster = includeRoster;
	}

	public String getIncludeGrades() {
		return includeGrades;
	}

	public void setIncludeGrades(String includeGrades) {
		this.includeGrades = includeGrades;
	}
}
