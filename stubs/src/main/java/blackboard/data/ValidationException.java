/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.data;

public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
