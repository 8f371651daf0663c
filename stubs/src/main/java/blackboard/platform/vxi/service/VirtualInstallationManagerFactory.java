/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.vxi.service;

public class VirtualInstallationManagerFactory {
	private static final VirtualInstallationManagerFactory INSTANCE = new VirtualInstallationManagerFactory();

	public static VirtualInstallationManagerFactory getInstance() {
		return INSTANCE;
	}

	public VirtualInstallation getDefaultVirtualInstallation() {
		return new VirtualInstallation();
	}

	/** The stand-in host has one installation, with the usual default BbUid. */
	public static class VirtualInstallation {
		public String getBbUid() {
			return "bb_bb60";
		}
	}
}
