/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

public class ContentDbLoader {

	public Content loadById(Id id) throws PersistenceException {
		return StandInDb.one("SELECT pk1 FROM course_contents WHERE pk1 = ?",
				rs -> new Content(StandInDb.id(Content.DATA_TYPE, rs.getInt("pk1"))), id);
	}
}
