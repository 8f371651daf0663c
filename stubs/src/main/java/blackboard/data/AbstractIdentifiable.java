/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data;

import blackboard.persist.Id;

public abstract class AbstractIdentifiable {
	private Id _id;

	public Id getId() {
		return _id;
	}

	public void setId(Id id) {
		_id = id;
	}
}
