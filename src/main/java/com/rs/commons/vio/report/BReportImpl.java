/*
 * Reads and updates citizen-style reports kept in a relational database reached through a pooled
 * DataSource, using MySQL syntax such as LIMIT offset,count, date_format and last_insert_id().
 * Most read methods run one main SELECT over report joined to report_type, report_status and, by
 * left join, instances. For each report row they reuse one or two further prepared statements on
 * the same connection, one for the attached file links and one for the status history, and build a
 * BReportItem from positional column indexes. Count methods return a single aggregate for paging.
 * The write methods read the report's current status and instance, update the report, optionally
 * store an uploaded file and its link, and append a history row before committing, all on one
 * connection.
 */
package com.rs.commons.vio.report;

import com.garvirel.utils.db.CommonOperations;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Holds no state besides the injected data source, so every public method borrows its own
 * connection, runs its statements, and gives the connection back in a finally block. Every
 * SQLException is turned into a BReportException whose message keys are built from fixed strings
 * plus, for writes, the vendor error code.
 */
public class BReportImpl implements IBReport {
	/**
	 * One shared log4j logger; a few methods log at debug level, and some failure paths log at
	 * error level before rethrowing.
	 */
	private static Logger log = Logger.getLogger(BReportImpl.class);

	/**
	 * Must be set through setDataSource before any query method runs; while it is still null, the
	 * first dataSource.getConnection() call throws NullPointerException, which no method here
	 * catches.
	 */
	private BasicDataSource dataSource = null;

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Injection point for the connection pool; every later method calls getConnection on whatever
	 * pool is stored here at that moment.
	 */
	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	// ---------Get report list---------
	private static final String GET_FILES_OF_REPORT = new StringBuffer().append("select rf.id, rf.report_id, ")
			.append("rf.file_id, rf.scan, rf.deleted ").append("FROM report_file rf, file f ")
			.append("where f.id = rf.file_id and rf.deleted <> 1 and rf.report_id = ? ").toString();

	/**
	 * Same columns and join as GET_FILES_OF_REPORT but without the rf.deleted <> 1 filter, so
	 * soft-deleted links made by deleteImage still appear here. Only getAdminReportList uses it.
	 */
	private static final String GET_FILES_OF_REPORT_ADMIN = new StringBuffer().append("select rf.id, rf.report_id, ")
			.append("rf.file_id, rf.scan, rf.deleted ").append("FROM report_file rf, file f ")
			.append("where f.id = rf.file_id and rf.report_id = ?").toString();

	/**
	 * Column positions matter: callers read them by index, e.g. 11 is r.instance_id, 12 is i.name
	 * and 10 is r.published. The two placeholders fill MySQL's LIMIT offset,count, so binding 20
	 * and 10 skips the 20 newest published reports and returns the next 10.
	 */
	private static final String GET_ALL_REPORT_LIST_LIMIT_STMT = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, ")
			.append("rt.report_type_code, rs.name, r.published, r.instance_id, i.name, r.report_status_id, ")
			.append("r.longitude, r.latitude, r.report_number ").append("FROM report r ")
			.append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.published = 1 ")
			.append("order by r.id desc limit ?,?").toString();

	/**
	 * Returns one page of published reports, newest id first, each with its non-deleted file links
	 * and its full status history. Despite its name, endPos is bound as the LIMIT row count, not
	 * as an end index. An empty page gives an empty list, not null.
	 */
	public List<BReportItem> getReportList(long startPos, long endPos) throws BReportException {
		// Current time in milliseconds, used only to tag this call's log lines so they can be
		// matched up; two calls in the same millisecond share a tag.
		long methodId = Calendar.getInstance().getTimeInMillis();
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ALL_REPORT_LIST_LIMIT_STMT);
			pstmt.setLong(1, startPos);
			pstmt.setLong(2, endPos);

			// Both detail statements are prepared once before the loop and only rebound per report
			// row, so the per-row cost is one execution each instead of a fresh prepare.
			pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
			pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);

			ResultSet rs = pstmt.executeQuery();
			List<BReportItem> result = new ArrayList<BReportItem>();
			while (rs.next()) {

				// Column 1 of the main query is r.id. Binding it selects this report's file links.
				// A report with no links gets an empty list, not null.
				pstmtGetFilesId.setLong(1, rs.getLong(1));
				ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
				List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
				// Each report_file row becomes one BReportFileItem. The columns are id, report_id,
				// file_id, scan and deleted, all read as longs, so a SQL NULL in any of them is
				// read as 0 by JDBC.
				while (rsGetFiles.next()) {
					BReportFileItem reportFileItem = new BReportFileItem();
					reportFileItem.setId(rsGetFiles.getLong(1));
					reportFileItem.setReportId(rsGetFiles.getLong(2));
					reportFileItem.setFileId(rsGetFiles.getLong(3));
					reportFileItem.setScan(rsGetFiles.getLong(4));
					reportFileItem.setDeleted(rsGetFiles.getLong(5));
					filesIdList.add(reportFileItem);
				}

				// The history query orders by h.id descending, so the list built here starts with
				// the most recent status change.
				pstmtGetHistory.setLong(1, rs.getLong(1));
				ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
				List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
				while (rsGetHistory.next()) {
					BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
					reportHistoryItem.setId(rsGetHistory.getLong(1));
					reportHistoryItem.setReportId(rsGetHistory.getLong(2));
					reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
					reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
					reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
					reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
					// Column 7 is h.sys_data. The Timestamp is copied into a plain java.util.Date;
					// a history row whose sys_data is NULL would make getTimestamp return null and
					// this line throw NullPointerException.
					reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
					reportHistoryItem.setComment(rsGetHistory.getString(8));
					// The history statement left joins report_status and instances, so a missing
					// old or new instance comes back as id 0 from getLong and null from getString
					// rather than dropping the row.
					reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
					reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
					reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
					reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
					reportHistory.add(reportHistoryItem);
				}

				// Argument order differs from column order: after the status name (9) come the
				// history list, then instance_id (11), instance name (12), published (10), status
				// id (13), longitude, latitude and report_number. Any change to the SELECT list
				// must keep these indexes in step. A NULL r.sys_date would throw
				// NullPointerException here.
				result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
						rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
						filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12), rs.getLong(10),
						rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
			}

			// Logs the number of reports in the list, tagged with methodId.
			log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());

			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
					.toString(), e);
			// Rollback is requested even though this path only reads, so the connection goes back
			// to the pool with no open work from this call.
			CommonOperations.rollbackConnection(conn);
			// The first key is shared by every read failure here; the second one is built as
			// "application.internal-subd-error.get-report-list" and the driver's message is passed
			// along as detail.
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			// Runs on success, on SQLException and on any unchecked exception, so the main
			// statement and the connection are released on every exit.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ---------Get unpublished reports------------

	private static final String GET_ADMIN_REPORT_LIST_LIMIT_STMT = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rs.name, ")
			.append("r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.published = 0 ")
			.append("and r.report_status_id <> 5 ").append("order by r.id desc limit ?,?").toString();

	/**
	 * Returns a page of reports that are not published and whose status id is not 5, newest first,
	 * with all file links including soft-deleted ones. No history is loaded, and the 15-argument
	 * BReportItem constructor is used. getAllWaitingReportCount counts the same filter, so it
	 * gives the total for paging this list.
	 */
	public List<BReportItem> getAdminReportList(long startPos, long endPos) throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		// Builds a debug line that includes the full SQL text so the executed statement can be
		// seen in the log next to this call's methodId.
		String logString = new StringBuffer().append("getFileList called,  ")
				.append(", GET_ADMIN_REPORT_LIST_LIMIT_STMT = ").append(GET_ADMIN_REPORT_LIST_LIMIT_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			pstmt = conn.prepareStatement(GET_ADMIN_REPORT_LIST_LIMIT_STMT);
			pstmt.setLong(1, startPos);
			pstmt.setLong(2, endPos);

			// Uses the admin file query, which keeps links with deleted = 1, so an administrator
			// can still see files hidden from the public lists.
			pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT_ADMIN);
			log.debug(new StringBuffer().append("trying to execute query").append(", methodId = ").append(methodId)
					.toString());

			ResultSet rs = pstmt.executeQuery();
			List<BReportItem> result = new ArrayList<BReportItem>();
			while (rs.next()) {

				pstmtGetFilesId.setLong(1, rs.getLong(1));
				ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
				List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
				while (rsGetFiles.next()) {
					BReportFileItem reportFileItem = new BReportFileItem();
					reportFileItem.setId(rsGetFiles.getLong(1));
					reportFileItem.setReportId(rsGetFiles.getLong(2));
					reportFileItem.setFileId(rsGetFiles.getLong(3));
					reportFileItem.setScan(rsGetFiles.getLong(4));
					reportFileItem.setDeleted(rsGetFiles.getLong(5));
					filesIdList.add(reportFileItem);
				}

				// This overload takes the file list as the eighth argument, right after rt.name,
				// then status name (8), status id (9), instance id (10), instance name (11), type
				// code (12), longitude (13) and latitude (14). The SELECT has 14 columns, so no
				// report_number is passed.
				result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
						rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList,
						rs.getString(8), rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12),
						rs.getString(13), rs.getString(14)));
			}

			log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());

			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
					.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ---get all reports---
	private static final String GET_ADMIN_REPORT_LIST_LIMIT_STMT_ALL = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rs.name, ")
			.append("r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("order by r.id desc limit ?,?")
			.toString();

	/**
	 * Returns a page of every report, whatever its published flag or status, newest first, with no
	 * file or history lookups, so each item is built from the main row alone. Only reports that
	 * have a matching report_type and report_status row are included, because both joins are
	 * inner.
	 */
	public List<BReportItem> getAdminReportListAll(long startPos, long endPos) throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ")
				.append(", GET_ADMIN_REPORT_LIST_LIMIT_STMT_ALL = ").append(GET_ADMIN_REPORT_LIST_LIMIT_STMT_ALL)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			pstmt = conn.prepareStatement(GET_ADMIN_REPORT_LIST_LIMIT_STMT_ALL);
			pstmt.setLong(1, startPos);
			pstmt.setLong(2, endPos);

			log.debug(new StringBuffer().append("trying to execute query").append(", methodId = ").append(methodId)
					.toString());

			ResultSet rs = pstmt.executeQuery();
			List<BReportItem> result = new ArrayList<BReportItem>();
			while (rs.next()) {

				// The 15-argument form used here has no file list. Column 15, r.report_number, is
				// passed last, after longitude and latitude.
				result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
						rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
						rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12), rs.getString(13),
						rs.getString(14), rs.getString(15)));
			}

			log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());

			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
					.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ---select reports by status---
	private static final String GET_ADMIN_REPORT_LIST_BY_STATUS_LIMIT_STMT_ALL = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rs.name, ")
			.append("r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.report_status_id = ? ")
			.append("order by r.id desc limit ?,?").toString();

	/**
	 * Same columns and result shape as getAdminReportListAll, narrowed to a single
	 * report_status_id. For example, statusId 3, startPos 0 and endPos 25 returns the 25 newest
	 * reports whose status id is 3. If no report has that status, the result is an empty list.
	 */
	public List<BReportItem> getAdminReportListAllByStatus(long startPos, long endPos, long statusId)
			throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ")
				.append(", GET_ADMIN_REPORT_LIST_BY_STATUS_LIMIT_STMT_ALL = ")
				.append(GET_ADMIN_REPORT_LIST_BY_STATUS_LIMIT_STMT_ALL).append(", methodId =").append(methodId)
				.toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			pstmt = conn.prepareStatement(GET_ADMIN_REPORT_LIST_BY_STATUS_LIMIT_STMT_ALL);
			// Placeholder order follows the SQL text: the status filter comes first, then LIMIT's
			// offset and row count.
			pstmt.setLong(1, statusId);
			pstmt.setLong(2, startPos);
			pstmt.setLong(3, endPos);

			log.debug(new StringBuffer().append("trying to execute query").append(", methodId = ").append(methodId)
					.toString());

			ResultSet rs = pstmt.executeQuery();
			List<BReportItem> result = new ArrayList<BReportItem>();
			while (rs.next()) {

				result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
						rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
						rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12), rs.getString(13),
						rs.getString(14), rs.getString(15)));
			}

			log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());

			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
					.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ---select reports by status---
	private static final String GET_ADMIN_REPORT_LIST_BY_STATUS_STMT_ALL = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.report_status_id = ? ")
			.toString();

	/**
	 * Returns every report with the given status id, with no paging and no published filter, each
	 * with its non-deleted file links and history. Rows come in whatever order the database
	 * returns, because the query has no ORDER BY.
	 */
	public List<BReportItem> getAdminReportListAllByStatus(long statusId) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			// The inner try handles SQLException, rolling back and rethrowing, while the outer
			// finally does the closing. As a result, the release of the statement and the
			// connection also runs when BReportException leaves the inner catch.
			try {
				conn = dataSource.getConnection();

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);
				// The main statement is prepared after the two detail statements. Order does not
				// matter here, because all three are separate statements on one connection and are
				// only executed inside the loop.
				pstmt = conn.prepareStatement(GET_ADMIN_REPORT_LIST_BY_STATUS_STMT_ALL);
				pstmt.setLong(1, statusId);

				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					// Same 18-argument constructor and column mapping as the paged public list,
					// because GET_ADMIN_REPORT_LIST_BY_STATUS_STMT_ALL selects the same 16 columns
					// in the same order.
					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ----all report list---
	private static final String GET_ADMIN_REPORT_LIST_STMT_ALL = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").toString();

	/**
	 * This overload takes no status and applies no WHERE clause, so it returns every report with a
	 * matching type and status row, published or not. Each report carries its non-deleted file
	 * links and full history. The result is unpaged and unordered, so it grows with the whole
	 * report table.
	 */
	public List<BReportItem> getAdminReportListAllByStatus() throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			try {
				conn = dataSource.getConnection();

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);
				pstmt = conn.prepareStatement(GET_ADMIN_REPORT_LIST_STMT_ALL);

				// Each main row triggers two more queries, so a table of N reports costs 2N + 1
				// executions on this one connection.
				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get all published reports
	private static final String GET_REPORT_LIST_STMT_ALL = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.published = 1").toString();

	/**
	 * Returns every published report with its non-deleted files and history, unpaged and in no set
	 * order. The paged overload returns a slice of the same set sorted by id. getReportCount gives
	 * the size of this set.
	 */
	public List<BReportItem> getReportList() throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			try {
				conn = dataSource.getConnection();

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);
				// Prepared last, but executed first just below. The detail statements only run
				// once a main row has supplied the report id.
				pstmt = conn.prepareStatement(GET_REPORT_LIST_STMT_ALL);

				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
				}
				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ---------Get report list by type---------
	private static final String GET_TYPE_CODE_REPORT_LIST_LIMIT_STMT = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where rt.report_type_code = ? ")
			.append("and r.published = 1 ").append("order by r.id desc limit ?,?").toString();

	/**
	 * Returns a page of published reports of one report_type_code, newest first, with files and
	 * history. typeCode is matched by exact equality through setString. A null typeCode binds SQL
	 * NULL, and since "= NULL" matches no row, the result is an empty list.
	 */
	public List<BReportItem> getReportList(String typeCode, long startPos, long endPos) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			try {
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_TYPE_CODE_REPORT_LIST_LIMIT_STMT);
				// Placeholder order follows the SQL text: the type code first, then LIMIT's offset
				// and row count.
				pstmt.setString(1, typeCode);
				pstmt.setLong(2, startPos);
				pstmt.setLong(3, endPos);

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);

				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get report list by month and type
	private static final String GET_TYPE_MONTH_CODE_REPORT_LIST_LIMIT_STMT = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, ")
			.append("rs.name, r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where rt.report_type_code = ? ")
			.append("and r.published = 1 ").append("and date_format(r.sys_date, '%c') = ? ")
			.append("and date_format(r.sys_date, '%Y') = ? ").append("order by r.id desc limit ?,?").toString();

	/**
	 * Returns a page of published reports of one type created in the given month and year, newest
	 * first, with non-deleted files but no history. It uses the 15-argument constructor without
	 * report_number. getReportCountByMonthType counts the same set.
	 */
	public List<BReportItem> getReportList(String typeCode, String month, String year, long startPos, long endPos)
			throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		try {
			try {
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_TYPE_MONTH_CODE_REPORT_LIST_LIMIT_STMT);
				pstmt.setString(1, typeCode);
				// month and year arrive as strings and are parsed here. A value such as "03"
				// becomes 3, which matches date_format '%c', the month number with no leading
				// zero. A non-numeric or null string throws NumberFormatException, which is not an
				// SQLException, so it escapes without a rollback call; the finally block still
				// releases the connection.
				pstmt.setLong(2, Long.valueOf(month));
				// '%Y' yields the four-digit year as text, and MySQL compares it numerically with
				// the bound long, so the year must be given in full.
				pstmt.setLong(3, Long.valueOf(year));
				pstmt.setLong(4, startPos);
				pstmt.setLong(5, endPos);

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);

				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					// Only the file statement is used per row in this method; there is no history
					// lookup, so the items built below carry no history list.
					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList,
							rs.getString(8), rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12),
							rs.getString(13), rs.getString(14)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// get all report count by month and type
	private static final String GET_COUNT_ALL_REPORT_LIST_BY_MONTH_TYPE = new StringBuffer()
			.append("select count(r.id) ").append("FROM report r ")
			.append("join report_type rt on r.report_type_id = rt.id ").append("where rt.report_type_code = ? ")
			.append("and r.published = 1 ").append("and date_format(r.sys_date, '%c') = ? ")
			.append("and date_format(r.sys_date, '%Y') = ? ").toString();

	/**
	 * Counts published reports of one type code in one month and year, applying the same WHERE
	 * clause as the month-and-type list, so a caller can work out page numbers. It joins only
	 * report_type, not report_status or instances.
	 */
	public long getReportCountByMonthType(String typeCode, String month, String year) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_COUNT_ALL_REPORT_LIST_BY_MONTH_TYPE);
			pstmt.setString(1, typeCode);
			pstmt.setLong(2, Long.valueOf(month));
			pstmt.setLong(3, Long.valueOf(year));

			ResultSet rs = pstmt.executeQuery();
			// An aggregate COUNT with no GROUP BY returns exactly one row, even when nothing
			// matches (in that case the value is 0). The else branch only runs if the driver
			// returns no row at all.
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error", new StringBuffer()
						.append("application.internal-subd-error").append(".get-report-list").toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get report list of a user
	private static final String GET_USER_REPORT_LIST = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.user_id = ? ")
			.append("order by r.id desc limit ?,?").toString();

	/**
	 * Returns a page of one user's reports, newest first, whatever their published flag or status,
	 * each with its non-deleted files and history. The third parameter is bound straight into
	 * LIMIT's row-count slot, so userId 7, startPos 0 and count 10 gives that user's ten newest
	 * reports.
	 */
	public List<BReportItem> getUserReportList(long userId, long startPos, long count) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		try {
			try {
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_USER_REPORT_LIST);
				pstmt.setLong(1, userId);
				pstmt.setLong(2, startPos);
				pstmt.setLong(3, count);

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);

				ResultSet rs = pstmt.executeQuery();
				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// -------Get report-------
	private static final String GET_REPORT = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, rt.name, rt.report_type_code, rs.name, ")
			.append("r.published, r.instance_id, i.name, r.report_status_id, r.longitude, r.latitude, r.report_number ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id where r.id = ? ").toString();
	/**
	 * Shared by every method that loads history, including ones written above it. All static
	 * initializers finish before any instance method can run. Alias rs names the new status and
	 * rs1 the old one, while i names the old instance and i1 the new one. All four joins are left
	 * joins, so a NULL old or new id still yields the history row.
	 */
	private static final String GET_REPORT_HISTORY = new StringBuffer().append("select h.id, h.report_id, ")
			.append("h.old_status_id, rs1.name old_status_name, ").append("h.new_status_id, rs.name new_status_name, ")
			.append("h.sys_data, h.comment, ").append("h.old_instance_id, i.name old_instance_name, ")
			.append("h.new_instance_id, i1.name new_instance_name ").append("from history h ")
			.append("left join report_status rs ON rs.id = h.new_status_id ")
			.append("left join report_status rs1 ON rs1.id = h.old_status_id ")
			.append("left join instances i on i.id = h.old_instance_id ")
			.append("left join instances i1 ON i1.id = h.new_instance_id ").append("where h.report_id = ? ")
			.append("order by h.id desc").toString();

	/**
	 * Loads one report by id, with its non-deleted file links and its history, newest change
	 * first. Unlike the list queries it applies no published filter. It returns null when no
	 * report has that id.
	 */
	public BReportItem getReport(long reportId) throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ").append(", GET_REPORT = ")
				.append(GET_REPORT).append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		PreparedStatement pstmtGetHistory = null;
		BReportItem result = null;
		try {
			try {
				conn = dataSource.getConnection();

				pstmt = conn.prepareStatement(GET_REPORT);
				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
				pstmtGetHistory = conn.prepareStatement(GET_REPORT_HISTORY);

				pstmt.setLong(1, reportId);

				ResultSet rs = pstmt.executeQuery();
				// At most one row is expected, since r.id is matched by equality. If no row comes
				// back, result stays null and is returned as such, with no exception.
				if (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}

					pstmtGetHistory.setLong(1, rs.getLong(1));
					ResultSet rsGetHistory = pstmtGetHistory.executeQuery();
					List<BReportHistoryItem> reportHistory = new ArrayList<BReportHistoryItem>();
					while (rsGetHistory.next()) {
						BReportHistoryItem reportHistoryItem = new BReportHistoryItem();
						reportHistoryItem.setId(rsGetHistory.getLong(1));
						reportHistoryItem.setReportId(rsGetHistory.getLong(2));
						reportHistoryItem.setOldStatusId(rsGetHistory.getLong(3));
						reportHistoryItem.setOldStatus(rsGetHistory.getString(4));
						reportHistoryItem.setNewStatusId(rsGetHistory.getLong(5));
						reportHistoryItem.setNewStatus(rsGetHistory.getString(6));
						reportHistoryItem.setDate(new Date(rsGetHistory.getTimestamp(7).getTime()));
						reportHistoryItem.setComment(rsGetHistory.getString(8));
						reportHistoryItem.setOldInstanceId(rsGetHistory.getLong(9));
						reportHistoryItem.setOldInstance(rsGetHistory.getString(10));
						reportHistoryItem.setNewInstanceId(rsGetHistory.getLong(11));
						reportHistoryItem.setNewInstance(rsGetHistory.getString(12));
						reportHistory.add(reportHistoryItem);
					}

					// Uses the same 18-argument mapping as the list methods, so a single report
					// and a list entry carry the same fields.
					result = new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), rs.getString(8),
							filesIdList, rs.getString(9), reportHistory, rs.getLong(11), rs.getString(12),
							rs.getLong(10), rs.getLong(13), rs.getString(14), rs.getString(15), rs.getString(16));

				}
				// The return sits inside the inner try, so the outer finally still closes the main
				// statement and the connection afterwards.
				return result;
			} catch (SQLException e) {
				log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
						.toString(), e);
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// ------------Get report statuses--------------

	private static final String GET_REPORT_STATUSES = new StringBuffer().append("select id, name")
			.append(" from report_status").toString();

	/**
	 * Returns every row of report_status as name/id pairs, in the order the database gives them,
	 * since the query has no ORDER BY. An empty table gives an empty list.
	 */
	public List<BReportStatusItem> getReportStatuses() throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("Get all report status ").append(GET_REPORT_STATUSES).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		List<BReportStatusItem> reportStatusItemList = new ArrayList<BReportStatusItem>();
		try {
			try {
				log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
						.toString());
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_REPORT_STATUSES);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {

					// The constructor takes the name first and the id second, the reverse of the
					// column order, hence column 2 before column 1.
					BReportStatusItem reportStatusItem = new BReportStatusItem(rs.getString(2), rs.getLong(1));
					reportStatusItemList.add(reportStatusItem);

				}
				return reportStatusItemList;
			} catch (SQLException e) {
				log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
						.toString(), e);
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error", new StringBuffer()
						.append("application.internal-subd-error").append(".get-report-status").toString(),
						e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// -------Change Report state-------

	private static final String GET_LAST_REPORT_STATE = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.report_status_id, instance_id from report r where r.id = ?")
			.toString();
	/**
	 * Besides the new status, instance, number and comment, this update always sets published = 1,
	 * so every status change made through changeReportStatus also publishes the report.
	 */
	private static final String CHANGE_REPORT_STATUSE = new StringBuffer()
			.append("update report r set r.report_status_id = ?, r.instance_id = ?, r.report_number = ?, published = 1, r.comment = ?  where r.id = ?")
			.toString();
	/**
	 * The six placeholders are report id, old status, new status, old instance, new instance and
	 * comment. The change methods fill the old values from the row read just before their update.
	 */
	private static final String INSERT_TO_HISTORY = new StringBuffer()
			.append("insert into history(report_id, old_status_id, new_status_id, old_instance_id, new_instance_id, comment) values(?, ?, ?, ?, ?, ?)")
			.toString();
	// the id that this connection's last insert was given
	private static final String GET_NEW_FILE_ID_STMT = "select last_insert_id()";
	/**
	 * The five placeholders are name, size, binary data, content type and the authorization flag
	 * stored as 1 or 0.
	 */
	private static final String INSERT_FILE_STMT = new StringBuffer()
			.append("insert into file(name, size, data, content_type, authorization_required) values(?, ?, ?, ?, ?) ")
			.toString();
	/**
	 * Links a stored file to a report. The change method binds scan 1 and deleted 0, so the new
	 * link shows in both file queries.
	 */
	private static final String SET_SCAN = new StringBuffer()
			.append("insert into report_file(file_id, report_id, scan, deleted) values (?, ?, ?, ?) ").toString();

	/**
	 * Returns true only for status id 6 and false for every other value, including 0.
	 */
	private boolean checkStatus(long statusId) {
		if (statusId == 6)
			return true;
		return false;
	}

	/**
	 * Changes a report's status within one connection: it reads the current status and instance,
	 * updates the report (which also publishes it), and writes a history row recording old and new
	 * values with statusComment, then commits. A reportId with no row throws BReportException with
	 * key "no-data-found" and writes nothing.
	 */
	public void changeReportStatus(long reportId, long newStatusId, long instanceId, String reportNumber,
			String comment, String statusComment) throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LAST_REPORT_STATE);
			pstmt.setLong(1, reportId);
			ResultSet rs = pstmt.executeQuery();

			// The report's previous status and instance must be captured before the update below
			// overwrites them; otherwise the history row would record the new values as the old
			// ones.
			if (rs.next()) {
				BReportItem reportItem = new BReportItem();
				reportItem.setReportId(rs.getLong(1));
				reportItem.setUserId(rs.getLong(2));
				reportItem.setReportTypeId(rs.getLong(3));
				reportItem.setStatusId(rs.getLong(4));
				// instance_id can be NULL in the table; getLong reads it as 0, and that 0 is
				// turned back into SQL NULL when the history row is written.
				reportItem.setInstanceId(rs.getLong(5));

				// When the stored status and the requested status are both 6, the method returns
				// at once: nothing is updated, no history row is added and no commit is made,
				// though finally still closes the connection. The single & evaluates both calls,
				// which has no side effect here.
				if (checkStatus(reportItem.getStatusId()) & checkStatus(newStatusId)) {
					return;
				}

				pstmt = conn.prepareStatement(CHANGE_REPORT_STATUSE);
				pstmt.setLong(1, newStatusId);
				// An instanceId of 0 is taken to mean no instance, so the column is set to SQL
				// NULL instead of 0. Any other value is stored as given.
				if (instanceId == 0) {
					pstmt.setNull(2, Types.INTEGER);
				} else {
					pstmt.setLong(2, instanceId);
				}
				pstmt.setString(3, reportNumber);
				// Parameter indexes, not call order, decide the binding, so setting the id at 5
				// before the comment at 4 fills the SQL in the right order.
				pstmt.setLong(5, reportId);
				pstmt.setString(4, comment);
				pstmt.executeUpdate();

				// insert history
				pstmt = conn.prepareStatement(INSERT_TO_HISTORY);
				pstmt.setLong(1, reportId);
				// The old status comes from the row read at the start. For example, moving a
				// report from 2 to 4 records old_status_id 2 and new_status_id 4.
				pstmt.setLong(2, reportItem.getStatusId());
				pstmt.setLong(3, newStatusId);
				if (reportItem.getInstanceId() == 0) {
					pstmt.setNull(4, Types.INTEGER);
				} else {
					pstmt.setLong(4, reportItem.getInstanceId());
				}

				if (instanceId == 0) {
					pstmt.setNull(5, Types.INTEGER);
				} else {
					pstmt.setLong(5, instanceId);
				}
				// statusComment goes only into the history row, while comment was written into the
				// report itself by the update above.
				pstmt.setString(6, statusComment);
				pstmt.executeUpdate();

			} else {
				// BReportException is not an SQLException, so the catch below does not handle it:
				// no rollback call is made, but finally still releases the connection.
				throw new BReportException("database.error", "no-data-found", "No data found");
			}

			// The commit comes only after both the report update and the history insert succeed,
			// so under a transactional connection neither change is kept without the other.
			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// The second key embeds the vendor error code. For example, a driver code of 42 gives
			// "database.error-insertFile-42". This same pattern is used by every write method in
			// this class.
			throw new BReportException("database.error",
					new StringBuffer().append("database.error").append("-insertFile-").append(e.getErrorCode())
							.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	/**
	 * Does the same status change as the shorter overload, and also stores an uploaded file and
	 * links it to the report as a scan. The order is: read the current state, update the report,
	 * insert the file, fetch its generated id, link it with scan 1, write history, commit. The
	 * same early return applies when both the old and new status are 6.
	 */
	public void changeReportStatus(long reportId, long newStatusId, long instanceId, String reportNumber, String name,
			long size, byte[] data, String contentType, boolean authorizationRequired, String comment,
			String statusComment) throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		long fileId = 0;
		try {
			conn = dataSource.getConnection();

			pstmt = conn.prepareStatement(GET_LAST_REPORT_STATE);
			pstmt.setLong(1, reportId);
			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				BReportItem reportItem = new BReportItem();
				reportItem.setReportId(rs.getLong(1));
				reportItem.setUserId(rs.getLong(2));
				reportItem.setReportTypeId(rs.getLong(3));
				reportItem.setStatusId(rs.getLong(4));
				reportItem.setInstanceId(rs.getLong(5));

				if (checkStatus(reportItem.getStatusId()) & checkStatus(newStatusId)) {
					return;
				}

				pstmt = conn.prepareStatement(CHANGE_REPORT_STATUSE);
				pstmt.setLong(1, newStatusId);
				if (instanceId == 0) {
					pstmt.setNull(2, Types.INTEGER);
				} else {
					pstmt.setLong(2, instanceId);
				}
				pstmt.setString(3, reportNumber);
				// Comment and report id are bound to indexes 4 and 5, matching the placeholder
				// order of CHANGE_REPORT_STATUSE.
				pstmt.setString(4, comment);

				pstmt.setLong(5, reportId);
				pstmt.executeUpdate();

				// insert file
				pstmt = conn.prepareStatement(INSERT_FILE_STMT);
				pstmt.setString(1, name);
				pstmt.setLong(2, size);
				// data must not be null: the ByteArrayInputStream constructor throws
				// NullPointerException on null, and that exception escapes without a rollback
				// call.
				ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
				// The stream length comes from the array itself, while the separate size argument
				// is stored as its own column. The two are not checked against each other.
				pstmt.setBinaryStream(3, bais1, data.length);
				pstmt.setString(4, contentType);
				// The boolean is stored as a number, true as 1 and false as 0.
				pstmt.setLong(5, authorizationRequired ? 1 : 0);
				pstmt.executeUpdate();

				// the id that this connection's insert into file was given
				pstmt = conn.prepareStatement(GET_NEW_FILE_ID_STMT);
				ResultSet rs1 = pstmt.executeQuery();
				// If no row comes back, fileId keeps its initial 0 and the link below is written
				// with file_id 0.
				if (rs1.next()) {
					fileId = rs1.getLong(1);
				}
				// insert scan
				pstmt = conn.prepareStatement(SET_SCAN);
				pstmt.setLong(1, fileId);
				pstmt.setLong(2, reportId);
				// scan is set to 1 and deleted to 0. The deleted value keeps the link visible to
				// GET_FILES_OF_REPORT until deleteImage sets it to 1.
				pstmt.setLong(3, 1);
				pstmt.setLong(4, 0);
				pstmt.executeUpdate();

				// insert history
				pstmt = conn.prepareStatement(INSERT_TO_HISTORY);
				pstmt.setLong(1, reportId);
				pstmt.setLong(2, reportItem.getStatusId());
				pstmt.setLong(3, newStatusId);
				if (reportItem.getInstanceId() == 0) {
					pstmt.setNull(4, Types.INTEGER);
				} else {
					pstmt.setLong(4, reportItem.getInstanceId());
				}

				if (instanceId == 0) {
					pstmt.setNull(5, Types.INTEGER);
				} else {
					pstmt.setLong(5, instanceId);
				}
				pstmt.setString(6, statusComment);
				pstmt.executeUpdate();

			} else {
				throw new BReportException("database.error", "no-data-found", "No data found");
			}

			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("database.error",
					new StringBuffer().append("database.error").append("-insertFile-").append(e.getErrorCode())
							.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ----------------Publish report--------------------------
	private static final String PUBLISH_REPORT = new StringBuffer()
			.append("update report set published=1 where id = ?").toString();

	/**
	 * Sets published = 1 for one report and commits. The affected row count is not checked, so an
	 * id with no report changes nothing and raises no error. No history row is written for this
	 * change.
	 */
	public void publishReport(long reportId) throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();

			pstmt = conn.prepareStatement(PUBLISH_REPORT);
			pstmt.setLong(1, reportId);
			pstmt.executeUpdate();

			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("database.error",
					new StringBuffer().append("database.error").append("-insertFile-").append(e.getErrorCode())
							.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ----------------Delete file from report---
	private static final String DELETE_IMAGE = new StringBuffer()
			.append("update report_file set deleted=1 where report_id = ? and file_id = ?").toString();

	/**
	 * Hides a file from a report by setting deleted = 1 on every report_file row with that report
	 * and file id pair; the file row itself is not removed. The public queries then skip the link,
	 * while getAdminReportList still returns it. An unmatched pair changes nothing and raises no
	 * error.
	 */
	public void deleteImage(long reportId, long fileId) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();

			pstmt = conn.prepareStatement(DELETE_IMAGE);
			pstmt.setLong(1, reportId);
			pstmt.setLong(2, fileId);
			pstmt.executeUpdate();

			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("database.error",
					new StringBuffer().append("database.error").append("-insertFile-").append(e.getErrorCode())
							.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ---------get instances-------------------
	private static final String GET_INSTANCES = new StringBuffer().append("select id, name").append(" from instances")
			.toString();

	/**
	 * Returns every row of instances as name/id pairs, with the same shape and the same error
	 * handling as getReportStatuses, in no set order.
	 */
	public List<BInstanceItem> getInstances() throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("Get all report status ").append(GET_INSTANCES).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		List<BInstanceItem> instanceItemList = new ArrayList<BInstanceItem>();
		try {
			try {
				log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
						.toString());
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_INSTANCES);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {

					// As with statuses, the constructor takes the name first and the id second.
					BInstanceItem instanceItem = new BInstanceItem(rs.getString(2), rs.getLong(1));
					instanceItemList.add(instanceItem);

				}
				return instanceItemList;
			} catch (SQLException e) {
				log.error(new StringBuffer().append("Could not getReport").append(", methodId = ").append(methodId)
						.toString(), e);
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error", new StringBuffer()
						.append("application.internal-subd-error").append(".get-instances").toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// -----------reject report---------------------
	public static final String REJECT_REPORT = new StringBuffer()
			.append("update report r set r.published = 0, r.report_status_id = ? where r.id = ?").toString();
	/**
	 * Has the same SQL text as INSERT_TO_HISTORY. rejectReport binds it the same way, except that
	 * the new instance is always NULL.
	 */
	private static final String INSERT_TO_HISTORY_REJECT = new StringBuffer()
			.append("insert into history(report_id, old_status_id, new_status_id, old_instance_id, new_instance_id, comment) values(?, ?, ?, ?, ?, ?)")
			.toString();

	/**
	 * Unpublishes a report and sets its status to statusId, then records the change in history
	 * with the old status, old instance, a NULL new instance and the given comment, and commits.
	 * Unlike changeReportStatus it skips the status-6 check and leaves r.instance_id unchanged. A
	 * missing report throws BReportException "no-data-found".
	 */
	public void rejectReport(long reportId, long statusId, String comment) throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LAST_REPORT_STATE);
			pstmt.setLong(1, reportId);
			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				BReportItem reportItem = new BReportItem();
				reportItem.setReportId(rs.getLong(1));
				reportItem.setUserId(rs.getLong(2));
				reportItem.setReportTypeId(rs.getLong(3));
				reportItem.setStatusId(rs.getLong(4));
				// The current status and instance are read first so the history row can show what
				// the report held before the update below.
				reportItem.setInstanceId(rs.getLong(5));

				pstmt = conn.prepareStatement(REJECT_REPORT);
				pstmt.setLong(1, statusId);
				pstmt.setLong(2, reportId);
				pstmt.executeUpdate();

				// insert history
				pstmt = conn.prepareStatement(INSERT_TO_HISTORY_REJECT);
				pstmt.setLong(1, reportId);
				pstmt.setLong(2, reportItem.getStatusId());
				pstmt.setLong(3, statusId);
				if (reportItem.getInstanceId() == 0) {
					pstmt.setNull(4, Types.INTEGER);
				} else {
					pstmt.setLong(4, reportItem.getInstanceId());
				}
				// The new instance is always written as NULL, even though the report row keeps its
				// current instance_id.
				pstmt.setNull(5, Types.INTEGER);

				pstmt.setString(6, comment);
				pstmt.executeUpdate();

			} else {
				throw new BReportException("database.error", "no-data-found", "No data found");
			}

			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("database.error",
					new StringBuffer().append("database.error").append("-insertFile-").append(e.getErrorCode())
							.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ---------------------------------Month report get-----------------------------
	private static final String GET_ALL_REPORT_LIST_BY_MONTH = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, ")
			.append("rt.name, rs.name, r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ")
			.append("where date_format(r.sys_date, '%c') = ? ").append("and date_format(r.sys_date, '%Y') = ? ")
			.append("and r.published = 1 ").append("order by r.id desc limit ?,? ").toString();

	/**
	 * Returns a page of published reports of every type from one month and year, newest first,
	 * with non-deleted files and no history. getReportCountByMonth gives the total for paging.
	 */
	public List<BReportItem> getMonthReportList(String month, String year, long start, long count)
			throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		try {
			try {
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_ALL_REPORT_LIST_BY_MONTH);
				// Parsed the same way as in the month-and-type list: "7" or "07" both become 7,
				// and non-numeric text throws NumberFormatException before any query runs.
				pstmt.setLong(1, Long.valueOf(month));
				pstmt.setLong(2, Long.valueOf(year));
				pstmt.setLong(3, start);
				pstmt.setLong(4, count);

				// The main query runs before the file statement is prepared. This is allowed
				// because the result set stays open while another statement is prepared and run on
				// the same connection.
				ResultSet rs = pstmt.executeQuery();

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);

				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}
					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList,
							rs.getString(8), rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12),
							rs.getString(13), rs.getString(14)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// ---------------------------------Month report get for map-----------------------------
	private static final String GET_ALL_REPORT_LIST_BY_MONTH_MAP = new StringBuffer()
			.append("select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, ")
			.append("rt.name, rs.name, r.report_status_id, r.instance_id, i.name instance, rt.report_type_code, r.longitude, r.latitude ")
			.append("FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ")
			.append("where date_format(r.sys_date, '%c') = ? ").append("and date_format(r.sys_date, '%Y') = ? ")
			.append("and r.published = 1 ").toString();

	/**
	 * The same published month and year filter as the paged version, but it returns every matching
	 * report in no set order, each with its non-deleted file links, so the list grows with that
	 * month's volume.
	 */
	public List<BReportItem> getMonthReportList(String month, String year) throws BReportException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		try {
			try {
				conn = dataSource.getConnection();
				pstmt = conn.prepareStatement(GET_ALL_REPORT_LIST_BY_MONTH_MAP);
				pstmt.setLong(1, Long.valueOf(month));
				pstmt.setLong(2, Long.valueOf(year));

				ResultSet rs = pstmt.executeQuery();

				pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);

				List<BReportItem> result = new ArrayList<BReportItem>();
				while (rs.next()) {

					pstmtGetFilesId.setLong(1, rs.getLong(1));
					ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
					List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
					while (rsGetFiles.next()) {
						BReportFileItem reportFileItem = new BReportFileItem();
						reportFileItem.setId(rsGetFiles.getLong(1));
						reportFileItem.setReportId(rsGetFiles.getLong(2));
						reportFileItem.setFileId(rsGetFiles.getLong(3));
						reportFileItem.setScan(rsGetFiles.getLong(4));
						reportFileItem.setDeleted(rsGetFiles.getLong(5));
						filesIdList.add(reportFileItem);
					}
					result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4),
							rs.getString(5), new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList,
							rs.getString(8), rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12),
							rs.getString(13), rs.getString(14)));
				}

				return result;
			} catch (SQLException e) {
				CommonOperations.rollbackConnection(conn);
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(), e.getMessage());
			}

		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	// get all report count by month
	private static final String GET_COUNT_ALL_REPORT_LIST_BY_MONTH = new StringBuffer().append("select count(r.id) ")
			.append("FROM report r ").append("where date_format(r.sys_date, '%c') = ? ")
			.append("and date_format(r.sys_date, '%Y') = ? ").append("and r.published = 1 ").toString();

	/**
	 * Counts published reports of every type in one month and year, using the same filter as
	 * getMonthReportList. The query touches only the report table, with no joins.
	 */
	public long getReportCountByMonth(String month, String year) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_COUNT_ALL_REPORT_LIST_BY_MONTH);
			// NumberFormatException from a bad month or year string escapes before a connection is
			// used for any query, though the connection has already been taken and is released by
			// finally.
			pstmt.setLong(1, Long.valueOf(month));
			pstmt.setLong(2, Long.valueOf(year));

			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error", new StringBuffer()
						.append("application.internal-subd-error").append(".get-report-list").toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get published report count
	private static final String GET_REPORT_COUNT = new StringBuffer().append("select count(id) from report")
			.append(" where published = 1").toString();

	/**
	 * Counts all published reports, giving the total for the paged getReportList(startPos,
	 * endPos). This query has no joins, while the list query only includes rows that have a
	 * matching type and status.
	 */
	public long getReportCount() throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_REPORT_COUNT);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get all waiting report count
	private static final String GET_ALL_WAITNG_REPORT_COUNT = new StringBuffer()
			.append("select count(r.id) FROM report r ").append("join report_type rt on r.report_type_id = rt.id ")
			.append("join report_status rs on r.report_status_id = rs.id ")
			.append("left join instances i on r.instance_id = i.id ").append("where r.published = 0 ")
			.append("and r.report_status_id <> 5").toString();

	/**
	 * Counts reports that are not published and whose status id is not 5, with the same joins and
	 * filter as getAdminReportList, so it gives that list's total for paging. The left join to
	 * instances does not change the count.
	 */
	public long getAllWaitingReportCount() throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ALL_WAITNG_REPORT_COUNT);

			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get all report count
	private static final String GET_ALL_REPORT_COUNT = new StringBuffer().append("select count(id) from report")
			.toString();

	/**
	 * Counts every row of the report table, published or not, with no joins or filters.
	 */
	public long getAllReportCount() throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ALL_REPORT_COUNT);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	// get published report count by type
	private static final String GET_TYPE_REPORT_COUNT = new StringBuffer()
			.append("select count(r.id) from report r, report_type rt where r.report_type_id = rt.id and r.published=1 and rt.report_type_code = ? ")
			.toString();

	/**
	 * Counts published reports whose type has the given report_type_code, matching the filter of
	 * getReportList(typeCode, startPos, endPos). A null or unknown code gives 0.
	 */
	public long getReportCountByType(String type) throws BReportException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long result = 0;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_TYPE_REPORT_COUNT);
			pstmt.setString(1, type);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
				result = rs.getLong(1);
			else
				throw new BReportException("application.internal-subd-error",
						new StringBuffer().append("application.internal-subd-error").append(".get-report-list")
								.toString(),
						"no-data-found");
			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer().append("application.internal-subd-error").append(".get-report-list").toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

}
