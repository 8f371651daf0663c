/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** A basic LTI 1.0 launch message for one consumer key. */
public class BLTIMessage {
	private final String _key;
	private final ResourceLink _resourceLink = new ResourceLink();
	private final User _user = new User();
	private final Context _context = new Context();
	private final LaunchPresentation _launchPresentation = new LaunchPresentation();
	private final ToolConsumerInfo _toolConsumerInfo = new ToolConsumerInfo();
	private final Map<String, String> _customParameters = new LinkedHashMap<String, String>();

	public BLTIMessage(String key) {
		_key = key;
	}

	public String getKey() {
		return _key;
	}

	public String getMessageType() {
		return "basic-lti-launch-request";
	}

	public String getLtiVersion() {
		return "LTI-1p0";
	}

	public ResourceLink getResourceLink() {
		return _resourceLink;
	}

	public User getUser() {
		return _user;
	}

	public Context getContext() {
		return _context;
	}

	public LaunchPresentation getLaunchPresentation() {
		return _launchPresentation;
	}

	public ToolConsumerInfo getToolConsumerInfo() {
		return _toolConsumerInfo;
	}

	public Map<String, String> getCustomParameters() {
		return _customParameters;
	}
}
