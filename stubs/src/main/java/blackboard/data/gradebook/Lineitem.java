/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.gradebook;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/** A Grade Center column. */
public class Lineitem extends AbstractIdentifiable {
	public static final DataType LINEITEM_DATA_TYPE = new DataType(Lineitem.class);

	private String _name;
	private Id _courseId;
	private float _pointsPossible;
	private String _type;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Id getCourseId() {
		return _courseId;
	}

	public void setCourseId(Id courseId) {
		_courseId = courseId;
	}

	public float getPointsPossible() {
		return _pointsPossible;
	}

	public void setPointsPossible(float pointsPossible) {
		_pointsPossible = pointsPossible;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}
}
