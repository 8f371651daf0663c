/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.plugin;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;

public class PlugInUtil {

	/** The Building Block's config folder under the home folder, created if missing. */
	public static File getConfigDirectory(String vendorId, String handle) {
		String bbUid = VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation().getBbUid();
		File config = new File(new ConfigurationService().getBlackboardDir(),
				"content/vi/" + bbUid + "/plugins/" + vendorId + "-" + handle + "/config");
		config.mkdirs();
		return config;
	}
}
