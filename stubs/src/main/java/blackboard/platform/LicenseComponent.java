/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform;

public enum LicenseComponent {
	ENTERPRISE_COMMUNITY
}
