/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.content;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Content extends AbstractIdentifiable {
	public static final DataType DATA_TYPE = new DataType(Content.class);

	public Content(Id id) {
		setId(id);
	}
}
