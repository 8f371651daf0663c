/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist;

public class DataType {
	private final Class<?> _type;

	public DataType(Class<?> type) {
		_type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataType && ((DataType) o)._type == _type;
	}

	@Override
	public int hashCode() {
		return _type.hashCode();
	}
}
