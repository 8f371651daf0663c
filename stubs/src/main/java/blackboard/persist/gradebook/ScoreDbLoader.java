/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.gradebook;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.Score;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * Made with new here; Blackboard Learn's ScoreDbLoader is an interface reached through
 * ScoreDbLoader.Default.getInstance().
 */
public class ScoreDbLoader {

	public Score loadByCourseMembershipIdAndLineitemId(Id courseMembershipId, Id lineitemId) throws PersistenceException {
		return StandInDb.one("SELECT * FROM gradebook_grade WHERE course_users_pk1 = ? AND gradebook_main_pk1 = ?", rs -> {
			Score s = new Score();
			s.setId(StandInDb.id(Score.DATA_TYPE, rs.getInt("pk1")));
			s.setCourseMembershipId(StandInDb.id(CourseMembership.DATA_TYPE, rs.getInt("course_users_pk1")));
			s.setLineitemId(StandInDb.id(Lineitem.LINEITEM_DATA_TYPE, rs.getInt("gradebook_main_pk1")));
			s.setGrade(rs.getString("grade"));
			return s;
		}, courseMembershipId, lineitemId);
	}
}
