/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Score;
import blackboard.db.StandInDb;
import blackboard.persist.PersistenceException;

public class ScoreDbPersister {

	/** Inserts a new score and gives it its Id, or updates the stored one. */
	public void persist(Score s) throws PersistenceException, ValidationException {
		if (s.getCourseMembershipId() == null || s.getLineitemId() == null) {
			throw new ValidationException("A score needs a course membership and a column");
		}
		if (s.getId() == null) {
			s.setId(StandInDb.id(Score.DATA_TYPE, StandInDb.update(
					"INSERT INTO gradebook_grade (course_users_pk1, gradebook_main_pk1, grade) VALUES (?, ?, ?)",
					s.getCourseMembershipId(), s.getLineitemId(), s.getGrade())));
		} else {
			StandInDb.update("UPDATE gradebook_grade SET grade = ? WHERE pk1 = ?", s.getGrade(), s.getId());
		}
	}
}
