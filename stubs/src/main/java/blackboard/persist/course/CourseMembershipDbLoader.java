/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CourseMembershipDbLoader {

	public List<CourseMembership> loadByCourseId(Id courseId) throws PersistenceException {
		return StandInDb.list("SELECT * FROM course_users WHERE crsmain_pk1 = ? ORDER BY pk1", CourseMembershipDbLoader::map, courseId);
	}

	public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws PersistenceException {
		return StandInDb.one("SELECT * FROM course_users WHERE crsmain_pk1 = ? AND users_pk1 = ?", CourseMembershipDbLoader::map,
				courseId, userId);
	}

	/**
	 * Only the membership Id, user Id and role are read from the row, while the host's loader also
	 * fills the course Id and the membership's other fields.
	 */
	private static CourseMembership map(ResultSet rs) throws SQLException, PersistenceException {
		return new CourseMembership(StandInDb.id(CourseMembership.DATA_TYPE, rs.getInt("pk1")),
				StandInDb.id(User.DATA_TYPE, rs.getInt("users_pk1")), new CourseMembership.Role(rs.getString("role")));
	}
}
