/*
 * Keeps a mapping from external assignment ids to gradebook line item ids in the IXRIDOR_LINEITEMS
 * table, using Blackboard's default connection. Lookups return null when no row matches or
 * anything fails. The insert method creates the table on first use. Every method swallows its
 * errors and releases the connection in finally.
 */
package com.ixridor;

import blackboard.data.gradebook.Lineitem;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class AssignmentIdManager {

	/**
	 * Builds the Id from the first matching row's stored string, using the line item data type;
	 * null means either no mapping or a failure.
	 */
	public static Id getLineItemIdForAssignmentId(String assignmentId) {
		Id id = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = "";
		try {
			conn = ConnectionManager.getDefaultConnection();
			query = "SELECT lineitem_id FROM IXRIDOR_LINEITEMS WHERE assignment_id = ?";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, assignmentId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = Id.generateId(Lineitem.LINEITEM_DATA_TYPE, rs.getString("lineitem_id"));
			}
		}
		catch(Throwable t) {
			// The finally block still runs before this return, so the statement and connection are
			// released.
			return id;
		}
		finally {			
			try {
				// rs is null when the failure came earlier; the resulting exception is caught and
				// ignored.
				rs.close();
			}
			catch(Throwable t) {
				//ignore
			}
			
			try {
				stmt.close();
			}
			catch(Throwable t) {
				//ignore
			}
			
			if (null != conn) {
				ConnectionManager.releaseDefaultConnection(conn);
			}
		}
		
		return id;
	}
	
	public static void addLineitemIdForAssignmentId(String assignmentId, Id lineitemId){
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement insertStmt = null;
		try {
			conn = ConnectionManager.getDefaultConnection();
			stmt = conn.createStatement();
			// Runs on every insert; once the table exists this fails, prints a message, and the
			// insert continues.
			String query = "CREATE TABLE IXRIDOR_LINEITEMS (lineitem_id varchar(64), assignment_id varchar(64))";
			try {
				//table may already exist
				stmt.executeUpdate(query);
			}
			catch(Exception e) {
				System.out.println("create IxriDor Assignments Table failed " + e.getMessage());
			}
			// The table has no key, so each call adds a row, and a lookup uses whichever matching
			// row comes back first.
			query = "INSERT INTO IXRIDOR_LINEITEMS (lineitem_id, assignment_id) VALUES (?,?)";
			insertStmt = conn.prepareStatement(query);
			// Stored in external string form, the same form getLineItemIdForAssignmentId hands to
			// Id.generateId.
			insertStmt.setString(1, lineitemId.toExternalString());
			insertStmt.setString(2, assignmentId);
			insertStmt.executeUpdate();
		}
		catch(Throwable t) {
			//ignore
		}
		finally		{			
			try {
				insertStmt.close();
			}
			catch(Throwable t) {
				//ignore
			}
			
			try {
				stmt.close();
			}
			catch(Throwable t) {
				//ignore
			}
			
			if (null != conn) {
				ConnectionManager.releaseDefaultConnection(conn);
			}
		}
	}
	
	public static void deleteByAssignmentId(String assignmentId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = ConnectionManager.getDefaultConnection();
			// Removes every row for the assignment; failures are silent.
			String query = "DELETE FROM IXRIDOR_LINEITEMS WHERE assignment_id = ?";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, assignmentId);
			stmt.executeUpdate();
		}
		catch(Throwable t) {
			//ignore
		}
		finally		{			
			try {
				stmt.close();
			}
			catch(Throwable t) {
				//ignore
			}
			
			if (null != conn) {
				ConnectionManager.releaseDefaultConnection(conn);
			}
		}
	}
}
