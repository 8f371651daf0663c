/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.context;

import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;

import javax.servlet.http.HttpServletRequest;

/** The sign-in stand-in: the signed-in user is the one named by request.getRemoteUser(). */
public class Context {
	private final HttpServletRequest _request;

	Context(HttpServletRequest request) {
		_request = request;
	}

	/** The signed-in user, or null when nobody is signed in or the name is unknown. */
	public User getUser() {
		try {
			return _request.getRemoteUser() == null ? null : new UserDbLoader().loadByUserName(_request.getRemoteUser());
		} catch (Exception e) {
			return null;
		}
	}
}
