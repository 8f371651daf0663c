/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

/** An LTI role, given in short ("Learner") or in full ("urn:lti:role:ims/lis/Learner") form. */
public class Role {
	private static final String PREFIX = "urn:lti:role:ims/lis/";
	private final String _role;

	public Role(String role) {
		_role = role.startsWith(PREFIX) ? role.substring(PREFIX.length()) : role;
	}

	public String getFull() {
		return PREFIX + _role;
	}
}
