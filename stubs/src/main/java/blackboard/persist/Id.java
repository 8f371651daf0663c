/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist;

import java.util.Objects;

/** An id in its external form "_<pk1>_1". */
public class Id {
	private final DataType _type;
	private final String _external;

	private Id(DataType type, String external) {
		_type = type;
		_external = external;
	}

	public static Id generateId(DataType type, String external) throws PersistenceException {
		if (external == null || !external.matches("_\\d+_1")) {
			throw new PersistenceException("Invalid id: " + external);
		}
		return new Id(type, external);
	}

	public String toExternalString() {
		return _external;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Id && ((Id) o)._external.equals(_external) && Objects.equals(((Id) o)._type, _type);
	}

	@Override
	public int hashCode() {
		return _external.hashCode();
	}

	@Override
	public String toString() {
		return _external;
	}
}
