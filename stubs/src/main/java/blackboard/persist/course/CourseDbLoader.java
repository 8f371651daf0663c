/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This stub is a class made with new; in Blackboard Learn, CourseDbLoader is an interface reached
 * through CourseDbLoader.Default.getInstance().
 */
public class CourseDbLoader {
	public static final String TYPE = "CourseDbLoader";

	public Course loadById(Id id) throws PersistenceException {
		return StandInDb.one("SELECT * FROM course_main WHERE pk1 = ?", CourseDbLoader::map, id);
	}

	public Course loadByCourseId(String courseId) throws PersistenceException {
		return StandInDb.one("SELECT * FROM course_main WHERE course_id = ?", CourseDbLoader::map, courseId);
	}

	private static Course map(ResultSet rs) throws SQLException, PersistenceException {
		return new Course(StandInDb.id(Course.DATA_TYPE, rs.getInt("pk1")), rs.getString("course_id"), rs.getString("title"),
				rs.getString("description"), calendar(rs.getTimestamp("start_date")), calendar(rs.getTimestamp("end_date")),
				rs.getBoolean("available"));
	}

	private static Calendar calendar(Timestamp t) {
		if (t == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		return c;
	}
}
