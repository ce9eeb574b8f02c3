/*
 * Writes user accounts and reports to a SQL database through a pooled DataSource that must be
 * injected with setDataSource before any call. getNewUserId creates an account whose login,
 * password source and identifiers all come from one random UUID, then reads back its key. The
 * newToReportTable overloads resolve a report type code to an id, insert a report, read its key
 * with last_insert_id and add a history row. The backwardReportUpdate overloads rewrite an
 * existing report and add a history row. Each public method opens its own connection, commits or
 * rolls back through CommonOperations, and wraps any SQLException in a BUserException.
 */
package com.rs.commons.vio.user;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BUserImpl implements IBUser {
    /**
     * Shared by all instances; only getNewUserId writes to it, with debug traces and an error
     * entry when its SQL fails.
     */
    private static Logger           log                             = Logger.getLogger( BUserImpl.class );
    /**
     * Null until setDataSource is called; a method called before that fails with a
     * NullPointerException at getConnection, which is not a SQLException and so is not wrapped in
     * BUserException.
     */
    private BasicDataSource         dataSource                      = null;
   
    public BasicDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }
    /**
     * Seven placeholders bound in column order: login, password, account_type_id, fname, lname,
     * ip_address, phone_identifier.
     */
    private static final String INSERT_ACCOUNT_USR_STMT = new StringBuffer()
        .append( "insert into account_usr(login, password, account_type_id, fname, lname, ip_address, phone_identifier) values(?, ?, ?, ?, ?, ?, ?) " ).toString();
    // the id that this connection's last insert was given
    private static final String GET_NEW_USER_ID_STMT = "select last_insert_id()";
    /**
     * Inserts one account row, commits it, then reads its key on the same connection and returns a
     * BUserItem carrying that key and the UUID used as phone identifier.
     */
    public BUserItem getNewUserId() throws BUserException {

        BUserItem userItem               = new BUserItem();
        
        // Millisecond timestamp used only to tag this call's log lines; two calls in the same
        // millisecond share a tag.
        long methodId = Calendar.getInstance().getTimeInMillis();
        
        String logString = new StringBuffer().append( "Insert new record to account_usr table function called. " )
            .append( "No parameters required." ).toString();
        log.debug(logString);
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        // the login, password and identifier of the new account: a random value, not the time
        String uniqValue = UUID.randomUUID().toString();
        try
        {
            log.debug(new StringBuffer()
                .append("trying to get connection")
                .append(", methodId = ").append(methodId).toString());
            
            conn = dataSource.getConnection();
            
            log.debug(new StringBuffer()
                .append("Have got connection")
                .append(", methodId = ").append(methodId).toString());
            
            pstmt = conn.prepareStatement( INSERT_ACCOUNT_USR_STMT );

            pstmt.setString(1, uniqValue);

            // The password column gets the Base64 text of the UUID's bytes in the platform default
            // charset; a 36-character UUID gives 36 bytes, which encode to 48 characters.
            byte[] encodedPassword = Base64.encodeBase64(uniqValue.getBytes());
            
            pstmt.setString(2, new String( encodedPassword ));
            
            // Constant account type id, so every account this method creates gets the same type.
            pstmt.setLong(3, 2);
            
            pstmt.setString(4, uniqValue);
            pstmt.setString(5, uniqValue);
            // No address is available here, so ip_address is stored as an empty string.
            pstmt.setString(6, "");
            pstmt.setString(7, uniqValue);
            
            log.debug(new StringBuffer()
                .append("trying to execute query")
                .append(", methodId = ").append(methodId).toString());
            
            pstmt.executeUpdate();
            
            log.debug(new StringBuffer()
                .append("query executed successfully")
                .append(", methodId = ").append(methodId).toString());
            
            // The commit comes before the key query, and that query must run on this same conn,
            // since another pooled connection would report its own last insert.
            CommonOperations.commitConnection(conn);

            pstmt = conn.prepareStatement( GET_NEW_USER_ID_STMT );
            ResultSet rs = pstmt.executeQuery();
            // If no row comes back, the item is still returned, just without an id or phone
            // identifier.
            if (rs.next()) {
                userItem.setId( rs.getLong( 1 ) );
                userItem.setPhone_identifier( uniqValue );
            }
            
            return userItem;
        }
        catch (SQLException e)
        {
            // A failure in the key query comes after the commit above, so the rollback cannot
            // remove the committed account row even though the caller gets an exception.
            log.error(new StringBuffer()
                .append("Could not insertFile")
                .append(", methodId = ").append(methodId).toString(), e);
            CommonOperations.rollbackConnection(conn);
            // The key is the two strings joined with no separator, giving
            // application.internal-subd-errorinsert-new-user; the SQL error text becomes the
            // message text.
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-user").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Maps a report type code to its id; the insert methods fall back to id 1 when no row matches.
     */
    private static final String GET_REPORT_TYPE = new StringBuffer()
        .append( "select id from report_type where report_type_code = ?" ).toString();
    private static final String INSERT_REPORT_STMT = new StringBuffer()
    .append( "insert into report(user_id, header, comment, report_type_id) values(?, ?, ?, ?) " ).toString();
    private static final String GET_NEW_REPORT_ID_STMT = "select last_insert_id()";
    /**
     * Used both to open a report's history and to extend it; old and new status are both bound to
     * the same statusId.
     */
    private static final String FIRST_INSERT_TO_HISTORY_TABLE = new StringBuffer()
    .append( "insert into history(report_id, old_status_id, new_status_id) values(?, ?, ?)" ).toString();
    
    /**
     * Runs four steps on one connection: resolve the type code, insert the report, read its key
     * with last_insert_id, and add a history row for that key. statusId goes only to the history
     * row, not to the report row. The commit is the last step, so an SQLException in any step
     * leads to the rollback call without a commit from this method.
     */
    public long newToReportTable(long userId, String header, String comment, long statusId, String reportType) throws BUserException {

        // Sentinel that is returned, and also written to history as report_id, if last_insert_id
        // yields no row.
        long result = -777;
        Connection conn = null;
        PreparedStatement pstmt = null;
        // Used when reportType matches no report_type row; for example, an unknown code still
        // inserts the report, with type id 1.
        long reportTypeId = 1;
        try
        {   
            conn = dataSource.getConnection();
            
            pstmt = conn.prepareStatement( GET_REPORT_TYPE );
            pstmt.setString(1, reportType);
            ResultSet rs0 = pstmt.executeQuery();
            if (rs0.next()){
                reportTypeId = rs0.getLong( 1 );
            }
            pstmt = conn.prepareStatement( INSERT_REPORT_STMT );

            pstmt.setLong(1, userId);
            pstmt.setString(2, header);
            pstmt.setString(3, comment);
            
            pstmt.setLong(4, reportTypeId);
            
            pstmt.executeUpdate();
            
            pstmt = conn.prepareStatement( GET_NEW_REPORT_ID_STMT );
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong( 1 );
            }
                
            pstmt = conn.prepareStatement( FIRST_INSERT_TO_HISTORY_TABLE );
            pstmt.setLong(1, result);
            pstmt.setLong(2, statusId);
            pstmt.setLong(3, statusId);
            
            pstmt.executeUpdate();
            
            CommonOperations.commitConnection(conn);

            
            return result;
        }
        catch (SQLException e)
        {
            CommonOperations.rollbackConnection(conn);
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-report").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
    }
    
    private static final String INSERT_REPORT_STMT_GEO = new StringBuffer()
    .append( "insert into report(user_id, header, comment, longitude, latitude, report_type_id) values(?, ?, ?, ?, ?, ?) " ).toString();    

    /**
     * Same four steps as the shorter overload, with lon and lat stored in the longitude and
     * latitude columns as the strings given.
     */
    public long newToReportTable(long userId, String header, String comment, long statusId, String lon, String lat, String reportType, long firstInstanceId) throws BUserException {

        long result = -777;
        Connection conn = null;
        PreparedStatement pstmt = null;
        long reportTypeId = 1;
        try
        {   
            conn = dataSource.getConnection();
            
            pstmt = conn.prepareStatement( GET_REPORT_TYPE );
            pstmt.setString(1, reportType);
            ResultSet rs0 = pstmt.executeQuery();
            if (rs0.next()){
                reportTypeId = rs0.getLong( 1 );
            }
            pstmt = conn.prepareStatement( INSERT_REPORT_STMT_GEO );

            pstmt.setLong(1, userId);
            pstmt.setString(2, header);
            pstmt.setString(3, comment);
            // Placeholder 4 is longitude and 5 is latitude, matching this method's lon-then-lat
            // parameter order.
            pstmt.setString(4, lon);
            pstmt.setString(5, lat);
            pstmt.setLong(6, reportTypeId);
            
            pstmt.executeUpdate();
            
            pstmt = conn.prepareStatement( GET_NEW_REPORT_ID_STMT );
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong( 1 );
            }
                
            pstmt = conn.prepareStatement( FIRST_INSERT_TO_HISTORY_TABLE );
            pstmt.setLong(1, result);
            pstmt.setLong(2, statusId);
            pstmt.setLong(3, statusId);
            
            pstmt.executeUpdate();
            
            CommonOperations.commitConnection(conn);

            
            return result;
        }
        catch (SQLException e)
        {
            CommonOperations.rollbackConnection(conn);
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-report").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
    }
    private static final String IS_IN_STOCK = new StringBuffer()
    .append( "select count(id) from report where id = ? " ).toString();    
    /**
     * Returns true when a report row with this id exists. count(id) always yields one row, so a
     * missing id gives 0 and thus false. The method uses its own connection, outside any caller's
     * transaction.
     */
    private boolean isBackwardReport(long reportId) throws BUserException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean result = false;
        long count = 0;
        try
        {   
            conn = dataSource.getConnection();
            
            pstmt = conn.prepareStatement( IS_IN_STOCK );
            pstmt.setLong(1, reportId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()){
                count= rs.getLong( 1 );
            }
            if (count != 0){
                result = true;
            }
        }
        catch (SQLException e)
        {
            CommonOperations.rollbackConnection(conn);
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-report").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
        return result;
    }
    
    /**
     * Six placeholders: comment, status, latitude, longitude, type code and id, with latitude
     * before longitude, the reverse of the method's parameters. If no report_type row has the
     * code, the scalar subquery gives NULL for report_type_id instead of the fallback 1 used on
     * insert.
     */
    public static final String UPDATE_REPORT = new StringBuffer()
    .append( "update report set comment = ?, report_status_id = ?, latitude = ?, " ).append( "longitude = ?, published = 0, report_type_id = (select id from report_type where report_type_code = ?) where id = ?" ).toString();
    
    
    /**
     * Rewrites comment, status, coordinates and type of an existing report, resets published to 0,
     * then adds a history row, and commits both together at the end. An id with no matching row
     * updates nothing, but the history row is still inserted.
     */
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String lon, String lat, String reportType) throws BUserException {

        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {   
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement( UPDATE_REPORT );
            pstmt.setString(1, comment);
            pstmt.setLong(2, statusId);
            // lat goes to position 3 because the SQL lists latitude first.
            pstmt.setString(3, lat);
            pstmt.setString(4, lon);
            pstmt.setString(5, reportType);
            pstmt.setLong(6, reportId);
            pstmt.executeUpdate();
                
            // Old and new status are both the new statusId, so this row does not record the status
            // the report had before the update.
            pstmt = conn.prepareStatement( FIRST_INSERT_TO_HISTORY_TABLE );
            pstmt.setLong(1, reportId);
            pstmt.setLong(2, statusId);
            pstmt.setLong(3, statusId);
            
            pstmt.executeUpdate();
            
            CommonOperations.commitConnection(conn);
        }
        catch (SQLException e)
        {
            CommonOperations.rollbackConnection(conn);
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-report").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
    }
    
    
    
    /**
     * UPDATE_REPORT without the coordinate columns, so stored latitude and longitude stay as they
     * are; its four placeholders are comment, status, type code and id.
     */
    public static final String UPDATE_REPORT_NO_LATLON = new StringBuffer()
    .append( "update report set comment = ?, report_status_id = ?, " ).append( "published = 0, report_type_id = (select id from report_type where report_type_code = ?) where id = ?" ).toString();
    
    
    /**
     * For callers without coordinates: the same update-then-history sequence, with the same NULL
     * type outcome for an unknown code.
     */
    public void backwardReportUpdate(long userId, long reportId, String comment, long statusId, String reportType) throws BUserException {

        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {   
            conn = dataSource.getConnection();
           
            pstmt = conn.prepareStatement( UPDATE_REPORT_NO_LATLON );
            pstmt.setString(1, comment);
            pstmt.setLong(2, statusId);
            pstmt.setString(3, reportType);
            pstmt.setLong(4, reportId);
            pstmt.executeUpdate();
                
            pstmt = conn.prepareStatement( FIRST_INSERT_TO_HISTORY_TABLE );
            pstmt.setLong(1, reportId);
            pstmt.setLong(2, statusId);
            pstmt.setLong(3, statusId);
            
            pstmt.executeUpdate();
            
            CommonOperations.commitConnection(conn);
        }
        catch (SQLException e)
        {
            CommonOperations.rollbackConnection(conn);
            throw new BUserException( "application.internal-subd-error",
                new StringBuffer()
                .append("application.internal-subd-error")
                .append("insert-new-report").toString(), 
                e.getMessage());
        }
        finally
        {
            CommonOperations.closeStatement( pstmt );
            CommonOperations.closeConnection(conn);
        }
    }    
}
