/* Stand-in for Blackboard's BLTI message library (part of the host, not to be had here): only the members this Building Block calls. */
package blackboard.blti.message;

import java.util.ArrayList;
import java.util.List;

public class User {
	private String _id;
	private String _fullName;
	private String _familyName;
	private String _givenName;
	private String _email;
	private final List<Role> _roles = new ArrayList<Role>();

	public void setId(String id) {
		_id = id;
	}

	public String getFullName() {
		return _fullName;
	}

	public void setFullName(String fullName) {
		_fullName = fullName;
	}

	public String getFamilyName() {
		return _familyName;
	}

	public void setFamilyName(String familyName) {
		_familyName = familyName;
	}

	public String getGivenName() {
		return _givenName;
	}

	public void setGivenName(String givenName) {
		_givenName = givenName;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public List<Role> getRoles() {
		return _roles;
	}

	public void addRole(Role role) {
		_roles.add(role);
	}

	/** No image is ever set in this Building Block. */
	public String getImageUrl() {
		return null;
	}

	/** No sourced id is ever set in this Building Block. */
	public String getLisSourcedId() {
		return null;
	}
}
