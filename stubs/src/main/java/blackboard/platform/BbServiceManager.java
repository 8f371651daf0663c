/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform;

import blackboard.platform.config.ConfigurationService;

public class BbServiceManager {

	public static Object lookupService(Class<?> service) {
		if (service == ConfigurationService.class) {
			return new ConfigurationService();
		}
		throw new IllegalArgumentException("No stand-in for service " + service.getName());
	}
}
