/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.plugin;

import blackboard.platform.config.ConfigurationService;

public class PlugInManagerFactory {
	private static final PlugInManagerFactory INSTANCE = new PlugInManagerFactory();

	public static PlugInManagerFactory getInstance() {
		return INSTANCE;
	}

	/** The platform version, bbconfig.version in config/bb-config.properties. */
	public String getPlatformVersion() {
		return new ConfigurationService().getBbProperty("bbconfig.version");
	}
}
