/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

public class ToolConsumerInfo {
	private String _name;
	private String _description;
	private String _url;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	/** No e-mail address or guid is ever set in this Building Block. */
	public String getEmail() {
		return null;
	}

	public String getGuid() {
		return null;
	}
}
