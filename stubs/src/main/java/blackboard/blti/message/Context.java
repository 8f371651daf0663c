/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

public class Context {
	private String _id;
	private String _type;
	private String _label;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	/** No title is ever set in this Building Block. */
	public String getTitle() {
		return null;
	}

	/** No sourced ids are ever set in this Building Block. */
	public String getLisCourseOfferingSourcedId() {
		return null;
	}

	public String getLisCourseSectionSourcedId() {
		return null;
	}
}
