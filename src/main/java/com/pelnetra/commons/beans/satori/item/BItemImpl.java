/*
 * Implements IBItem over a JDBC connection pool. Each public method is one or two calls of the
 * private query or update helper, which borrows a connection, binds the values by position with
 * setObject, and closes the statement and connection in finally. query maps rows through a
 * RowReader, either a shared reader or an inline lambda. one turns an empty result into a
 * no-data-found error and otherwise takes the first row. update commits after its single
 * statement, and any SQLException is logged, rolled back and rethrown as a BItemException.
 */
package com.pelnetra.commons.beans.satori.item;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Items with their language versions (pid is the parent item), their notifications and articles,
 * and push-ups: dated notifications to one mobile user, with no item or day.
 */
public class BItemImpl implements IBItem {

  private static Logger log = Logger.getLogger(BItemImpl.class);

  /**
   * Must be set before any call; a null source fails with NullPointerException at getConnection,
   * which the helpers do not catch.
   */
  private BasicDataSource dataSource = null;

  public BasicDataSource getDataSource() {
    return dataSource;
  }

  public void setDataSource(BasicDataSource dataSource) {
    this.dataSource = dataSource;
  }

  /** Reads one row of a result set into an item. */
  private interface RowReader<T> {
    /**
     * A SQLException thrown here ends the whole query with the read error.
     */
    T read(ResultSet rs) throws SQLException;
  }

  /**
   * Ends with a space so callers can append a where or join clause directly. Its nine columns
   * match the positions ITEM reads. The inner joins leave out any item whose language, status or
   * type row is missing.
   */
  private static final String SELECT_ITEM = new StringBuffer().append(
      "select i.id, i.name, i.pid, i.lang_id, l.name, i.item_status_id, ist.name, ").append(
      "i.item_type_id, it.name from item i join language l on l.id = i.lang_id ").append(
      "join item_status ist on ist.id = i.item_status_id join item_type it on it.id = i.item_type_id ")
      .toString();

  /**
   * A NULL pid comes back as 0, since getLong returns 0 for SQL NULL.
   */
  private static final RowReader<BItemInfo> ITEM = rs -> {
    BItemInfo item = new BItemInfo();
    item.setId(rs.getLong(1));
    item.setName(rs.getString(2));
    item.setPid(rs.getLong(3));
    item.setLangId(rs.getLong(4));
    item.setLangName(rs.getString(5));
    item.setStatusId(rs.getLong(6));
    item.setStatusName(rs.getString(7));
    item.setTypeId(rs.getLong(8));
    item.setTypeName(rs.getString(9));
    return item;
  };

  /**
   * Reads only columns one and two, for the id-and-name lookups; getLanguageList adds column three
   * on top of it.
   */
  private static final RowReader<BItemInfo> DICT = rs -> {
    BItemInfo item = new BItemInfo();
    item.setId(rs.getLong(1));
    item.setName(rs.getString(2));
    return item;
  };

  private static final String SELECT_NOTIFICATION =
      "select n.id, n.`text`, n.item_id, n.day_id, n.lang_id, n.insert_date, n.time_col from notification n ";

  private static final RowReader<BItemInfo> NOTIFICATION = rs -> {
    BItemInfo item = new BItemInfo();
    item.setId(rs.getLong(1));
    item.setText(rs.getString(2));
    item.setItemId(rs.getLong(3));
    item.setDayId(rs.getLong(4));
    item.setLangId(rs.getLong(5));
    // insert_date must not be NULL: getTimestamp would return null and getTime would then throw,
    // ending the whole query.
    item.setDate(new Date(rs.getTimestamp(6).getTime()));
    item.setTime(rs.getString(7));
    return item;
  };

  /**
   * Goes through user_item to account_usr and filters on the login, so a user with no taken items
   * gets an empty list.
   */
  private static final String GET_USER_ITEMS = SELECT_ITEM
      + "join user_item ui on ui.item_id = i.id join account_usr u on u.id = ui.user_id where u.login = ?";

  /** The items that the user with this login has taken. */
  public List<BItemInfo> getItemList(String userFIOLogin) throws BItemException {
    return query(GET_USER_ITEMS, ITEM, userFIOLogin);
  }

  public List<BItemInfo> getItemList(long itemTypeId) throws BItemException {
    return query(SELECT_ITEM + "where i.item_type_id = ?", ITEM, itemTypeId);
  }

  /** One group: the parent item with this id and its language versions. */
  public List<BItemInfo> getOneGroupItemList(long typeId) throws BItemException {
    // The one argument fills both placeholders: 7 returns item 7 and every item whose pid is 7,
    // sorted by id.
    return query(SELECT_ITEM + "where i.id = ? or i.pid = ? order by i.id", ITEM, typeId, typeId);
  }

  public List<BItemInfo> getLanguageList() throws BItemException {
    return query("select id, name, code from language", rs -> {
      BItemInfo item = DICT.read(rs);
      item.setCode(rs.getString(3));
      return item;
    });
  }

  /** The push-ups of one mobile user in one language. */
  public List<BItemInfo> getNotifications(long userId, long langId) throws BItemException {
    // Only rows with this user id come back, so notifications without a user never appear here.
    return query(SELECT_NOTIFICATION + "where n.user_id = ? and n.lang_id = ?", NOTIFICATION, userId, langId);
  }

  public List<BItemInfo> getItemTypes() throws BItemException {
    return query("select id, name from item_type", DICT);
  }

  /**
   * The user_id condition keeps only push-ups. The date is matched with MySQL year, month and
   * dayofmonth on insert_date, so month runs 1 to 12 and the time of day is ignored.
   */
  private static final String GET_DAY_PUSH_UPS = new StringBuffer().append(
      "select n.id, n.`text`, n.user_id, n.lang_id, l.name, n.insert_date, n.time_col ").append(
      "from notification n join language l on l.id = n.lang_id where n.user_id is not null ").append(
      "and year(n.insert_date) = ? and month(n.insert_date) = ? and dayofmonth(n.insert_date) = ?")
      .toString();

  /** The push-ups due on one date. */
  public List<BPushUpItem> getDayNotificationList(long year, long month, long day) throws BItemException {
    return query(GET_DAY_PUSH_UPS, rs -> {
      BPushUpItem item = new BPushUpItem();
      item.setId(rs.getLong(1));
      item.setText(rs.getString(2));
      item.setUserId(rs.getLong(3));
      item.setLangId(rs.getLong(4));
      item.setLangName(rs.getString(5));
      item.setDate(new Date(rs.getTimestamp(6).getTime()));
      item.setTime(rs.getString(7));
      return item;
    }, year, month, day);
  }

  /** An item that the user has taken. */
  public BItemInfo getItem(long itemId, long userId) throws BItemException {
    // The user_item join makes an item the user has not taken give no row, so one throws
    // no-data-found.
    return one(query(SELECT_ITEM + "join user_item ui on ui.item_id = i.id where i.id = ? and ui.user_id = ?",
        ITEM, itemId, userId));
  }

  /** An article of an item. */
  public BItemInfo getArticle(long articleId, long itemId) throws BItemException {
    // Both ids must match, so an article id asked for under another item gives no-data-found.
    return one(query("select id, `text`, item_id, notification_id, lang_id, file_id from content_article "
        + "where id = ? and item_id = ?", rs -> {
          BItemInfo item = new BItemInfo();
          item.setId(rs.getLong(1));
          item.setText(rs.getString(2));
          item.setItemId(rs.getLong(3));
          // A NULL notification_id or file_id reads as 0.
          item.setNotificationId(rs.getLong(4));
          item.setLangId(rs.getLong(5));
          item.setFileId(rs.getLong(6));
          return item;
        }, articleId, itemId));
  }

  public BItemInfo getNotification(long langId, long notificationId) throws BItemException {
    // The language comes first here, then the notification id.
    return one(query(SELECT_NOTIFICATION + "where n.lang_id = ? and n.id = ?", NOTIFICATION, langId,
        notificationId));
  }

  public List<BItemInfo> getStatuses() throws BItemException {
    return query("select id, name from item_status", DICT);
  }

  /** A push-up with this id: the text (file) to the user in a language, due at the date given. */
  public void addNewPushUp(String file, long userId, long langId, long pushUpId, String pushUpDate)
      throws BItemException {
    // The id comes from the caller, not the database. pushUpDate fills two placeholders: it is
    // stored whole as insert_date and reduced by date_format to hour and minute for time_col, so a
    // value whose time part is 18:30:00 stores 18:30.
    update("insert into notification(id, `text`, user_id, lang_id, insert_date, time_col) "
        + "values(?, ?, ?, ?, ?, date_format(?, '%H:%i'))", pushUpId, file, userId, langId, pushUpDate,
        pushUpDate);
  }

  public void addNewItem(String itemName, long langId, long typeId) throws BItemException {
    // pid and account_id are not given, so they take the table's defaults.
    update("insert into item(name, lang_id, item_type_id) values(?, ?, ?)", itemName, langId, typeId);
  }

  /** A language version of the parent item, named file, added by the account userId. */
  public void addNewLangItem(long parentItemId, String file, long userId, long langId, long typeId)
      throws BItemException {
    // userId is stored as account_id and parentItemId as pid.
    update("insert into item(pid, name, account_id, lang_id, item_type_id) values(?, ?, ?, ?, ?)",
        parentItemId, file, userId, langId, typeId);
  }

  /** An article of the item, in the language, under the notification langItemId. */
  public void addNewArticle(String article, long itemId, long langId, long langItemId) throws BItemException {
    // langItemId is stored as notification_id.
    update("insert into content_article(`text`, item_id, lang_id, notification_id) values(?, ?, ?, ?)",
        article, itemId, langId, langItemId);
  }

  public void changeArticle(long articleId, String article, long langItemId) throws BItemException {
    update("update content_article set `text` = ?, notification_id = ? where id = ?", article, langItemId,
        articleId);
  }

  /** Changes the notification with this id: its text, language and date. */
  public void changeNotification(long itemId, String body, long langId, String date) throws BItemException {
    // itemId selects the notification row; date is bound twice, as in addNewPushUp.
    update("update notification set `text` = ?, lang_id = ?, insert_date = ?, time_col = date_format(?, '%H:%i') "
        + "where id = ?", body, langId, date, date, itemId);
  }

  /** itemVersionId is the item this one is a version of. */
  public void updateItem(long itemId, long accountId, long itemVersionId, long statusId, String text, long typeId)
      throws BItemException {
    // itemVersionId is written to pid.
    update("update item set account_id = ?, pid = ?, item_status_id = ?, name = ?, item_type_id = ? where id = ?",
        accountId, itemVersionId, statusId, text, typeId, itemId);
  }

  public void moveItemToTrash(long statusId, long itemId) throws BItemException {
    // The row stays; only its status changes, to whichever id the caller passes.
    update("update item set item_status_id = ? where id = ?", statusId, itemId);
  }

  /** Takes the file off the item's articles and deletes it. */
  public void deleteFile(long itemId, long fileId) throws BItemException {
    // Detaches the file from this item's articles before the file row goes. The two statements
    // commit separately, so a failed delete leaves the articles already detached. The delete is
    // not limited to this item.
    update("update content_article set file_id = null where item_id = ? and file_id = ?", itemId, fileId);
    update("delete from file where id = ?", fileId);
  }

  public void deleteArticle(long articleId, long langId) throws BItemException {
    update("delete from content_article where id = ? and lang_id = ?", articleId, langId);
  }

  public void deletePushUp(long pushUpId) throws BItemException {
    // The user_id condition stops this from deleting an item's notification, which has no user.
    update("delete from notification where id = ? and user_id is not null", pushUpId);
  }

  /**
   * When several rows match, the first in the result order is returned.
   */
  private static BItemInfo one(List<BItemInfo> list) throws BItemException {
    if (list.isEmpty()) {
      throw new BItemException("database.error", "no-data-found", "No data found");
    }
    return list.get(0);
  }

  private <T> List<T> query(String sql, RowReader<T> reader, Object... values) throws BItemException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = dataSource.getConnection();
      pstmt = conn.prepareStatement(sql);
      // JDBC placeholders count from 1, so values must come in the order and number of the
      // question marks.
      for (int i = 0; i < values.length; i++) {
        pstmt.setObject(i + 1, values[i]);
      }
      ResultSet rs = pstmt.executeQuery();
      List<T> result = new ArrayList<T>();
      while (rs.next()) {
        result.add(reader.read(rs));
      }
      return result;
    } catch (SQLException e) {
      log.error("Could not read items", e);
      // Rolls back even on a read; conn is null when getConnection failed, and the helper then
      // does nothing.
      CommonOperations.rollbackConnection(conn);
      // Every read gets the same key, with the vendor code appended: code 42 gives
      // database.error-getItemList-42. The SQLException is logged but not attached as a cause.
      throw new BItemException("database.error", new StringBuffer().append("database.error").append(
          "-getItemList-").append(e.getErrorCode()).toString(), e.getMessage());
    } finally {
      CommonOperations.closeStatement(pstmt);
      CommonOperations.closeConnection(conn);
    }
  }

  private void update(String sql, Object... values) throws BItemException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = dataSource.getConnection();
      pstmt = conn.prepareStatement(sql);
      for (int i = 0; i < values.length; i++) {
        pstmt.setObject(i + 1, values[i]);
      }
      pstmt.executeUpdate();
      // Commits right after the single statement, so each update call is its own transaction.
      CommonOperations.commitConnection(conn);
    } catch (SQLException e) {
      log.error("Could not change items", e);
      CommonOperations.rollbackConnection(conn);
      // Every write shares this key form, for example database.error-updateItem-42, whichever
      // public method failed.
      throw new BItemException("database.error", new StringBuffer().append("database.error").append(
          "-updateItem-").append(e.getErrorCode()).toString(), e.getMessage());
    } finally {
      CommonOperations.closeStatement(pstmt);
      CommonOperations.closeConnection(conn);
    }
  }
}
