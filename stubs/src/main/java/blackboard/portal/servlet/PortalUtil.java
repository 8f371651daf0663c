/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.portal.servlet;

import blackboard.db.StandInDb;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.PortalExtraInfo;

import java.util.Map;

/** Extra info is kept in the portal_extra_info table under its name; module and user ids are not used. */
public class PortalUtil {

	public static PortalExtraInfo loadPortalExtraInfo(Id moduleId, Id userId, String name) throws PersistenceException {
		PortalExtraInfo pei = new PortalExtraInfo(name);
		StandInDb.list("SELECT info_key, info_value FROM portal_extra_info WHERE name = ?", rs -> {
			pei.getExtraInfo().setValue(rs.getString(1), rs.getString(2));
			return null;
		}, name);
		return pei;
	}

	public static void savePortalExtraInfo(PortalExtraInfo pei) throws PersistenceException {
		StandInDb.update("DELETE FROM portal_extra_info WHERE name = ?", pei.getName());
		for (Map.Entry<String, String> e : pei.getExtraInfo().getValues().entrySet()) {
			StandInDb.update("INSERT INTO portal_extra_info (name, info_key, info_value) VALUES (?, ?, ?)", pei.getName(),
					e.getKey(), e.getValue());
		}
	}
}
