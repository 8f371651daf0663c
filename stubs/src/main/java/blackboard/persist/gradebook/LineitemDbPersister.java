/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Lineitem;
import blackboard.db.StandInDb;
import blackboard.persist.PersistenceException;

public class LineitemDbPersister {

	/** Inserts a new column and gives it its Id, or updates the stored one. */
	public void persist(Lineitem l) throws PersistenceException, ValidationException {
		if (l.getCourseId() == null || l.getName() == null) {
			throw new ValidationException("A Grade Center column needs a course and a name");
		}
		if (l.getId() == null) {
			l.setId(StandInDb.id(Lineitem.LINEITEM_DATA_TYPE, StandInDb.update(
					"INSERT INTO gradebook_main (crsmain_pk1, name, points_possible, type) VALUES (?, ?, ?, ?)",
					l.getCourseId(), l.getName(), l.getPointsPossible(), l.getType())));
		} else {
			StandInDb.update("UPDATE gradebook_main SET crsmain_pk1 = ?, name = ?, points_possible = ?, type = ? WHERE pk1 = ?",
					l.getCourseId(), l.getName(), l.getPointsPossible(), l.getType(), l.getId());
		}
	}
}
