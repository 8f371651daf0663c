/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseMembership extends AbstractIdentifiable {
	public static final DataType DATA_TYPE = new DataType(CourseMembership.class);

	private final Id _userId;
	private final Role _role;

	public CourseMembership(Id id, Id userId, Role role) {
		setId(id);
		_userId = userId;
		_role = role;
	}

	public Id getUserId() {
		return _userId;
	}

	public Role getRole() {
		return _role;
	}

	/** A course role by its identifier, such as "P" (instructor) or "S" (student). */
	public static class Role {
		private final String _identifier;

		public Role(String identifier) {
			_identifier = identifier;
		}

		public String getIdentifier() {
			return _identifier;
		}
	}
}
