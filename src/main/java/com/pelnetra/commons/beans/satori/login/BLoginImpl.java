/*
 * Checks a login and password against the account_usr table and returns that account's row as a
 * BLoginInfo. login looks up the row through the data source given to setDataSource. It
 * Base64-decodes the stored password and compares it with the entered one, throwing
 * BLoginException when no row exists or the passwords differ. An SQLException is logged, the
 * connection is passed to CommonOperations.rollbackConnection, and the error is rethrown as
 * BLoginException. The statement and connection are handed to CommonOperations for closing on
 * every exit path.
 */
package com.pelnetra.commons.beans.satori.login;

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

/**
 * Concrete implementation of {@link IBLogin}
 * 
 * 
 */
public class BLoginImpl implements IBLogin {

  private static Logger log = Logger.getLogger(BLoginImpl.class);

  /**
   * Must be set before login is called, because login calls getConnection on it without a null
   * check and a null value gives a NullPointerException.
   */
  private BasicDataSource dataSource = null;

  public BasicDataSource getDataSource() {
    return dataSource;
  }

  public void setDataSource(BasicDataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Joins each account with its account type by account_type_id and selects the row whose login
   * matches. The order of the ten columns fixes the indexes 1 to 10 that login reads.
   */
  private static final String LOGIN_STMT_SATORI = new StringBuffer().append(
      "select u.id, u.login, u.password, u.account_type_id, u.ip_address, ").append(
      "u.unique_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ").append(
      "from account_usr u, account_type t where u.account_type_id = t.id and u.login = ?")
      .toString();

  /**
   * Tries to log in a user with specified login and password
   */

  public BLoginInfo login(String login, String password) throws BLoginException {

    // startup
    long methodId = Calendar.getInstance().getTimeInMillis();

    // The password is written to the log only as the fixed mask "****". methodId is the call's
    // start time in milliseconds, so two calls in the same millisecond share a tag in the log.
    String logString = new StringBuffer().append("login called,  ").append("login = ")
        .append(login).append("password = ").append("****").append(", LOGIN_STMT = ").append(
            LOGIN_STMT_SATORI).append(", methodId =").append(methodId).toString();

    log.debug(logString);

    // do the job

    // declare jdbc related stuff
    Connection conn = null;
    PreparedStatement pstmt = null;

    log.debug(new StringBuffer().append("encodedPassword = ").append("****").append(
        ", methodId = ").append(methodId).toString());

    try {
      // init connection to subd
      log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ")
          .append(methodId).toString());
      conn = dataSource.getConnection();
      log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(
          methodId).toString());

      // execute select
      pstmt = conn.prepareStatement(LOGIN_STMT_SATORI);
      // The login is bound as a parameter, not concatenated into the SQL.
      pstmt.setString(1, login);

      ResultSet rs = pstmt.executeQuery();
      BLoginInfo result = new BLoginInfo();

      // check account data
      // if such account found
      if (rs.next()) {
        // A null password throws NullPointerException at the comparison below instead of
        // BLoginException. The stored value is decoded from Base64 before the comparison, so the
        // plain entered text is compared with the decoded text.
        log.debug(new StringBuffer().append("have found account, checking password").append(
            ", methodId = ").append(methodId).toString());

        // decode password to compare with entered one
        if (!password.equals(new String(Base64.decodeBase64(rs.getString(3).getBytes())))) {
          // if wrong password entered
          log.debug(new StringBuffer().append("password is incorrect").append(", methodId = ")
              .append(methodId).toString());
          // This BLoginException is not an SQLException, so the catch block passes it through
          // untouched. The finally block still closes the statement and connection.
          throw new BLoginException("login.error", new StringBuffer("login.error").append(
              ".wrong-password.message").toString(), "Wrong password");
        }

        log.debug(new StringBuffer().append("password correct").append(", methodId = ").append(
            methodId).toString());

        // fill out .BLoginInfo
        result.setId(rs.getLong(1));
        result.setLogin(rs.getString(2));
        // The result holds the stored Base64 column as read, not the password the caller entered.
        result.setPassword(rs.getString(3));
        result.setAccountTypeId(rs.getLong(4));
        result.setIpAddress(rs.getString(5));
        result.setUniqueIdentifier(rs.getString(6));

        // sys_date must be non-null, because getTime() is called on it directly.
        result.setSysDate(new Date(rs.getTimestamp(7).getTime()));
        // null for an account that has not logged in yet
        result.setLastLoginDate(rs.getTimestamp(8) == null ? null : new Date(rs.getTimestamp(8).getTime()));

        // The blocked flag is only copied into the result; login does not act on its value.
        result.setIsBlocked(rs.getLong(9));
        result.setAccountTypeName(rs.getString(10));
        // if login row not found
      } else {
        log.debug(new StringBuffer().append("No such login").append(", methodId = ").append(
            methodId).toString());
        // No account has this login, which is reported with message key
        // "login.error.no-such-login-found.message".
        throw new BLoginException("login.error", new StringBuffer("login.error").append(
            ".no-such-login-found.message").toString(), "No such login");
      }

      // always return something not empty
      log.debug(new StringBuffer().append("returning result").append(", methodId = ").append(
          methodId).toString());

      return result;

    } catch (SQLException e) {
      log.error(new StringBuffer().append("Could not login").append(", methodId = ").append(
          methodId).toString(), e);
      CommonOperations.rollbackConnection(conn);

      // The message key ends with the vendor error code. For example, a code of 0 gives
      // "create-account.error-createAccount-0".
      throw new BLoginException("create-account.error", new StringBuffer().append(
          "create-account.error").append("-createAccount-").append(e.getErrorCode()).toString(),
          e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }
};
