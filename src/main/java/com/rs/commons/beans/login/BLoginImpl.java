/*
 * Authenticates accounts against account_usr joined with account_type and copies the matching row
 * into a BLoginInfo. Both login and loginSatori find the account by login name, decode the stored
 * Base64 password and compare it with the one given. They differ only in the columns they select
 * and therefore in the fields they fill. checkAuthorization reloads an account by numeric id
 * without checking any password. Each method borrows a connection from the injected data source
 * and closes the statement and connection in finally. SQLException is turned into BLoginException,
 * while lookup and password failures are thrown as BLoginException from inside the try.
 */
package com.rs.commons.beans.login;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BLoginImpl implements IBLogin {

	private static Logger log = Logger.getLogger(BLoginImpl.class);

	private BasicDataSource dataSource = null;

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The column order fixes the indexes read below: 1 id, 2 login, 3 password, 4 account type id,
	 * 5 and 6 first and last name, 7 ip address, 8 phone identifier, 9 sys_date, 10 last_login, 11
	 * is_blocked, 12 type name.
	 */
	private static final String LOGIN_STMT = new StringBuffer()
			.append("select u.id, u.login, u.password, u.account_type_id, u.fname, u.lname, u.ip_address, ")
			.append("u.phone_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
			.append("from account_usr u, account_type t where u.account_type_id = t.id and u.login = ?")
			.toString();

	public BLoginInfo login(String login, String password)
			throws BLoginException {
		// Current time in milliseconds, used only to tag this call's log lines so they can be
		// grouped. Two calls started in the same millisecond share a tag.
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("login called,  ")
				.append("login = ").append(login).append("password = ")
				.append("***").append(", LOGIN_STMT = ").append(LOGIN_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		log.debug(new StringBuffer().append("encodedPassword = ").append("***")
				.append(", methodId = ").append(methodId).toString());
		try {
			log.debug(new StringBuffer().append("trying to get connection")
					.append(", methodId = ").append(methodId).toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection")
					.append(", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(LOGIN_STMT);
			pstmt.setString(1, login);
			ResultSet rs = pstmt.executeQuery();
			BLoginInfo result = new BLoginInfo();
			// Only the first row is read. If several accounts shared one login, only the first one
			// returned is checked.
			if (!rs.next()) {
				log.debug(new StringBuffer().append("No such login")
						.append(", methodId = ").append(methodId).toString());
				// This is not an SQLException, so it passes the catch below unchanged, and finally
				// still closes the statement and connection.
				throw new BLoginException("login.error", new StringBuffer(
						"login.error").append(".no-such-login-found.message")
						.toString(), "No such login");
			} else {
				log.debug(new StringBuffer()
						.append("have found account, checking password")
						.append(", methodId = ").append(methodId).toString());
				// The stored value is Base64-decoded, turned into a String with the platform
				// default charset, and compared exactly, so the match is case-sensitive. For
				// example, a stored "c2VjcmV0" matches only "secret". A null password argument
				// raises NullPointerException, not BLoginException.
				if (!password.equals(new String(Base64.decodeBase64(rs
						.getString(3).getBytes())))) {
					log.debug(new StringBuffer().append("password is incorrect")
							.append(", methodId = ").append(methodId).toString());
					throw new BLoginException("login.error",
							new StringBuffer("login.error").append(
									".wrong-password.message").toString(),
							"Wrong password");
				}
				log.debug(new StringBuffer().append("password correct")
						.append(", methodId = ").append(methodId).toString());
				result.setId(rs.getLong(1));
				result.setLogin(rs.getString(2));
				// The result keeps the password in its stored Base64 form, not the decoded text.
				result.setPassword(rs.getString(3));
				result.setAccountTypeId(rs.getLong(4));
				result.setFname(rs.getString(5));
				result.setLname(rs.getString(6));
				result.setIpAddress(rs.getString(7));
				result.setPhoneIdentifier(rs.getString(8));
				// null for an account that has not logged in yet
				result.setLastLoginDate(rs.getTimestamp(10) == null ? null
						: new Date(rs.getTimestamp(10).getTime()));
				// The blocked flag is only copied into the result. A blocked account still logs in
				// successfully here, with the flag set.
				result.setIsBlocked(rs.getLong(11));
				result.setAccountTypeName(rs.getString(12));
			}
			log.debug(new StringBuffer().append("returning result").append(
					", methodId = ").append(methodId).toString());
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not login").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			// SQL failures during login are reported with the create-account error code and the
			// key "create-account.error.create-account".
			throw new BLoginException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							".create-account").toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Selects ten columns and no names. The indexes are 1 id, 2 login, 3 password, 4 type id, 5
	 * ip_address, 6 unique_identifier, 7 sys_date, 8 last_login, 9 is_blocked, 10 type name.
	 */
	private static final String LOGIN_STMT_SATORI = new StringBuffer()
	.append("select u.id, u.login, u.password, u.account_type_id, u.ip_address, ")
	.append("u.unique_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
	.append("from account_usr u, account_type t where u.account_type_id = t.id and u.login = ?")
	.toString();
	
	/**
	 * Same lookup and password check as login. It fills sysDate as well, and it leaves the first
	 * and last name unset.
	 */
	public BLoginInfo loginSatori(String login, String password) throws BLoginException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("login called,  ")
				.append("login = ").append(login).append("password = ")
				.append("***").append(", LOGIN_STMT = ").append(LOGIN_STMT_SATORI)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		log.debug(new StringBuffer().append("encodedPassword = ").append("***")
				.append(", methodId = ").append(methodId).toString());
		try {
			log.debug(new StringBuffer().append("trying to get connection")
					.append(", methodId = ").append(methodId).toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection")
					.append(", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(LOGIN_STMT_SATORI);
			pstmt.setString(1, login);
			ResultSet rs = pstmt.executeQuery();
			BLoginInfo result = new BLoginInfo();
			if (!rs.next()) {
				log.debug(new StringBuffer().append("No such login")
						.append(", methodId = ").append(methodId).toString());
				throw new BLoginException("login.error", new StringBuffer(
						"login.error").append(".no-such-login-found.message")
						.toString(), "No such login");
			} else {
				log.debug(new StringBuffer()
						.append("have found account, checking password")
						.append(", methodId = ").append(methodId).toString());
				if (!password.equals(new String(Base64.decodeBase64(rs
						.getString(3).getBytes())))) {
					log.debug(new StringBuffer().append("password is incorrect")
							.append(", methodId = ").append(methodId).toString());
					throw new BLoginException("login.error",
							new StringBuffer("login.error").append(
									".wrong-password.message").toString(),
							"Wrong password");
				}
				log.debug(new StringBuffer().append("password correct")
						.append(", methodId = ").append(methodId).toString());
				result.setId(rs.getLong(1));
				result.setLogin(rs.getString(2));
				result.setPassword(rs.getString(3));
				result.setAccountTypeId(rs.getLong(4));
				result.setIpAddress(rs.getString(5));
				// unique_identifier is stored in the result's phoneIdentifier field.
				result.setPhoneIdentifier(rs.getString(6));
				// Requires sys_date to be non-null, because getTime is called without a check. The
				// last_login value on the next line may be null.
				result.setSysDate(new Date(rs.getTimestamp(7).getTime()));
				result.setLastLoginDate(rs.getTimestamp(8) == null ? null : new Date(rs.getTimestamp(8).getTime()));
				result.setIsBlocked(rs.getLong(9));
				result.setAccountTypeName(rs.getString(10));
			}
			log.debug(new StringBuffer().append("returning result").append(
					", methodId = ").append(methodId).toString());
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not login").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			// The key joins the code, "-createAccount-" and the vendor error code. For example,
			// error 17002 gives "create-account.error-createAccount-17002".
			throw new BLoginException(
					"create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-createAccount-")
							.append(e.getErrorCode()).toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Same twelve-column layout as LOGIN_STMT, but the account is matched by id instead of by
	 * login name.
	 */
	private static final String CHECK_AUTHORIZATION_STMT = new StringBuffer()
			.append("select u.id, u.login, u.password, u.account_type_id, u.fname, u.lname, u.ip_address, ")
			.append("u.phone_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
			.append("from account_usr u, account_type t where u.account_type_id = t.id and u.id = ?")
			.toString();

	/**
	 * Reloads an account by id with no password check and fills the same fields as login. An
	 * unknown id raises the same no-such-login error as an unknown login name.
	 */
	public BLoginInfo checkAuthorization(long id) throws BLoginException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(CHECK_AUTHORIZATION_STMT);
			pstmt.setLong(1, id);
			ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				throw new BLoginException("login.error", new StringBuffer(
						"login.error").append(".no-such-login-found.message")
						.toString(), "No such login");
			}
			BLoginInfo result = new BLoginInfo();
			result.setId(rs.getLong(1));
			result.setLogin(rs.getString(2));
			result.setPassword(rs.getString(3));
			result.setAccountTypeId(rs.getLong(4));
			result.setFname(rs.getString(5));
			result.setLname(rs.getString(6));
			result.setIpAddress(rs.getString(7));
			result.setPhoneIdentifier(rs.getString(8));
			// A null last_login stays null rather than failing.
			result.setLastLoginDate(rs.getTimestamp(10) == null ? null : new Date(rs.getTimestamp(10).getTime()));
			result.setIsBlocked(rs.getLong(11));
			result.setAccountTypeName(rs.getString(12));
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// SQL failures reuse the create-account code and key, as login does.
			throw new BLoginException("create-account.error",
					new StringBuffer().append("create-account.error").append(
							".create-account").toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
}
