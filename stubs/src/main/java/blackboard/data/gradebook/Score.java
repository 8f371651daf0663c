/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.gradebook;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/** One member's grade in one Grade Center column. */
public class Score extends AbstractIdentifiable {
	public static final DataType DATA_TYPE = new DataType(Score.class);

	private String _grade;
	private Id _lineitemId;
	private Id _courseMembershipId;

	public String getGrade() {
		return _grade;
	}

	public void setGrade(String grade) {
		_grade = grade;
	}

	public Id getLineitemId() {
		return _lineitemId;
	}

	public void setLineitemId(Id lineitemId) {
		_lineitemId = lineitemId;
	}

	public Id getCourseMembershipId() {
		return _courseMembershipId;
	}

	public void setCourseMembershipId(Id courseMembershipId) {
		_courseMembershipId = courseMembershipId;
	}
}
