/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

/** No launch presentation value is ever set in this Building Block, so each is null. */
public class LaunchPresentation {

	public String getLocale() {
		return null;
	}

	public String getDocumentTarget() {
		return null;
	}

	public String getHeight() {
		return null;
	}

	public String getWidth() {
		return null;
	}

	public String getReturnUrl() {
		return null;
	}
}
