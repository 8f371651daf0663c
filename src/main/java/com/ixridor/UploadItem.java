/*
 * Parses and checks one upload row holding a course code, a roster flag and a grades flag. The
 * constructor stores the trimmed columns and validates them at once, recording each problem as a
 * message that starts with "Error". hasErrors and hasWarnings sort messages only by that prefix.
 * Validation also resolves the code to the course's external ID, which upload passes to
 * SyncCourseManager.update.
 */
package com.ixridor;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbLoader;

import java.util.Vector;

public class UploadItem {

	private boolean _debug = false;

	private static final int NUM_COLUMNS = 3;

	private String _courseCode = null;
	private String _courseIdString = null;

	private String _roster = null;
	private String _grades = null;

	private boolean _isValid = true;

	private Vector<String> _messageVector = new Vector<String>();

	private CourseDbLoader _courseDbLoader = null;

	public UploadItem(String[] nextLine, CourseDbLoader courseDbLoader) {

		try {
			// Each column has its own try, so a row with fewer than three cells leaves the missing
			// fields null instead of failing.
			_courseCode = nextLine[0].trim();
		} catch (Exception e) {
		}
		try {
			_roster = nextLine[1].trim();
		} catch (Exception e) {
		}
		try {
			_grades = nextLine[2].trim();
		} catch (Exception e) {
		}

		// Must be set before validate, which uses it to look up the course.
		_courseDbLoader = courseDbLoader;

		validate();

	}

	public Vector<String> getMessages() {
		return _messageVector;
	}

	public boolean hasErrors() {

		int size = _messageVector.size();

		for (int i = 0; i < size; i++) {
			String s = _messageVector.elementAt(i);

			if (s.startsWith("Error")) {
				return true;
			}
		}

		return false;

	}

	public boolean hasWarnings() {

		int size = _messageVector.size();

		for (int i = 0; i < size; i++) {
			String s = _messageVector.elementAt(i);

			if (s.startsWith("Warning")) {
				return true;
			}
		}

		return false;
	}

	public String getCourseCode() {
		return _courseCode;
	}

	public String getCourseIdString() {
		return _courseIdString;
	}

	/**
	 * Blank cells were set to "y" during validation, so only an explicit 'n' or an invalid value
	 * gives false.
	 */
	public boolean getIncludeRoster() {
		if (_roster != null) {
			return _roster.equals("y");
		}
		return false;
	}

	public boolean getIncludeGrades() {
		if (_grades != null) {
			return _grades.equals("y");
		}
		return false;
	}

	private void validate() {

		validateCourseCode();
		validateRoster();
		validateGrades();

	}

	private void validateCourseCode() {
		if (null == _courseCode || _courseCode.length() == 0) {
			_isValid = false;
			_messageVector.addElement("Error: Column 1: Course Code missing");
		} else {

			_courseCode = Util.cleanString(_courseCode);

			try {

				// For an unknown code, _courseIdString stays null and an error message is added.
				Course course = _courseDbLoader.loadByCourseId(_courseCode);

				_courseIdString = course.getId().toExternalString();

			} catch (Exception e) {

				_messageVector.addElement("Error: Column 1: Unknown Course Code " + _courseCode);

			}
		}
	}

	private void validateRoster() {
		if (null == _roster || _roster.trim().length() <= 0) {
			_roster = "y";
		} else {
			// Lower-casing first lets "Y" and "N" pass; a value such as "yes" is rejected with an
			// error.
			_roster = _roster.toLowerCase();
			if (_roster.equals("y") || _roster.equals("n")) {
				// ok
			} else {
				_isValid = false;
				_messageVector.addElement("Error: Column 2: Include Roster value " + _roster + " must be 'y' or 'n'");
			}
		}
	}

	private void validateGrades() {
		// Same rule as the roster column: a blank cell means include.
		if (null == _grades || _grades.trim().length() <= 0) {
			_grades = "y";
		} else {
			_grades = _grades.toLowerCase();
			if (_grades.equals("y") || _grades.equals("n")) {
				// ok
			} else {
				_isValid = false;
				_messageVector.addElement("Error: Column 3: Include Grades value " + _grades + " must be 'y' or 'n'");
			}
		}
	}
}
