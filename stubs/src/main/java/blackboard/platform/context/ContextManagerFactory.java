/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.context;

public class ContextManagerFactory {
	private static final ContextManager INSTANCE = new ContextManager();

	public static ContextManager getInstance() {
		return INSTANCE;
	}
}
