/*
 * Maintains two name-only lookup tables, report_status and instances, through a pooled data source
 * set with setDataSource. Each of the six methods follows one pattern: borrow a connection, run
 * one parameterized insert, update or delete, commit through CommonOperations, and on SQLException
 * roll back and rethrow it as BDictException. The finally block hands the statement and connection
 * to CommonOperations for closing on success and failure alike. No state is kept between calls
 * except the data source, so calls do not depend on each other's order.
 */
package com.pelnetra.commons.beans.vio.dict;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BDictImpl implements IBDict {

	private static Logger log = Logger.getLogger(BDictImpl.class);

	/**
	 * Must be set with setDataSource before any operation runs. Each method borrows its own
	 * connection from this source for the length of one call.
	 */
	private BasicDataSource dataSource = null;

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	private static final String DELETE_STATUS = new StringBuffer()
			.append("delete from report_status where id = ?").toString();

	/**
	 * Deletes the status row with the given id. The update count is not checked, so an id with no
	 * matching row deletes nothing and raises no error.
	 */
	public void deleteStatus(long statusId) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_STATUS);
			pstmt.setLong(1, statusId);
			pstmt.executeUpdate();
			// Commits explicitly before the connection is released, so the delete does not depend
			// on the pool's auto-commit setting.
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// The message key is the error code, then ".dict", then the vendor SQL error code,
			// with no separator before the number. For example, SQL error 1062 gives
			// "application.internal-subd-error.dict1062".
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			// The statement is closed before its connection. This runs after a commit and after a
			// rollback alike.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String ADD_STATUS = new StringBuffer()
			.append("insert into report_status(name) values(?)").toString();

	/**
	 * Inserts a status with only its name. The id column is left to the database, and no generated
	 * key is read back, so the caller does not learn the new id.
	 */
	public void addStatus(String statusName) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_STATUS);
			pstmt.setString(1, statusName);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String EDIT_STATUS = new StringBuffer()
			.append("update report_status set name = ? where id = ?")
			.toString();

	/**
	 * Renames the status with the given id. The SQL puts the name placeholder first, so the name
	 * binds to index 1 and the id to index 2.
	 */
	public void editStatus(long statusId, String statusName)
			throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_STATUS);
			pstmt.setString(1, statusName);
			pstmt.setLong(2, statusId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String DELETE_INSTANCE = new StringBuffer().append(
			"delete from instances where id = ?").toString();

	/**
	 * Deletes from the instances table, following the same pattern as deleteStatus.
	 */
	public void deleteInstance(long instanceId) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_INSTANCE);
			pstmt.setLong(1, instanceId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String ADD_INSTANCE = new StringBuffer().append(
			"insert into instances(name) values(?)").toString();

	/**
	 * Inserts an instance by name. The id is left to the database and is not returned.
	 */
	public void addInstance(String instanceName) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_INSTANCE);
			pstmt.setString(1, instanceName);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String EDIT_INSTANCE = new StringBuffer().append(
			"update instances set name = ? where id = ?").toString();

	/**
	 * Renames the instance with the given id. As in editStatus, the name binds to index 1 and the
	 * id to index 2.
	 */
	public void editInstance(long instanceId, String instanceName)
			throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_INSTANCE);
			pstmt.setString(1, instanceName);
			pstmt.setLong(2, instanceId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".dict")
							.append(e.getErrorCode()).toString(), e.getMessage());

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

}
