/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist;

import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.LineitemDbLoader;
import blackboard.persist.gradebook.LineitemDbPersister;
import blackboard.persist.gradebook.ScoreDbLoader;
import blackboard.persist.gradebook.ScoreDbPersister;
import blackboard.persist.user.UserDbLoader;

import java.util.Map;

/** Hands out loaders and persisters by their type names. */
public class BbPersistenceManager {

	/**
	 * Only these six loader names are served, and any other name gives a PersistenceException
	 * here, while the host's manager also serves its many other loaders.
	 */
	private final Map<String, Object> _loaders = Map.of(CourseDbLoader.TYPE, new CourseDbLoader(), UserDbLoader.TYPE,
			new UserDbLoader(), "CourseMembershipDbLoader", new CourseMembershipDbLoader(), "ContentDbLoader",
			new ContentDbLoader(), "LineitemDbLoader", new LineitemDbLoader(), "ScoreDbLoader", new ScoreDbLoader());

	private final Map<String, Object> _persisters = Map.of("LineitemDbPersister", new LineitemDbPersister(),
			"ScoreDbPersister", new ScoreDbPersister());

	public Object getLoader(String type) throws PersistenceException {
		return found(_loaders.get(type), type);
	}

	public Object getPersister(String type) throws PersistenceException {
		return found(_persisters.get(type), type);
	}

	public Id generateId(DataType type, String id) throws PersistenceException {
		return Id.generateId(type, id);
	}

	private static Object found(Object o, String type) throws PersistenceException {
		if (o == null) {
			throw new PersistenceException("No stand-in for " + type);
		}
		return o;
	}
}
