/*
 * Implements IBDict over JDBC. Each public method borrows a connection from the injected
 * BasicDataSource and runs one prepared statement, then either maps rows into BDictInfo (with a
 * nested BLoginInfo for accounts) or writes and commits. All methods share one shape: an
 * SQLException leads to a rollback call and a BDictException, and finally closes the statement and
 * connection. Passwords are Base64-encoded by changePassword and decoded by getUsers(long). The
 * three dictionary-item methods delegate to executeDictItem.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.pelnetra.commons.beans.satori.login.BLoginInfo;
import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BDictImpl implements IBDict {

	private static Logger log = Logger.getLogger(BDictImpl.class);
	/**
	 * Set this through setDataSource before any other call, since every method starts with
	 * dataSource.getConnection() and would throw NullPointerException on the initial null.
	 */
	private BasicDataSource dataSource = null;

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}
	/**
	 * The join is an inner join in the where clause, so an account whose account_type_id has no
	 * account_type row is left out. Columns are read by position below, so reordering them breaks
	 * the mapping.
	 */
	private static final String GET_USERS = new StringBuffer()
			.append("select u.id, u.login, u.password, u.account_type_id, u.ip_address, ")
			.append("u.unique_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
			.append("from account_usr u, account_type t where u.account_type_id = t.id ")
						.toString();
	/**
	 * Builds one BDictInfo per joined row in whatever order the database returns, since there is
	 * no order by. No rows give an empty list, not null.
	 */
	public List<BDictInfo> getUsers() throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_USERS);
			ResultSet rs = pstmt.executeQuery();
			List<BDictInfo> resultList = new ArrayList<BDictInfo>();
			while(rs.next()){
				BDictInfo result = new BDictInfo();
				BLoginInfo loginInfo = new BLoginInfo();
				// Column 1 becomes the outer BDictInfo id and the account fields go into a fresh
				// BLoginInfo. The password is copied as stored, without the Base64 decoding that
				// getUsers(long) applies.
				result.setId(rs.getLong(1));
				loginInfo.setLogin(rs.getString(2));
				loginInfo.setPassword(rs.getString(3));
				loginInfo.setAccountTypeId(rs.getLong(4));
				loginInfo.setIpAddress(rs.getString(5));
				loginInfo.setUniqueIdentifier(rs.getString(6));
				loginInfo.setSysDate(new Date(rs.getTimestamp(7).getTime()));
				loginInfo.setIsBlocked(rs.getLong(9));
				loginInfo.setAccountTypeName(rs.getString(10));
				result.setLoginInfo(loginInfo);
				resultList.add(result);
			}
			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// The message key joins a fixed prefix, a method tag and the driver's vendor code; for
			// example, vendor code 1062 gives create-account.error-getItemList-1062. Only the code
			// and the SQLException message are carried; the exception itself is not attached as
			// cause.
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			// Runs after the return as well as after the throw, closing the statement before the
			// connection that made it.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	private static final String GET_USER_BY_TYPE = new StringBuffer()
			.append("select u.id, u.login, u.password, u.account_type_id, u.ip_address, ")
			.append("u.unique_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
			.append("from account_usr u, account_type t where u.account_type_id = t.id and u.account_type_id = ?")
						.toString();
	/**
	 * Maps only the first matching row. With two accounts of type 3, whichever row the database
	 * returns first wins. With no match the result is an empty BDictInfo whose login info is never
	 * set.
	 */
	public BDictInfo getUsers(long userType) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_USER_BY_TYPE);
			pstmt.setLong(1, userType);
			ResultSet rs = pstmt.executeQuery();
			BDictInfo result = new BDictInfo();
			if(rs.next()){
				byte[] decodedBytes = Base64.decodeBase64("c21hbmFnZXI=".getBytes()); 
				System.out.println("decodedBytes " + new String(decodedBytes));
				BLoginInfo loginInfo = new BLoginInfo();
				result.setId(rs.getLong(1));
				loginInfo.setId(rs.getLong(1));
				loginInfo.setLogin(rs.getString(2));
				// passwords are stored Base64-encoded
				loginInfo.setPassword(new String(Base64.decodeBase64(rs.getString(3).getBytes())));
				loginInfo.setAccountTypeId(rs.getLong(4));
				loginInfo.setIpAddress(rs.getString(5));
				loginInfo.setUniqueIdentifier(rs.getString(6));
				loginInfo.setSysDate(new Date(rs.getTimestamp(7).getTime()));
				// null for an account that has not logged in yet
				loginInfo.setLastLoginDate(rs.getTimestamp(8) == null ? null : new Date(rs.getTimestamp(8).getTime()));
				loginInfo.setIsBlocked(rs.getLong(9));
				loginInfo.setAccountTypeName(rs.getString(10));
				result.setLoginInfo(loginInfo);
			}
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	private static final String CHANGE_PSWD_LOGIN = new StringBuffer()
	.append("update account_usr set login = ?, password = ? where id = ?")
			.toString();
	/**
	 * Rewrites login and password together for one account id. An id matching no row updates
	 * nothing and raises no error, since the update count is ignored.
	 */
	public void changePassword(String login, String password, long userId)
			throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(CHANGE_PSWD_LOGIN);
			pstmt.setString(1, login);
			// Encodes the platform-default bytes as Base64 to match the decode in getUsers(long);
			// for example, "abc" is stored as YWJj.
			pstmt.setString(2, new String(Base64.encodeBase64(password.getBytes())));
			pstmt.setLong(3, userId);
			pstmt.executeUpdate();
			// This commit call is reached only after the update succeeds; an SQLException skips it
			// and goes to the rollback call instead.
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	private static final String ADD_LANG = new StringBuffer()
	.append("insert into language (name, code) values (?, ?)")
			.toString();
	/**
	 * Inserts only name and code; the id is left for the database to fill.
	 */
	public void addLang(String langName, String code) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_LANG);
			pstmt.setString(1, langName);
			pstmt.setString(2, code);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	private static final String EDIT_LANG = new StringBuffer()
	.append("update language set name = ?, code = ? where id = ?")
			.toString();
	public void editLang(long id, String langName, String code)
			throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_LANG);
			pstmt.setString(1, langName);
			pstmt.setString(2, code);
			pstmt.setLong(3, id);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * dictItem names the dictionary table: a table of (id, name) rows.
	 */
	public void addDictItem(long id, String name, String dictItem)
			throws BDictException {
		// The table name goes into the SQL text because JDBC placeholders bind values, not
		// identifiers; id and name follow placeholder order.
		executeDictItem("insert into " + dictItem + " (id, name) values (?, ?)", id, name);
	}

	public void deleteDictItem(long id, String dictItem) throws BDictException {
		executeDictItem("delete from " + dictItem + " where id = ?", id);
	}

	public void editDictItem(long id, String name, String dictItem)
			throws BDictException {
		// Name comes before id because the set clause precedes the where clause; swapping them
		// would bind the id to name.
		executeDictItem("update " + dictItem + " set name = ? where id = ?", name, id);
	}

	/**
	 * Binds each vararg with setObject at position i + 1, because JDBC indexes start at 1, then
	 * runs one update and commits. Long arguments arrive autoboxed as Long. The message key uses
	 * the -dictItem- tag instead of -getItemList-.
	 */
	private void executeDictItem(String statement, Object... values)
			throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(statement);
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-dictItem-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	private static final String GET_LANG = new StringBuffer()
	.append("select id, name, code from language where id = ?")
			.toString();
	/**
	 * An unknown id returns an empty BDictInfo rather than null or an exception, so callers should
	 * check its fields.
	 */
	public BDictInfo getLangDict(long id) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LANG);
			pstmt.setLong(1, id);
			ResultSet rs = pstmt.executeQuery();
			BDictInfo result = new BDictInfo();
			if(rs.next()){
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				result.setCode(rs.getString(3));
			}
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String DELTET_LANG = new StringBuffer()
	.append("delete from language where id = ?")
			.toString();
	/**
	 * Deleting an id that does not exist affects zero rows and still returns normally.
	 */
	public void deleteLang(long id) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(DELTET_LANG);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException(
					"create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

}
