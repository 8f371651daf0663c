/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.portal.data;

public class PortalExtraInfo {
	private final String _name;
	private final ExtraInfo _extraInfo = new ExtraInfo();

	public PortalExtraInfo(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public ExtraInfo getExtraInfo() {
		return _extraInfo;
	}
}
