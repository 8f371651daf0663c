/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

public class ResourceLink {
	private String _id;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/** No title is ever set in this Building Block. */
	public String getTitle() {
		return null;
	}

	/** No description is ever set in this Building Block. */
	public String getDescription() {
		return null;
	}
}
