/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform;

/** The stand-in host holds no licences: every query answers false. */
public class LicenseManagerFactory {
	private static final LicenseManagerFactory INSTANCE = new LicenseManagerFactory();

	public static LicenseManagerFactory getInstance() {
		return INSTANCE;
	}

	public boolean isLicensed(LicenseComponent component) {
		return false;
	}
}
