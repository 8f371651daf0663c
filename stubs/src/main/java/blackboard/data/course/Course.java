/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class Course extends AbstractIdentifiable {
	public static final DataType DATA_TYPE = new DataType(Course.class);

	private final String _courseId;
	private final String _title;
	private final String _description;
	private final Calendar _startDate;
	private final Calendar _endDate;
	private final boolean _isAvailable;

	/**
	 * All fields are set only here and have no setters, unlike Blackboard's Course, which is
	 * filled through setters.
	 */
	public Course(Id id, String courseId, String title, String description, Calendar startDate, Calendar endDate, boolean isAvailable) {
		setId(id);
		_courseId = courseId;
		_title = title;
		_description = description;
		_startDate = startDate;
		_endDate = endDate;
		_isAvailable = isAvailable;
	}

	public String getCourseId() {
		return _courseId;
	}

	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}

	public Calendar getStartDate() {
		return _startDate;
	}

	public Calendar getEndDate() {
		return _endDate;
	}

	public boolean getIsAvailable() {
		return _isAvailable;
	}
}
