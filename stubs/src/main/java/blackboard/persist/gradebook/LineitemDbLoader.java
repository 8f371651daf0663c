/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.gradebook;

import blackboard.data.course.Course;
import blackboard.data.gradebook.Lineitem;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

public class LineitemDbLoader {

	public Lineitem loadById(Id id) throws KeyNotFoundException, PersistenceException {
		return StandInDb.one("SELECT * FROM gradebook_main WHERE pk1 = ?", rs -> {
			Lineitem l = new Lineitem();
			l.setId(StandInDb.id(Lineitem.LINEITEM_DATA_TYPE, rs.getInt("pk1")));
			l.setCourseId(StandInDb.id(Course.DATA_TYPE, rs.getInt("crsmain_pk1")));
			l.setName(rs.getString("name"));
			l.setPointsPossible(rs.getFloat("points_possible"));
			l.setType(rs.getString("type"));
			return l;
		}, id);
	}
}
