/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.impl;

import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A SELECT on the table of a mapped class; conditions name a mapped field, as the host's query does. */
public class SimpleSelectQuery {
	private final Class<?> _map;
	private final StringBuilder _where = new StringBuilder();
	private final List<Object> _params = new ArrayList<Object>();

	public SimpleSelectQuery(Class<?> map) {
		_map = map;
	}

	public void addWhere(String name, Object value) {
		_where.append(" AND ").append(column(name)).append(" = ?");
		_params.add(value);
	}

	public void addNotNullWhere(String name) {
		_where.append(" AND ").append(column(name)).append(" IS NOT NULL");
	}

	public String getSql() {
		return "SELECT * FROM " + _map.getAnnotation(Table.class).value() + " WHERE 1 = 1" + _where;
	}

	public Object[] getParams() {
		return _params.toArray();
	}

	private String column(String name) {
		for (Field f : _map.getDeclaredFields()) {
			Column c = f.getAnnotation(Column.class);
			if (c != null && f.getName().equals(name)) {
				return c.value();
			}
		}
		throw new IllegalArgumentException("Not mapped in " + _map.getName() + ": " + name);
	}
}
