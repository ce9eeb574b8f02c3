/*
 * Creates accounts with random credentials and reads item content for a language: items, each
 * item's 21-day notification schedule, each day's notifications and each notification's articles.
 * Every method borrows a connection from the data source given to setDataSource and hands it to
 * CommonOperations.closeConnection in finally. getItems calls getNotifications, which calls
 * getDayNotificationList, which calls getNotificationArticlesList. Each level opens its own
 * connection while its caller still holds one, so one getItems call can hold four pool connections
 * at once. getNewUserId and getItems write rows and call CommonOperations.commitConnection, and
 * SQL errors become BMobileException.
 */
package com.pelnetra.commons.beans.satori.mobile;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BMobileImpl implements IBMobile {

  private static Logger log = Logger.getLogger(BMobileImpl.class);

  private BasicDataSource dataSource = null;

  public BasicDataSource getDataSource() {
    return dataSource;
  }

  public void setDataSource(BasicDataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * The id column is not supplied here; the database assigns it, and GET_NEW_USER_ID_STMT reads it
   * back.
   */
  private static final String INSERT_ACCOUNT_USR_STMT = new StringBuffer().append(
      "insert into account_usr(").append("login, ").append("password, ").append(
          "account_type_id, ").append("unique_identifier) ").append("values(?, ?, ?, ?) ")
      .toString();

  // the id that this connection's last insert was given
  private static final String GET_NEW_USER_ID_STMT = "select last_insert_id()";

  /**
   * Inserts an account of the given type whose login, password source and unique identifier are
   * one random UUID. It returns the new id together with that UUID.
   */
  public BMobileItem getNewUserId(long userType) throws BMobileException {

    BMobileItem userItem = new BMobileItem();

    // Tags this call's log lines with its start time in milliseconds.
    long methodId = Calendar.getInstance().getTimeInMillis();

    String logString = new StringBuffer().append(
        "Insert new record to account_usr table function called. No parameters required.")
        .toString();

    log.debug(logString);

    Connection conn = null;
    PreparedStatement pstmt = null;
    // the login, password and identifier of the new account: a random value, not the time
    String uniqValue = UUID.randomUUID().toString();

    try {
      // init connection to subd
      log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ")
          .append(methodId).toString());
      conn = dataSource.getConnection();
      log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(
          methodId).toString());

      // execute insert statement
      pstmt = conn.prepareStatement(INSERT_ACCOUNT_USR_STMT);

      // set login
      pstmt.setString(1, uniqValue);

      // set password
      byte[] encodedPassword = Base64.encodeBase64(uniqValue.getBytes());
      // The password is stored as Base64 of the UUID. BLoginImpl.login decodes it, so logging in
      // with the UUID as both login and password succeeds.
      pstmt.setString(2, new String(encodedPassword));

      // set account type id
      pstmt.setLong(3, userType);

      // set unique identifier
      pstmt.setString(4, uniqValue);

      log.debug(new StringBuffer().append("trying to execute query").append(", methodId = ").append(
          methodId).toString());

      // The executeUpdate return value is not checked; a failure shows up only as an SQLException.
      pstmt.executeUpdate();

      log.debug(new StringBuffer().append("quesry executed successfully").append(", methodId = ")
          .append(methodId).toString());

      // commit happened data
      CommonOperations.commitConnection(conn);
      // This must run on the same connection as the insert, because last_insert_id() is tracked
      // per connection.
      pstmt = conn.prepareStatement(GET_NEW_USER_ID_STMT);
      ResultSet rs = pstmt.executeQuery();
      // If no row comes back, the returned item has neither the id nor the unique identifier set.
      if (rs.next()) {
        userItem.setId(rs.getLong(1));
        userItem.setUnique_identifier(uniqValue);
      }

      return userItem;

    } catch (SQLException e) {
      log.error(new StringBuffer().append("Could not insertFile").append(", methodId = ").append(
          methodId).toString(), e);
      CommonOperations.rollbackConnection(conn);
      // The message key looks like "application.internal-subd-error-insertNewUserRecord-<vendor
      // code>".
      throw new BMobileException("application.internal-subd-error", new StringBuffer().append(
          "application.internal-subd-error").append("-insertNewUserRecord-").append(
          e.getErrorCode()).toString(), e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }

  /**
   * Selects up to 5 items with status id 1 and type id 1, plus up to 5 with status id 1 and type
   * id 2, for one language code, so at most 10 rows. UNION drops duplicate rows. Without ORDER BY,
   * the query does not fix which 5 rows each half returns.
   */
  private static final String GET_ITEM_LIST = new StringBuffer().append("(select i.id, ").append(
      "i.lang_id, ").append("i.name item_name, ").append("i.pid, ").append(
      "i.item_status_id, ").append("ist.name status_name, ").append("i.item_type_id, ").append(
      "it.name type_name, ").append("l.name lang_name, ").append("l.code lang_code ").append(
      "from item i, item_status ist, item_type it, language l ").append(
      "where ist.id = i.item_status_id ").append("and l.id = i.lang_id ").append(
      "and it.id = i.item_type_id ").append("and i.item_status_id = 1 ").append(
      "and i.item_type_id = 1 ").append("and l.code = ? ").append("limit 5) ").append("union ")
      .append("(select i.id, ").append("i.lang_id, ").append("i.name item_name, ").append(
          "i.pid, ").append("i.item_status_id, ").append("ist.name status_name, ").append(
          "i.item_type_id, ").append("it.name type_name, ").append("l.name lang_name, ").append(
          "l.code lang_code ").append("from item i, item_status ist, item_type it, language l ")
      .append("where ist.id = i.item_status_id and it.id = i.item_type_id ").append(
          "and l.id = i.lang_id ").append("and i.item_status_id = 1 and i.item_type_id = 2 ")
      .append("and l.code = ? ").append("limit 5)").toString();

  /**
   * Returns the rows of GET_ITEM_LIST as BMobileItem objects in result-set order. An unknown
   * language code gives an empty list.
   */
  public List<BMobileItem> getItemList(long userId, String langCode) throws BMobileException {

    Connection conn = null; // db connection
    PreparedStatement pstmt = null; // db statement

    try {

      // init connection to subd
      conn = dataSource.getConnection();

      pstmt = conn.prepareStatement(GET_ITEM_LIST);

      ResultSet rs;
      // Both halves of the union have their own placeholder, so the same code is bound twice.
      pstmt.setString(1, langCode);
      pstmt.setString(2, langCode);

      rs = pstmt.executeQuery();

      List<BMobileItem> resultList = new ArrayList<BMobileItem>();
      while (rs.next()) {
        BMobileItem result = new BMobileItem();
        result.setId(rs.getLong(1));
        result.setLangId(rs.getLong(2));
        result.setItemName(rs.getString(3));
        result.setPid(rs.getLong(4));
        result.setItemStatusId(rs.getLong(5));
        result.setItemStatusName(rs.getString(6));
        result.setItemTypeId(rs.getLong(7));
        result.setItemTypeName(rs.getString(8));
        result.setLangName(rs.getString(9));
        result.setLangCode(rs.getString(10));
        resultList.add(result);
      }
      return resultList;

    }

    catch (SQLException e) {
      // The message key looks like "create-account.error-getItemList-<vendor code>".
      CommonOperations.rollbackConnection(conn);
      throw new BMobileException("create-account.error", new StringBuffer().append(
          "create-account.error").append("-getItemList-").append(e.getErrorCode()).toString(),
          e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }

  /**
   * Fetches one item by id, limited to the given language code. It returns no row when the item
   * has no match in that language.
   */
  private static final String GET_ITEMS = new StringBuffer().append(
      "select i.id, i.lang_id, i.name item_name, i.pid, ").append("i.item_status_id, ist.name status_name, ").append(
      "i.item_type_id, it.name type_name, ").append("l.name lang_name, l.code lang_code ").append(
      "from item i, item_status ist, item_type it, language l ").append(
      "where ist.id = i.item_status_id ").append("and l.id = i.lang_id and it.id = i.item_type_id ").append(
      "and i.id = ? and l.code = ? ").toString();

  /**
   * Records that the user received the item.
   */
  private static final String ADD_USER_ITEM = new StringBuffer().append(
      "insert into user_item(user_id, item_id) values(?, ?)").toString();

  /**
   * For each id in the comma-separated list, the method reads the item, inserts a user_item row
   * and attaches the notification schedule. For example, "3,7" yields up to two items in that
   * order. An id with no match for the language is skipped without an error. A commit is issued
   * only once, after the loop.
   */
  public List<BMobileItem> getItems(long userId, String langCode, String itemIdList)
      throws BMobileException {
    Connection conn = null; // db connection
    PreparedStatement pstmt = null; // db select statement
    PreparedStatement pstmt2 = null; // db insert statement

    // The ids must be plain digits separated by commas. "3, 7" or an empty string makes
    // Long.parseLong throw NumberFormatException, which the SQLException handler does not catch. A
    // null list throws NullPointerException before any connection is opened.
    String[] itemId = itemIdList.split(",");

    try {

      // init connection to subd
      conn = dataSource.getConnection();

      ResultSet rs;
      List<BMobileItem> resultList = new ArrayList<BMobileItem>();

      for (int i = 0; i < itemId.length; i++) {
        long id = Long.parseLong(itemId[i]);

        // A new select statement is prepared on each pass of the loop.
        pstmt = conn.prepareStatement(GET_ITEMS);

        pstmt.setLong(1, id);
        pstmt.setString(2, langCode);

        rs = pstmt.executeQuery();
        if (rs.next()) {
          BMobileItem result = new BMobileItem();
          result.setId(rs.getLong(1));
          result.setLangId(rs.getLong(2));
          result.setItemName(rs.getString(3));
          result.setPid(rs.getLong(4));
          result.setItemStatusId(rs.getLong(5));
          result.setItemStatusName(rs.getString(6));
          result.setItemTypeId(rs.getLong(7));
          result.setItemTypeName(rs.getString(8));
          result.setLangName(rs.getString(9));
          result.setLangCode(rs.getString(10));

          // insert user item
          pstmt2 = conn.prepareStatement(ADD_USER_ITEM);
          pstmt2.setLong(1, userId);
          // The item id is taken from the row just read, which equals the requested id.
          pstmt2.setLong(2, rs.getLong(1));
          pstmt2.executeUpdate();

          // get notifications
          result.setDayContent(getNotifications(rs.getLong(1), langCode));
          resultList.add(result);
        }
      }

      // The commit runs after all inserts, so an SQLException partway through reaches the rollback
      // before any commit from this method.
      CommonOperations.commitConnection(conn);

      return resultList;

    }

    catch (SQLException e) {
      // This uses the same message key prefix as getItemList:
      // "create-account.error-getItemList-<vendor code>".
      CommonOperations.rollbackConnection(conn);
      throw new BMobileException("create-account.error", new StringBuffer().append(
          "create-account.error").append("-getItemList-").append(e.getErrorCode()).toString(),
          e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }

  /**
   * Returns one row per day that has notifications for the item in the given language. The GROUP
   * BY collapses several notifications on the same day into one row.
   */
  private static final String GET_NOTIFICATIONS = new StringBuffer().append(
      "select n.day_id, d.name, n.lang_id ").append("from notification n, days d, language l ")
      .append("where n.day_id = d.id and n.lang_id = l.id ").append("and n.item_id = ? and l.code = ? group by n.day_id, n.lang_id")
      .toString();

  /**
   * The returned list always has 21 entries, one per day, with index = day number − 1. Days that
   * have notifications get a full entry built from the database. The other days keep a placeholder
   * with only a number and a name.
   */
  public List<BDayItem> getNotifications(long idItem, String langCode) throws BMobileException {
    Connection conn = null; // db connection
    PreparedStatement pstmtnt = null;

    List<BDayItem> notificationItemList = new ArrayList<BDayItem>();

    // The length of this array, 21, sets how many entries the list holds.
    long[] days = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 };

    // placeholder entry for every day, replaced below by days that have notifications
    for (long i = 0; i < days.length; i++) {
      BDayItem notificationItem = new BDayItem();
      long day = i + 1;
      notificationItem.setDayNumber(day);
      // A placeholder reads, for example, "Day 5" for day 5, and has no notifications set.
      notificationItem.setDayName("Day " + day);
      notificationItemList.add(notificationItem);
    }

    try {
      // init connection to subd
      conn = dataSource.getConnection();

      pstmtnt = conn.prepareStatement(GET_NOTIFICATIONS);
      pstmtnt.setLong(1, idItem);
      pstmtnt.setString(2, langCode);

      ResultSet rs = pstmtnt.executeQuery();

      while (rs.next()) {
        BDayItem dayItem = new BDayItem();
        dayItem.setDayNumber(rs.getLong(1));
        dayItem.setDayName(rs.getString(2));
        dayItem.setNotifications(getDayNotificationList(idItem, rs.getLong(1), langCode));

        // day_id must be between 1 and 21; for example, day_id 3 replaces index 2. Any other value
        // makes List.set throw IndexOutOfBoundsException, which is not caught here.
        int index = rs.getInt(1) - 1;
        notificationItemList.set(index, dayItem);
      }

      return notificationItemList;

    } catch (SQLException e) {
      // No rollback is done here because this method only reads. The message key looks like
      // "database.error-insertFile-<vendor code>".
      throw new BMobileException("database.error", new StringBuffer().append("database.error")
          .append("-insertFile-").append(e.getErrorCode()).toString(), e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmtnt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }

  /**
   * Returns every notification of one item on one day in one language, together with the language
   * name and the time column.
   */
  private static final String GET_DAY_NOTIFICATION_LIST = new StringBuffer().append(
      "select n.id, n.`text`, n.item_id, n.day_id, n.lang_id, n.insert_date, l.name, n.time_col ")
      .append("from notification n, language l where ").append(
          "n.lang_id = l.id and n.day_id = ? and n.item_id = ? ").append("and l.code = ? ")
      .toString();

  /**
   * Gets notifications of an item for the given day
   */
  public List<BPushItem> getDayNotificationList(long itemId, long dayId, String langCode)
      throws BMobileException {

    Connection conn = null; // db connection
    PreparedStatement pstmt = null; // db statement

    try {
      // init connection to subd
      conn = dataSource.getConnection();

      pstmt = conn.prepareStatement(GET_DAY_NOTIFICATION_LIST);

      ResultSet rs;
      // The bind order is day, item, language, which differs from the order of the method's
      // parameters.
      pstmt.setLong(1, dayId);
      pstmt.setLong(2, itemId);
      pstmt.setString(3, langCode);
      rs = pstmt.executeQuery();
      List<BPushItem> itemInfoList = new ArrayList<BPushItem>();
      while (rs.next()) {
        BPushItem pushUpInfo = new BPushItem();
        pushUpInfo.setId(rs.getLong(1));
        pushUpInfo.setText(rs.getString(2));
        pushUpInfo.setLang(rs.getString(7));
        // time_col is read as a string, with no parsing.
        pushUpInfo.setTime(rs.getString(8));
        // Each notification row triggers one more query on a new connection to fetch its articles.
        pushUpInfo.setContent(getNotificationArticlesList(rs.getLong(1)));

        itemInfoList.add(pushUpInfo);
      }
      return itemInfoList;

    } catch (SQLException e) {
      throw new BMobileException("database.error", new StringBuffer().append("database.error")
          .append("-insertFile-").append(e.getErrorCode()).toString(), e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }

  private static final String GET_NOTIFICATION_ARTICLES_LIST = new StringBuffer().append(
      "select ca.id, ca.`text`, ca.file_id, l.code, ca.insert_date ").append(
      "from content_article ca, language l where ca.lang_id = l.id and ca.notification_id = ?")
      .toString();

  /**
   * Returns the articles attached to one notification. The query filters only by notification id,
   * so articles in every language are returned, each tagged with its language code.
   */
  public List<BArticleItem> getNotificationArticlesList(long notificationId)
      throws BMobileException {
    Connection conn = null; // db connection
    PreparedStatement pstmt = null; // db statement

    try {

      // init connection to subd
      conn = dataSource.getConnection();

      pstmt = conn.prepareStatement(GET_NOTIFICATION_ARTICLES_LIST);
      pstmt.setLong(1, notificationId);
      ResultSet rs = pstmt.executeQuery();
      List<BArticleItem> articleInfoList = new ArrayList<BArticleItem>();
      while (rs.next()) {
        BArticleItem articleItem = new BArticleItem();
        articleItem.setId(rs.getLong(1));
        articleItem.setText(rs.getString(2));
        // JDBC getLong returns 0 when file_id is SQL NULL.
        articleItem.setFileId(rs.getLong(3));
        articleItem.setLang(rs.getString(4));
        articleInfoList.add(articleItem);
      }
      return articleInfoList;
    } catch (SQLException e) {
      throw new BMobileException("database.error", new StringBuffer().append("database.error")
          .append("-insertFile-").append(e.getErrorCode()).toString(), e.getMessage());
    } finally {
      // close statement
      CommonOperations.closeStatement(pstmt);
      // close connection
      CommonOperations.closeConnection(conn);
    }
  }
}
