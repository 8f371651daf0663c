/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.portal.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named string values. */
public class ExtraInfo {
	private final Map<String, String> _values = new LinkedHashMap<String, String>();

	public String getValue(String key) {
		return _values.get(key);
	}

	public void setValue(String key, String value) {
		_values.put(key, value);
	}

	public void clearAll() {
		_values.clear();
	}

	public Map<String, String> getValues() {
		return _values;
	}
}
