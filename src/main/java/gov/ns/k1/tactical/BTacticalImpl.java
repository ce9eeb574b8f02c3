/*
 * Reads and records tactical activities and their operators through JDBC on a pooled
 * BasicDataSource that must be set with setDataSource before any call. getTacticalList runs one
 * grouped query per activity type and, for each participant id in a row, calls
 * getTacticalOperatorShortList, which borrows a second connection of its own.
 * getTacticalOperatorList lists one operator's participations, and addTactical inserts an
 * activity, reads its generated id on the same connection, links participants and commits. Every
 * method closes its statement and connection in finally and turns SQLException into
 * BK1TacticalException after a rollback.
 */
package gov.ns.k1.tactical;

import com.garvirel.utils.db.CommonOperations;

import gov.ns.k1.operator.BK1OperatorImpl;
import gov.ns.k1.operator.BOperatorItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BTacticalImpl implements IBTactical {


    private static Logger log = Logger.getLogger(BK1OperatorImpl.class);
    /**
     * Null until injected; every method calls getConnection on it, so a call before setDataSource
     * fails with a NullPointerException that is not wrapped.
     */
    private BasicDataSource dataSource = null;

    public BasicDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The inner join on participants drops any activity that has no participant rows, and group by
     * ta.id turns the remaining rows into one row per activity with all operator ids joined by
     * commas in column 8.
     */
    private static final String GET_TACTICAL = new StringBuffer()
            .append("select ta.tactical_type_id, ")
            .append("tt.name tactical_type, ")
            .append("ta.id, ")
            .append("ta.name, ")
            .append("ta.date_start, ")
            .append("ta.date_end, ")
            .append("ta.purpose, ")
            .append("group_concat(tap.operator_id) operators, ")
            .append("tf.file_id, ")
            .append("f.name file_name, ")
            .append("ta.mover, ")
            .append("ta.assignment ")
            .append("from tactical_activity ta ")
            .append("join tactical_type tt on ta.tactical_type_id = tt.id ")
            .append("join tactical_activity_participant tap on ta.id = tap.tactical_activity_id ")
            .append("left join tactical_files tf on tf.tactical_activity_id = ta.id ")
            .append("left join file f on tf.file_id = f.id ")
            .append("where ta.tactical_type_id = ? group by ta.id")
            .toString();

    @Override
    public List<BTacticalItem> getTacticalList(long tacticalTypeId) throws BK1TacticalException {
        // Borrows a connection that stays open while each participant lookup borrows another, so
        // one call holds two pooled connections at a time.
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_TACTICAL);
            pstmt.setLong(1, tacticalTypeId);
            ResultSet rs = pstmt.executeQuery();
            List<BTacticalItem> result = new ArrayList<BTacticalItem>();
            while (rs.next()) {
                BTacticalItem tactItem = new BTacticalItem();

                // Columns are read by position in the select list of GET_TACTICAL, so reordering
                // that query means renumbering these reads.
                tactItem.setTacticalTypeId(rs.getLong(1));
                tactItem.setTacticalTypeName(rs.getString(2));
                tactItem.setId(rs.getLong(3));
                tactItem.setName(rs.getString(4));
                tactItem.setStartDate(new Date(rs.getTimestamp(5).getTime()));
                tactItem.setEndDate(new Date(rs.getTimestamp(6).getTime()));
                tactItem.setPurpose(rs.getString(7));

                // participant operator ids come as a comma-separated group_concat value
                String operIdArray = rs.getString(8);
                // For example "3,7" splits into two ids, and each one costs a separate query and
                // connection through getTacticalOperatorShortList.
                String[] arr = operIdArray.split(",");
                List<BOperatorItem> operItemList = new ArrayList<BOperatorItem>();
                for (int i = 0; i < arr.length; i++) {
                    long operId = Long.valueOf(arr[i]);
                    // A BK1TacticalException thrown here is not an SQLException, so it passes the
                    // catch below and leaves through finally without a rollback.
                    operItemList.add(getTacticalOperatorShortList(operId));
                }
                tactItem.setOperatorList(operItemList);

                // Columns 9 and 10, file id and file name, are passed over, so the next reads are
                // 11 and 12.
                tactItem.setMover(rs.getString(11));

                tactItem.setAssignment(rs.getString(12));

                result.add(tactItem);
            }

            return result;

        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1TacticalException("create-account.error"
                    , "create-account.error" + ".create-account"
                    , e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Implicit inner joins: an operator whose rank, job position or division row is missing
     * matches nothing, the same as an unknown id.
     */
    private static final String GET_OPERATOR_SHORT = new StringBuffer()
            .append("select o.id, ")
            .append("o.fname, ")
            .append("o.lname, ")
            .append("o.mname, ")
            .append("o.job_position_id, j.name job_position, ")
            .append("o.rank_id, r.name rank, ")
            .append("o.division_id, d.name division ")
            .append("from operator o, rank r, job_position j, division d ")
            .append("where o.job_position_id = j.id ")
            .append("and o.rank_id = r.id ")
            .append("and o.division_id = d.id ")
            .append("and o.id = ? ")
            .toString();

    /**
     * Returns one operator with id, names and the names of job position, rank and division; the
     * matching ids stay 0 because only the name columns are copied.
     */
    public BOperatorItem getTacticalOperatorShortList(long operId) throws BK1TacticalException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_SHORT);
            pstmt.setLong(1, operId);
            ResultSet rs = pstmt.executeQuery();
            // Created before the check, so a missing operator yields an empty item with id 0 and
            // null names rather than null.
            BOperatorItem operItem = new BOperatorItem();
            if (rs.next()) {
                operItem.setId(rs.getLong(1));
                operItem.setFname(rs.getString(2));
                operItem.setLname(rs.getString(3));
                operItem.setMname(rs.getString(4));
                operItem.setJobPositionName(rs.getString(6));
                operItem.setRankName(rs.getString(8));
                operItem.setDivisionName(rs.getString(10));
            }

            return operItem;

        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1TacticalException("create-account.error"
                    , "create-account.error" + ".create-account"
                    , e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Yields one row per participant row of the operator, so someone who took part in three
     * activities produces three rows with repeated operator columns.
     */
    private static final String GET_OPERATOR = new StringBuffer()
            .append("select o.id, ")
            .append("o.fname, ")
            .append("o.lname, ")
            .append("o.mname, ")
            .append("o.job_position_id, j.name job_position, ")
            .append("o.rank_id, r.name rank, ")
            .append("o.division_id, d.name division, ")

            .append("tap.activity_position, ")
            .append("tap.legend, ")
            .append("tap.tactical_activity_id, ")
            .append("tap.meet_agent, ")
            .append("tap.activity_action, ")
            .append("tap.exterm_objects, ")
            .append("tap.retarded_objects, ")
            .append("tap.notice, ")
            .append("tap.conclusion, ")
            .append("tap.penalty, ")
            .append("tap.encouragement ")

            .append("from operator o, rank r, job_position j, division d, tactical_activity_participant tap ")
            .append("where o.job_position_id = j.id ")
            .append("and o.rank_id = r.id ")
            .append("and o.division_id = d.id ")
            .append("and tap.operator_id = o.id ")
            .append("and o.id = ? ")
            .toString();

    /**
     * One item per activity the operator took part in: the operator's names, job position, rank
     * and division with that participation's position, legend, agent meeting, actions and counts.
     */
    public List<BOperatorItem> getTacticalOperatorList(long operId) throws BK1TacticalException {
        // Each call borrows and returns its own connection; unlike getTacticalList it makes no
        // further lookups per row.
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR);
            pstmt.setLong(1, operId);
            ResultSet rs = pstmt.executeQuery();
            // Stays empty, not null, when the operator has no participant rows or fails one of the
            // joins.
            List<BOperatorItem> result = new ArrayList<BOperatorItem>();
            while (rs.next()) {
                BOperatorItem operItem = new BOperatorItem();
                operItem.setId(rs.getLong(1));
                operItem.setFname(rs.getString(2));
                operItem.setLname(rs.getString(3));
                operItem.setMname(rs.getString(4));
                operItem.setJobPositionId(rs.getLong(5));
                operItem.setJobPositionName(rs.getString(6));
                operItem.setRankId(rs.getLong(7));
                operItem.setRankName(rs.getString(8));
                operItem.setDivisionId(rs.getLong(9));
                operItem.setDivisionName(rs.getString(10));
                operItem.setTacticalPsition(rs.getString(11));
                operItem.setLegend(rs.getString(12));
                // Index 13, the activity id, is passed over, so the agent meeting is read from 14
                // and the following fields shift with it.
                operItem.setAgentMeeting(rs.getString(14));
                operItem.setTacticalActions(rs.getString(15));
                // Column 16 is exterm_objects and 17 is retarded_objects; getLong returns 0 for a
                // null column.
                operItem.setKilledQnty(rs.getLong(16));
                operItem.setRetardedQnty(rs.getLong(17));
                result.add(operItem);
            }

            return result;

        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1TacticalException("create-account.error"
                    , "create-account.error" + ".create-account"
                    , e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * The seven placeholders follow the column list order, not the parameter order of addTactical,
     * which is why the binds below reorder the arguments.
     */
    private static final String ADD_TACTICAL = new StringBuffer()
            .append("insert into tactical_activity(tactical_type_id, name, date_start, date_end, assignment, purpose, mover) ")
            .append("values(? ,?, ?, ?, ?, ?, ?)")
            .toString();
    private static final String GET_NEW_TACTICAL_ID = new StringBuffer()
            .append("select last_insert_id()")
            .toString();
    /**
     * One row per participant, linking an operator id to the new activity id.
     */
    private static final String ADD_OPER_TO_TACTICAL = new StringBuffer()
            .append("insert into tactical_activity_participant(tactical_activity_id, operator_id) values (?, ?)")
            .toString();

    @Override
    public void addTactical(long tacticalTypeId, String assignment, String mover, String purpose, String name, String start, String end, long[] participantIds) throws BK1TacticalException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        // Created per call; SimpleDateFormat is not thread-safe, so it is not kept in a shared
        // field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {

            // Both dates are parsed before a connection is taken, so bad text fails without
            // touching the database; this is why the ParseException handler does no rollback.
            Date startDate = dateFormat.parse(start);
            Date endDate = dateFormat.parse(end);
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(ADD_TACTICAL);
            pstmt.setLong(1, tacticalTypeId);
            pstmt.setString(2, name);
            // Only the day is stored; java.sql.Date keeps the date part of the parsed moment.
            pstmt.setDate(3, new java.sql.Date(startDate.getTime()));
            pstmt.setDate(4, new java.sql.Date(endDate.getTime()));
            pstmt.setString(5, assignment);
            pstmt.setString(6, purpose);
            pstmt.setString(7, mover);
            pstmt.executeUpdate();

            // the id that this connection's insert of the activity was given
            pstmt = conn.prepareStatement(GET_NEW_TACTICAL_ID);
            ResultSet rs = pstmt.executeQuery();

            // Stays 0 only on the else path, which throws, so participants are never linked to id
            // 0.
            long tacticalId = 0;
            if (rs.next()) {
                tacticalId = rs.getLong(1);

                // With an empty participantIds array the activity is still inserted and committed,
                // but it never shows in getTacticalList, whose inner join on participants needs at
                // least one row.
                for (int i = 0; i < participantIds.length; i++) {
                    pstmt = conn.prepareStatement(ADD_OPER_TO_TACTICAL);
                    pstmt.setLong(1, tacticalId);
                    pstmt.setLong(2, participantIds[i]);
                    pstmt.executeUpdate();
                }
                // The activity row and its participants are committed together, so a failure on
                // the way leaves none of them.
                CommonOperations.commitConnection(conn);
            } else {
                // Raised inside the try but not an SQLException, so it skips the rollback handler
                // and only the finally block runs.
                throw new BK1TacticalException("application.internal-subd-error"
                        , "application.internal-subd-error" + "-insertFile-"
                        , "DB Error");
            }
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1TacticalException("create-account.error"
                    , "create-account.error" + ".create-account"
                    , e.getMessage());
        } catch (ParseException e) {
            // Thrown before any connection is opened, so there is nothing to roll back; finally
            // still closes the null statement and connection.
            throw new BK1TacticalException("create-account.error"
                    , "create-account.error" + ".wrong-date"
                    , e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }
}
