/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Made with new here; Blackboard Learn's UserDbLoader is an interface reached through
 * UserDbLoader.Default.getInstance().
 */
public class UserDbLoader {
	public static final String TYPE = "UserDbLoader";

	public User loadById(Id id) throws PersistenceException {
		return StandInDb.one("SELECT * FROM users WHERE pk1 = ?", UserDbLoader::map, id);
	}

	public User loadByUserName(String userName) throws PersistenceException {
		return StandInDb.one("SELECT * FROM users WHERE user_name = ?", UserDbLoader::map, userName);
	}

	private static User map(ResultSet rs) throws SQLException, PersistenceException {
		return new User(StandInDb.id(User.DATA_TYPE, rs.getInt("pk1")), rs.getString("user_name"), rs.getString("given_name"),
				rs.getString("family_name"), rs.getString("email"));
	}
}
