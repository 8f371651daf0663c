/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist;

public class KeyNotFoundException extends PersistenceException {
	public KeyNotFoundException(String message) {
		super(message);
	}
}
