/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data.user;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class User extends AbstractIdentifiable {
	public static final DataType DATA_TYPE = new DataType(User.class);

	private final String _userName;
	private final String _givenName;
	private final String _familyName;
	private final String _emailAddress;

	public User(Id id, String userName, String givenName, String familyName, String emailAddress) {
		setId(id);
		_userName = userName;
		_givenName = givenName;
		_familyName = familyName;
		_emailAddress = emailAddress;
	}

	public String getUserName() {
		return _userName;
	}

	public String getGivenName() {
		return _givenName;
	}

	public String getFamilyName() {
		return _familyName;
	}

	public String getEmailAddress() {
		return _emailAddress;
	}
}
