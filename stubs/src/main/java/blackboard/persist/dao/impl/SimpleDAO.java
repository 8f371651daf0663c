/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.persist.dao.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.db.StandInDb;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a class to its table by its annotations: the pk1 column gives the object's Id, and an Id
 * field is stored as the pk1 of the object it refers to.
 */
public class SimpleDAO<T extends AbstractIdentifiable> {
	private final Support _support;

	public SimpleDAO(Class<T> type, String mappingName) {
		_support = new Support(type);
	}

	protected Support getDAOSupport() {
		return _support;
	}

	public class Support {
		private final Class<T> _type;

		Support(Class<T> type) {
			_type = type;
		}

		public Class<T> getMap() {
			return _type;
		}

		public T load(SimpleSelectQuery query) throws PersistenceException {
			return StandInDb.one(query.getSql(), this::map, query.getParams());
		}

		public List<T> loadList(SimpleSelectQuery query) {
			try {
				return StandInDb.list(query.getSql(), this::map, query.getParams());
			} catch (PersistenceException e) {
				e.printStackTrace();
				return new ArrayList<T>();
			}
		}

		private T map(ResultSet rs) throws PersistenceException {
			try {
				T o = _type.getDeclaredConstructor().newInstance();
				o.setId(StandInDb.id(new DataType(_type), rs.getInt("pk1")));
				for (Field f : _type.getDeclaredFields()) {
					Column c = f.getAnnotation(Column.class);
					if (c == null) {
						continue;
					}
					f.setAccessible(true);
					if (f.getType() == Id.class) {
						int pk1 = rs.getInt(c.value());
						f.set(o, rs.wasNull() ? null : StandInDb.id(new DataType(f.getAnnotation(RefersTo.class).value()), pk1));
					} else {
						f.set(o, rs.getObject(c.value(), f.getType()));
					}
				}
				return o;
			} catch (PersistenceException e) {
				throw e;
			} catch (Exception e) {
				throw new PersistenceException(e);
			}
		}
	}
}
