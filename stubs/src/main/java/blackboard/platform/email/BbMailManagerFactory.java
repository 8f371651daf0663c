/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.email;

public class BbMailManagerFactory {
	private static final BbMailManagerFactory INSTANCE = new BbMailManagerFactory();

	public static BbMailManagerFactory getInstance() {
		return INSTANCE;
	}

	public BbMail createMessage() {
		return new BbMail();
	}
}
