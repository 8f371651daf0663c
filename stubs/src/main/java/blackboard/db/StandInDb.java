/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.db;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Shared JDBC plumbing of the stand-in's loaders and persisters; an Id parameter binds as its pk1. */
public class StandInDb {

	public interface Row<T> {
		T map(ResultSet rs) throws SQLException, PersistenceException;
	}

	public static <T> List<T> list(String sql, Row<T> row, Object... params) throws PersistenceException {
		Connection c = null;
		try {
			c = ConnectionManager.getDefaultConnection();
			try (PreparedStatement st = prepare(c, sql, params); ResultSet rs = st.executeQuery()) {
				List<T> result = new ArrayList<T>();
				while (rs.next()) {
					result.add(row.map(rs));
				}
				return result;
			}
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} finally {
			release(c);
		}
	}

	public static <T> T one(String sql, Row<T> row, Object... params) throws PersistenceException {
		List<T> result = list(sql, row, params);
		if (result.isEmpty()) {
			throw new KeyNotFoundException("No row for " + sql + " " + java.util.Arrays.toString(params));
		}
		return result.get(0);
	}

	/** Runs an INSERT or UPDATE; returns the generated pk1 of an insert, else 0. */
	public static int update(String sql, Object... params) throws PersistenceException {
		Connection c = null;
		try {
			c = ConnectionManager.getDefaultConnection();
			try (PreparedStatement st = prepare(c, sql, params)) {
				st.executeUpdate();
				try (ResultSet keys = st.getGeneratedKeys()) {
					return keys.next() ? keys.getInt(1) : 0;
				}
			}
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} finally {
			release(c);
		}
	}

	public static Id id(DataType type, int pk1) throws PersistenceException {
		return Id.generateId(type, "_" + pk1 + "_1");
	}

	public static int pk1(Id id) {
		String s = id.toExternalString();
		return Integer.parseInt(s.substring(1, s.lastIndexOf('_')));
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
		PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			st.setObject(i + 1, params[i] instanceof Id ? pk1((Id) params[i]) : params[i]);
		}
		return st;
	}

	private static void release(Connection c) {
		if (c != null) {
			ConnectionManager.releaseDefaultConnection(c);
		}
	}
}
