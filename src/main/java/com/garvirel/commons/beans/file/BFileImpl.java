/*
 * Stores uploaded files as rows of a 'file' table over JDBC, links them to reports and articles,
 * and keeps a second table of rescaled JPEG copies of images keyed by file id, width and height.
 * Each database method takes its own connection from the injected pool, runs its statements and
 * asks CommonOperations to commit. On SQLException most of them ask for a rollback and rethrow a
 * BFileException built from a fixed key, a code naming the method tag and the driver's error code,
 * and the driver's message. New row ids come from MySQL's last_insert_id(), read on the same
 * connection that did the insert. getSizedImage looks in the rescaled-image table first, and on a
 * miss scales the stored image and writes the result back, so the next request for the same size
 * is served from that table.
 */
package com.garvirel.commons.beans.file;

import com.garvirel.utils.db.CommonOperations;

import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * The only instance state is the data source. Every other field is a constant SQL string or the
 * logger, so each method's connection, statements and result sets are local to the call.
 */
public class BFileImpl implements IBFile {

    /**
     * Shared log4j logger. Most methods tag their debug and error lines with methodId, a
     * millisecond timestamp taken at entry, so the lines from one call can be grouped; two calls
     * starting in the same millisecond share a tag.
     */
    private static Logger log = Logger.getLogger(BFileImpl.class);

    //DataSource instance
    private BasicDataSource dataSource = null;
    
    //Returns the data source
    public BasicDataSource getDataSource() {
    	return dataSource;
    }
    
    //Sets the datasource
    public void setDataSource(BasicDataSource dataSource) {
    	this.dataSource = dataSource;
    }

    //Statement that is used to get the id that this connection's insert into file was given
    private static final String GET_NEW_FILE_ID_STMT = "select last_insert_id()";

    /**
     * The column order fixes the parameter indexes used by insertFile and changeImage: 1 name, 2
     * size, 3 data, 4 content_type, 5 authorization_required.
     */
    private static final String INSERT_FILE_STMT = 
        new StringBuffer().append("insert into file")
                          .append("(name, size, data, content_type, authorization_required)")
                          .append(" values(?, ?, ?, ?, ?) ")
                          .toString();
    
    /**
     * Inserts one file row and returns its generated id. The size argument is stored as given and
     * is not compared with data.length, which is what the blob stream length uses. data must be
     * non-null, because its length is read. On SQLException the driver error code is appended to
     * the exception code: error 1234 gives "application.internal-subd-error-insertFile-1234".
     */
    public long insertFile(String name, long size, byte[] data, String contentType, boolean authorizationRequired)
            throws BFileException {
        Calendar cal = Calendar.getInstance();
        // Milliseconds since the epoch at entry. It is only used to tag the log lines of this
        // call.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("insertFile called,  ")
                       		   .append("name = ")
                               .append(name)
                               .append("size = ")
                               .append(size)
                               .append("contentType = ")
                               .append(contentType)
                               .append("INSERT_FILE_STMT = ")
                               .append(INSERT_FILE_STMT)
                               .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        	
        	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());

            pstmt = conn.prepareStatement(INSERT_FILE_STMT);
            pstmt.setString(1, name);
            pstmt.setLong(2, size);
            // The stream covers the whole array and the length passed alongside it is data.length,
            // so the driver reads exactly that many bytes into the blob column.
            ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
            pstmt.setBinaryStream(3, bais1, data.length);
            pstmt.setString(4, contentType);
            // The flag is stored as 1 or 0. The readers in this class turn it back into a boolean
            // by comparing with 1.
            pstmt.setLong(5, authorizationRequired ? 1 : 0);            
            log.debug(new StringBuffer().append("trying to execute quesry")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            pstmt.executeUpdate();
            log.debug(new StringBuffer().append("quesry executed successfully")
			.append(", methodId = ")
			.append(methodId)
			.toString());
            // The commit comes before the id lookup. The lookup still works after it, because the
            // connection stays open until the finally block.
            CommonOperations.commitConnection(conn);
            // to find the id of this insert, whatever other connections insert meanwhile
            pstmt = conn.prepareStatement(GET_NEW_FILE_ID_STMT);
            ResultSet rs = pstmt.executeQuery();
            long fileId = 0;
            if (rs.next()) {
            	fileId =  rs.getLong(1);
            }
            // Returns 0 only if the query yields no row.
            return fileId;
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not insertFile")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            // conn is still null here when getConnection itself threw, so CommonOperations
            // receives null in that case.
            CommonOperations.rollbackConnection(conn);
            // The three arguments are the fixed key, that key joined with the method tag and the
            // driver's error code, and the driver's message text.
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-insertFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	// pstmt holds whichever statement was prepared last. That is the insert statement if
        	// the method stopped before the id query, and the id query otherwise.
        	CommonOperations.closeStatement(pstmt);
        	
            CommonOperations.closeConnection(conn);
        }
    }
    
    /**
     * Parameter indexes: 1 name, 2 authorization flag, 3 id of the row to change. The data, size
     * and content type columns are not touched.
     */
    private static final String UPDATE_FILE_STMT
    	= new StringBuffer().append("update file ")
	                		.append("set name=?, authorization_required=? ")
	                		.append("where id = ?")
	                		.toString();	

    /**
     * Updates row in 'file' table to the specified values.
     * @param id id of the row to update
     * @param name new name value
     * @param isAuthorizationRequired new isAuthorizationRequired value
     * @throws BFileException if something went wrong -- mainly, when any db (internal)
     * SQLExceptions raised
     */
    public void updateFile(long id, String name, boolean isAuthorizationRequired)
            throws BFileException {
        Calendar cal = Calendar.getInstance();
        // Timestamp tag for this call's log lines, as in insertFile.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("updateFile called,  ")
                       		   .append("id = ")
							   .append(id)
							   .append("name = ")
                               .append(name)
                               .append("isAuthorizationRequired = ")
                               .append(isAuthorizationRequired)
                               .append("UPDATE_FILE_STMT = ")
                               .append(UPDATE_FILE_STMT)
                               .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        	
        	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());

            pstmt = conn.prepareStatement(UPDATE_FILE_STMT);
           	// JDBC binds parameters by index, so setting index 3 before indexes 1 and 2 has the
           	// same effect as setting them in order.
           	pstmt.setLong(3, id);
            pstmt.setString(1, name);
            // Written as 1 or 0, matching insertFile, so getFile and getFileList read it back
            // correctly.
            if (isAuthorizationRequired) pstmt.setLong(2, 1);
            else pstmt.setLong(2, 0);
            log.debug(new StringBuffer().append("trying to execute quesry")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            // An id that matches no row updates nothing and raises no error. The affected-row
            // count is discarded, so the caller cannot tell this case from a successful change.
            pstmt.executeUpdate();
            log.debug(new StringBuffer().append("quesry executed successfully")
			.append(", methodId = ")
			.append(methodId)
			.toString());
            CommonOperations.commitConnection(conn);
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not updateFile")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-updateFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }
    
    /**
     * Replaces the blob, size and content type of one existing row. It is used by updateImage.
     */
    private static final String UPDATE_IMAGE_STMT = new StringBuffer()
		.append("update file set data = ?, size = ?, content_type = ? where id = ? ").toString();
    
    private static final String DELETE_IMAGE_STMT = 
        new StringBuffer()
        .append("delete from file where id = ?").toString();
    
    /**
     * Overwrites the blob of an existing row with data. Size is set to data.length and the content
     * type is always set to "image/jpeg", whatever the bytes hold. Name and flag are kept.
     * Rescaled copies in the cache table are not touched; deleteSizedImages removes them. This
     * method writes no debug lines, and its exception code carries the "-insertFile-" tag.
     */
    public void updateImage(long id, byte[] data) throws BFileException {
    	 Calendar cal = Calendar.getInstance();
         long methodId = cal.getTimeInMillis();
         Connection conn = null;
         PreparedStatement pstmt = null;
         try {
         	conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(UPDATE_IMAGE_STMT);

            // The id goes to index 4, the WHERE placeholder. Indexes 1 to 3 are the SET columns.
            pstmt.setLong(4, id);
            
             ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
             pstmt.setBinaryStream(1, bais1, data.length);
             // The stored size is derived from the array, so it always equals the byte count just
             // written: a 5000-byte array stores size 5000.
             pstmt.setLong(2, data.length);
             pstmt.setString(3, "image/jpeg");
             
             pstmt.executeUpdate();
             CommonOperations.commitConnection(conn);
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not update File")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-insertFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }    		
    }
    
    private static final String DELETE_FILE_STMT 
    	= new StringBuffer().append("delete from file where id = ?").toString();	
    
    /**
     * Deletes one row of the file table by id. An id that matches nothing deletes nothing and does
     * not throw.
     */
    public void deleteFile(long id) throws BFileException {
        Calendar cal = Calendar.getInstance();
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("deleteFile called,  ")
                       		   .append("id = ")
							   .append(id)
                               .append(", DELETE_FILE_STMT = ")
                               .append(DELETE_FILE_STMT)
                               .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        	
        	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());

            pstmt = conn.prepareStatement(DELETE_FILE_STMT);
            // The id is the only parameter of DELETE_FILE_STMT.
            pstmt.setLong(1, id);
            log.debug(new StringBuffer().append("trying to execute quesry")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            pstmt.executeUpdate();
            log.debug(new StringBuffer().append("quesry executed successfully")
			.append(", methodId = ")
			.append(methodId)
			.toString());
            // This commit covers only the single delete statement.
            CommonOperations.commitConnection(conn);
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not deleteFile")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-deleteFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }
    
    /**
     * The column order maps straight onto the BFileItem constructor: id, name, size, data, content
     * type, flag.
     */
    private static final String GET_FILE_STMT 
    	= new StringBuffer()
    		.append("select t.id, t.name, t.size, t.data, t.content_type, ")
    		.append("t.authorization_required from file t where t.id = ?")
    		.toString();
    
    /**
     * Borrows the caller's connection and never commits or closes it; it closes only its own
     * statement. A missing row raises a BFileException rather than an SQLException, so that
     * exception passes through the catch in getFile(long) unchanged, while that method's finally
     * still closes the connection.
     */
    private BFileItem getFile(long id, Connection conn)
            throws BFileException, SQLException {
        Calendar cal = Calendar.getInstance();
        // Timestamp tag for this call's log lines.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("getFile called,  ")
                       		   .append("id = ")
							   .append(id)
                               .append(", conn = ")
                               .append(conn)
                               .append(", GET_FILE_STMT = ")
                               .append(GET_FILE_STMT)
                               .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        

        PreparedStatement pstmt = null;
        try {
            // Runs on the connection that getFile(long) passed in. No connection is opened here.
            pstmt = conn.prepareStatement(GET_FILE_STMT);
            pstmt.setLong(1, id);
            log.debug(new StringBuffer().append("trying to execute quesry")
							    .append(", methodId = ")
							    .append(methodId)
							    .toString());        
            ResultSet rs = pstmt.executeQuery();
            // No row for the id is reported to the caller as a dictionary error, not as a database
            // error.
            if (!rs.next()) {
                log.debug(new StringBuffer().append("file with id = ")
									    .append(id)
									    .append(" not found in the data base")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        
                throw new BFileException(
                        "application.dictionarys.error",
                        "no-such-file-in-data-base.error.message",
                        "No such file in database found");
            }
            // getBytes loads the whole blob into memory. The flag is true only when the stored
            // value is exactly 1; any other value, such as 2, gives false.
            BFileItem result = new BFileItem(
                    rs.getLong(1),
                    rs.getString(2),
                    rs.getLong(3),
                    rs.getBytes(4),
                    rs.getString(5),
                    rs.getLong(6) == 1);
            log.debug(new StringBuffer().append("file found, name = ")
					    				.append(result.getName())
					    				.append(", size = ")
					    				.append(result.getSize())
					    				.append(", methodId = ")
					    				.append(methodId)
					    				.toString());        
            return result;
        } finally {
        	// Only the statement is closed here. The connection belongs to the caller and stays
        	// open.
        	CommonOperations.closeStatement(pstmt);
        }
    }

    /**
     * Returns a full file bean by id.
     * @param id file id
     * @return file item bean
     * @throws BFileException if the rotten something happens (mainly, internal sql
     * exceptions)
     */
    public BFileItem getFile(long id) throws BFileException {
        Calendar cal = Calendar.getInstance();
        // Timestamp tag for this call's log lines.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("getFile called,  ")
                       		   .append("id = ")
							   .append(id)
                               .append(", GET_FILE_STMT = ")
                               .append(GET_FILE_STMT)
                               .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        Connection conn = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
							    .append(", methodId = ")
							    .append(methodId)
							    .toString());        	
 	    	// This connection is handed to the private overload and is closed in the finally block
 	    	// below.
 	    	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
							    .append(", methodId = ")
							    .append(methodId)
							    .toString());
            // The return value is computed before the finally block runs, so the connection is
            // closed only after the row has been read into the bean.
            return getFile(id, conn);
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not getFile")
							    .append(", methodId = ")
							    .append(methodId)
							    .toString(), e);            
            // This is a rollback request on a connection that has only read data.
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-getFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * The data column is left out, so list items carry null data. "where 1=1" lets optional
     * filters be appended, each starting with " and ".
     */
    private static final String GET_FILE_LIST_STMT = new StringBuffer()
	.append("select t.id, t.name, t.size, t.content_type, ")
	.append("t.authorization_required from file t where 1=1")
	.toString();
    
    /**
     * Returns list of file items -- ie files found for the specified criteria.
     * Note that the file data is not retrieved from the data base and so each
     * returned item contains the other bean data only (use
     * {@link com.garvirel.commons.beans.file.IBFile#getFile(long)}
     * to get full bean for the item)
     * @param id file item id; null or -111 means no filtering by id
     * @return list of file items as descripted herein 
     * @throws BFileException
     */
    public List<BFileItem> getFileList(Long id)
            throws BFileException {
        Calendar cal = Calendar.getInstance();
        // Timestamp tag for this call's log lines.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("getFileList called,  ")
                              .append(", GET_FILE_LIST_STMT = ")
                              .append(GET_FILE_LIST_STMT)
                              .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        	
		   	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());

             StringBuffer buffer = new StringBuffer(GET_FILE_LIST_STMT);
            // The same test appears twice: once to build the SQL and once to bind the parameter.
            // The two must stay in step, or the placeholder count won't match the bound values.
            // For id 7 the SQL ends "where 1=1 and t.id = ? " and 7 is bound at index 1; for null
            // or -111 no placeholder is added and every row is returned.
            if (id != null && id.longValue() != -111L) {
                buffer.append(" and t.id = ? "); // check args if they're not empty
            }
            pstmt = conn.prepareStatement(buffer.toString());

            // set parameters
            int idx = 1;
            if (id != null && id.longValue() != -111L) {
                // The Long is unboxed for setLong. idx then becomes 2, ready for any further
                // filter.
                pstmt.setLong(idx++, id);       // set id          			               
            }
            log.debug(new StringBuffer().append("trying to execute quesry")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            
            ResultSet rs = pstmt.executeQuery();
            List<BFileItem> result = new ArrayList<BFileItem>();
            while (rs.next()) {
                // The content type is column 4 here, not 5 as in GET_FILE_STMT, because the data
                // column is skipped. The data argument is passed as null on purpose.
                result.add(new BFileItem(rs.getLong(1), rs.getString(2), 
                        rs.getLong(3), null, rs.getString(4), rs.getLong(5) == 1));
            }
            // When nothing matches, the method returns an empty list, not null.
            log.debug(new StringBuffer().append(result.size())
			    .append(" files found, returning result")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            return result;
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not getFile")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-getFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }
    
    /**
     * Creates a link row between a file and a report.
     */
    private static final String ADD_FILE_TO_REPORT_STMT
    	= new StringBuffer()
			.append("insert into report_file(file_id, report_id)")
			.append(" values(?, ?)")
			.toString();
    
    /**
     * Same query as GET_NEW_FILE_ID_STMT. After the report_file insert it yields that row's
     * generated id, again only on the same connection.
     */
    private static final String GET_NEW_REPORT_FILE_ID_STMT =
        "select last_insert_id()";

	/**
	 * Add row in 'report_file' table to the specified values.
	 * @param fileId file id value
	 * @param reportId report id value
	 * @return the id of the inserted 'report_file' row
	 * @throws BFileException if something went wrong -- mainly, when any db (internal)
	 * SQLExceptions raised
	 */
    public long addFileToReport(long fileId, long reportId)
            throws BFileException {
        Calendar cal = Calendar.getInstance();
        // Timestamp tag for this call's log lines.
        long methodId = cal.getTimeInMillis();
        String logString = 
            new StringBuffer().append("getFileList called,  ")
                              .append(", ADD_FILE_TO_REPORT_STMT = ")
                              .append(ADD_FILE_TO_REPORT_STMT)
                              .append(", methodId =")
							   .append(methodId)
							   .toString();
        log.debug(logString);        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	log.debug(new StringBuffer().append("trying to get connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());        	
        	conn = dataSource.getConnection();
        	log.debug(new StringBuffer().append("Have got connection")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString());

            // Both ids are bound as given. This code does not check that the file or the report
            // exists.
            pstmt = conn.prepareStatement(ADD_FILE_TO_REPORT_STMT);
            pstmt.setLong(1, fileId);
            pstmt.setLong(2, reportId);
            
            log.debug(new StringBuffer().append("trying to execute quesry")
			    .append(", methodId = ")
			    .append(methodId)
			    .toString());        
            pstmt.executeUpdate();
            log.debug(new StringBuffer().append("quesry executed successfully")
			.append(", methodId = ")
			.append(methodId)
			.toString());
            // The commit comes before the id read, as in insertFile. The id is read on the same
            // connection before the finally block closes it.
            CommonOperations.commitConnection(conn);
            // to find the id of this insert
            pstmt = conn.prepareStatement(GET_NEW_REPORT_FILE_ID_STMT);
            ResultSet rs = pstmt.executeQuery();
            long reportFileId = 0;
            if (rs.next()) {
            	reportFileId = rs.getLong(1);
            }
            // The result is 0 only when the id query returns no row.
            return reportFileId;
        } catch(SQLException e) {
            log.error(new StringBuffer().append("Could not insertFile")
									    .append(", methodId = ")
									    .append(methodId)
									    .toString(), e);            
            CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-insertFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
        } finally {
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Like ADD_FILE_TO_REPORT_STMT, but also writes the scan and deleted columns.
     */
    private static final String ADD_SCANNED_FILE_TO_REPORT_STMT
	= new StringBuffer()
		.append("insert into report_file(file_id, report_id, scan, deleted)")
		.append(" values(?, ?, ?, ?)")
		.toString();
	
	/**
	 * Same flow as the two-argument overload: insert the link, commit, then read last_insert_id()
	 * on the same connection. scan and deleted are written exactly as passed. This version writes
	 * no log lines at all, including for an SQLException before it is rethrown.
	 */
	public long addFileToReport(long fileId, long reportId, long scan, long deleted)
        throws BFileException
	{
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
        	conn = dataSource.getConnection();
	        pstmt = conn.prepareStatement(ADD_SCANNED_FILE_TO_REPORT_STMT);
	        pstmt.setLong(1, fileId);
	        pstmt.setLong(2, reportId);
	        pstmt.setLong(3, scan);
	        pstmt.setLong(4, deleted);
	        
	        pstmt.executeUpdate();
	        // The link row is committed before its id is read, so the id query only reads data.
	        CommonOperations.commitConnection(conn);
	        // to find the id of this insert
	        pstmt = conn.prepareStatement(GET_NEW_REPORT_FILE_ID_STMT);
	        ResultSet rs = pstmt.executeQuery();
	        long reportFileId = 0;
	        if (rs.next()) {
            	reportFileId = rs.getLong(1);
	        }
	        return reportFileId;
	    } catch(SQLException e) {
	        CommonOperations.rollbackConnection(conn);
	        throw new BFileException(
	        		"application.internal-subd-error",
	        		new StringBuffer().append("application.internal-subd-error")
				                  .append("-insertFile-")
				                  .append(e.getErrorCode())
				                  .toString(),
				e.getMessage());
	    } finally {
	    	CommonOperations.closeStatement(pstmt);
	        CommonOperations.closeConnection(conn);
	    }
	}
	
	/**
	 * The width and height columns hold the requested bounds, not the real size of the scaled
	 * image. An 800x600 image asked for at 200x200 is stored under 200x200, although it scales to
	 * 200x150.
	 */
	private static final String ADD_CASHED_IMG_STMT 
	= new StringBuffer().append("insert into sized_images_cashe")
 	                    .append("(file_id, width, height, data)")
 	                    .append(" values(?, ?, ?, ?) ")
 	                    .toString();

	/**
	 * Inserts one rescaled copy. There is no check for an existing row with the same file id,
	 * width and height. data must be non-null, because its length is read for the blob stream.
	 */
	public void addCasheImage(long fileId, long width, long height, byte[] data) throws
			BFileException {
		Calendar cal = Calendar.getInstance();
	    // Timestamp tag for this call's log lines.
	    long methodId = cal.getTimeInMillis();
	    String logString = 
	        new StringBuffer().append("insertFile called,  ")
	                   		   .append("fileId = ")
	                           .append(fileId)
	                           .append("width = ")
	                           .append(width)
	                           .append("height = ")
	                           .append(height)
	                           .append("ADD_CASHED_IMG_STMT = ")
	                           .append(ADD_CASHED_IMG_STMT)
	                           .append(", methodId =")
	    					   .append(methodId)
	    					   .toString();
	    
	    log.debug(logString);        
	    
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	log.debug(new StringBuffer().append("trying to get connection")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString());        	
	    	conn = dataSource.getConnection();
	    	log.debug(new StringBuffer().append("Have got connection")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString());
	
	        pstmt = conn.prepareStatement(ADD_CASHED_IMG_STMT);
	        pstmt.setLong(1, fileId);
	        pstmt.setLong(2, width);
	        pstmt.setLong(3, height);
	        ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
	        // The length passed is data.length, so the whole encoded image is stored.
	        pstmt.setBinaryStream(4, bais1, data.length);
	        pstmt.executeUpdate();
	        
	        log.debug(new StringBuffer().append("quesry executed successfully")
			.append(", methodId = ")
			.append(methodId)
			.toString());
	        // The row is committed on its own, separate from whatever call produced the image.
	        CommonOperations.commitConnection(conn);
	    } catch(SQLException e) {
	        log.error(new StringBuffer().append("Could not addCasheImage")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString(), e);            
	        CommonOperations.rollbackConnection(conn);
	        throw new BFileException(
	        		"application.internal-subd-error",
	        		new StringBuffer().append("application.internal-subd-error")
				                  .append("-insertFile-")
				                  .append(e.getErrorCode())
				                  .toString(),
				e.getMessage());
	    } finally {
	    	CommonOperations.closeStatement(pstmt);
	        CommonOperations.closeConnection(conn);
	    }
	}
	
	/**
	 * Exact-match lookup on all three key columns. A request for 200x150 does not find a row
	 * stored as 200x200.
	 */
	private static final String GET_CASHED_IMAGE_STMT 
	= new StringBuffer().append("select t.data ")
                        .append("from sized_images_cashe t ")
                        .append("where t.file_id=? and t.width=? and t.height=?")
	                    .toString();
	
	/**
	 * Returns the cached JPEG bytes, or null on a miss. It also returns null on SQLException,
	 * which is logged only at debug level and gets no rollback. To getSizedImage a database
	 * failure therefore looks like a miss, and the image is scaled again. The int width and height
	 * widen to long for binding.
	 */
	private byte[] getCashedImage(long fileId, int width, int height) {
		Calendar cal = Calendar.getInstance();
	    // Timestamp tag for this call's log lines.
	    long methodId = cal.getTimeInMillis();
	    String logString = 
	        new StringBuffer().append("getFile called,  ")
	                   		   .append("id = ")
	                           .append(fileId)
	                           .append(", GET_CASHED_IMAGE_STMT = ")
	                           .append(GET_CASHED_IMAGE_STMT)
	                           .append(", methodId =")
	    					   .append(methodId)
	    					   .toString();
	    log.debug(logString);        
	
	    PreparedStatement pstmt = null;
	    Connection conn = null;
	    try {
	    	conn = dataSource.getConnection();
	        pstmt = conn.prepareStatement(GET_CASHED_IMAGE_STMT);
	        pstmt.setLong(1, fileId);
	        pstmt.setLong(2, width);
	        pstmt.setLong(3, height);
	        log.debug(new StringBuffer().append("trying to execute quesry")
					    .append(", methodId = ")
					    .append(methodId)
					    .toString());        
	        ResultSet rs = pstmt.executeQuery();
	        // An empty result means no cached copy. If several rows match, only the first one
	        // returned is used.
	        if (!rs.next()) {
	        	return null;
	        }
	        return rs.getBytes(1);
	    } catch (SQLException e) {
	    	log.debug("Could not get cashed image ", e);
		    return null;
		} finally {
	    	CommonOperations.closeStatement(pstmt);
	        CommonOperations.closeConnection(conn);
	    }
	}
	
	/**
	 * Returns the image scaled so that its longer side fits the matching bound, or null when there
	 * is nothing to scale. It also returns null after logging any BFileException or IOException.
	 * On a cache hit only item.getId() is used. On a miss the item's own bytes are decoded, so a
	 * full item from getFile is needed, not one from getFileList.
	 */
	public BufferedImage getSizedImage(BFileItem item, int width, int height) {
		
		try {
			// The cache is checked before anything is decoded.
			byte[] imageData = getCashedImage(item.getId(), width, height);
			BufferedImage result = null;
			if (imageData == null) {
				 imageData = item.getData();
				 // An item without data, as the file list gives, has no image to size.
				 if (imageData == null) {
					 return null;
				 }
				 ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
				 // ImageIO.read returns null when no reader recognises the bytes: no image either.
				 BufferedImage bi = ImageIO.read(inputStream);
				 if (bi == null) {
					 return null;
				 }
				 int biheight = bi.getHeight();
				 int biwidth = bi.getWidth();
				 
				 // d is the shrink factor for the longer side and multiple is its inverse.
				 // Landscape 800x600 with width 200 gives d = 4 and multiple = 0.25, so the result
				 // is 200x150. Portrait 600x800 with height 150 gives d ≈ 5.33 and multiple
				 // 0.1875, so the result is about 112x150. Only the longer side is fitted, so
				 // 800x600 into a 200x100 box still comes out 150 high. A bound larger than the
				 // image gives a multiple above 1, which enlarges it.
				 double d = 0;
				 double multiple = 0;
				 if (biwidth>biheight) {
					 d = biwidth/(double)width;
					 multiple = 1/d;
				 }else if (biheight>biwidth){
					 d = biheight/(double)height; 
					 multiple = 1/d;
				 }else { 
					 d = biheight/(double)height; 
					 multiple = 1/d;
				 }
				 // The decoded image is redrawn onto a TYPE_INT_RGB canvas of the same size. This
				 // gives the scaling step and the JPEG writer a plain three-channel image; any
				 // transparency is dropped.
				 BufferedImage originalImage = new BufferedImage(biwidth, biheight, BufferedImage.TYPE_INT_RGB);
				 Graphics g = originalImage.createGraphics(); 
				 g.drawImage(bi, 0, 0, null); 
				 g.dispose();
				 
				 
				 // A zero width or height makes d infinite and multiple zero. AffineTransformOp
				 // rejects such a non-invertible scale with ImagingOpException, which is not
				 // caught here. Nearest-neighbour copies one source pixel per output pixel, so
				 // downscaled images can look blocky.
				 AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(
							multiple, multiple), 
				            new RenderingHints(RenderingHints.KEY_INTERPOLATION, 
				            		RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
				 // A null destination lets the filter create an image sized to the scaled bounds
				 // of the source.
				 result = op.filter(originalImage, null);
				 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				 // The returned image is this in-memory result. Later calls for the same size get
				 // the decoded JPEG instead, which carries the lossy compression.
				 ImageIO.write(result, "jpg", outputStream);
				 // A failure to store the cache row throws BFileException, which the catch below
				 // turns into a null return, even though result was already computed.
				 addCasheImage(item.getId(),width, height, outputStream.toByteArray());
			}else {
				 ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
				 // On a hit, ImageIO.read may return null if the stored bytes cannot be decoded,
				 // and that null is returned as is.
				 result = ImageIO.read(inputStream);
			}
			return result;
		} catch (BFileException e) {
			log.error("Could not getSignedSticker", e);
			return null;
		} catch (IOException e) {
			log.error("Could not getSignedSticker", e);
			return null;
		}
	}
	
	/**
	 * Same scaling and caching as the BFileItem overload, but on a miss the full row is loaded by
	 * id. An unknown id raises BFileException from getFile, and this method then returns null.
	 */
	public BufferedImage getSizedImage(long fileId, int width, int height) {
		
		try {
			byte[] imageData = getCashedImage(fileId, width, height);
			BufferedImage result = null;
			if (imageData == null) {
				// getFile opens and closes its own connection, separate from the one used for the
				// cache lookup.
				BFileItem item = getFile(fileId);
				 imageData = item.getData();
				 ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
				 // A null from ImageIO.read means no reader recognised the bytes. The method then
				 // returns null and caches nothing.
				 BufferedImage bi = ImageIO.read(inputStream);
				 if (bi == null) {
					 return null;
				 }
				 int biheight = bi.getHeight();
				 int biwidth = bi.getWidth();
				 
				 double d = 0;
				 double multiple = 0;
				 // Same fit rule as the other overload: the longer side decides the scale, and a
				 // square uses height.
				 if (biwidth>biheight) {
					 d = biwidth/(double)width;
					 multiple = 1/d;
				 }else if (biheight>biwidth){
					 d = biheight/(double)height; 
					 multiple = 1/d;
				 }else { 
					 d = biheight/(double)height; 
					 multiple = 1/d;
				 }
				 BufferedImage originalImage = new BufferedImage(biwidth, biheight, BufferedImage.TYPE_INT_RGB);
				 Graphics g = originalImage.createGraphics(); 
				 g.drawImage(bi, 0, 0, null); 
				 g.dispose();
				 
				 
				 AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(
							multiple, multiple), 
				            new RenderingHints(RenderingHints.KEY_INTERPOLATION, 
				            		RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
				 result = op.filter(originalImage, null);
				 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				 ImageIO.write(result, "jpg", outputStream);
				 // The cache key is the requested width and height, the same key that
				 // getCashedImage looks up.
				 addCasheImage(fileId,width, height, outputStream.toByteArray());
			}else {
				 ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
				 result = ImageIO.read(inputStream);
			}
			return result;
		} catch (BFileException e) {
			log.error("Could not getSignedSticker", e);
			return null;
		} catch (IOException e) {
			log.error("Could not getSignedSticker", e);
			return null;
		}
	}
	
	/**
	 * Removes every cached size of one file in a single statement.
	 */
	private static final String DELETE_CASHED_IMG_STMT = new StringBuffer()
    .append("delete from sized_images_cashe ")
    .append("where file_id = ?")
    .toString();
	
	/**
	 * Drops all rescaled copies of a file. Failures are logged and swallowed, so the caller cannot
	 * tell whether any rows were removed.
	 */
	public void deleteSizedImages(long fileId) {
	    Calendar cal = Calendar.getInstance();
	    // Timestamp tag for this call's log lines.
	    long methodId = cal.getTimeInMillis();
	    String logString = 
	        new StringBuffer().append("deleteSizedImages called,  ")
	                   		   .append("fileId = ")
	                           .append(fileId)
	                           .append("ADD_CASHED_IMG_STMT = ")
	                           .append(DELETE_CASHED_IMG_STMT)
	                           .append(", methodId =")
	    					   .append(methodId)
	    					   .toString();
	    log.debug(logString);        
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	log.debug(new StringBuffer().append("trying to get connection")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString());        	
	    	conn = dataSource.getConnection();
	    	log.debug(new StringBuffer().append("Have got connection")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString());
	    	
	        pstmt = conn.prepareStatement(DELETE_CASHED_IMG_STMT);
	        pstmt.setLong(1, fileId);
	        // A file with no cached copies deletes nothing and does not throw.
	        pstmt.executeUpdate();
	        
	        log.debug(new StringBuffer().append("quesry executed successfully")
				    .append(", methodId = ")
				    .append(methodId)
				    .toString());
	        CommonOperations.commitConnection(conn);
	    } catch(SQLException e) {
	        log.error(new StringBuffer().append("Could not addCasheImage")
								    .append(", methodId = ")
								    .append(methodId)
								    .toString(), e);  
	        CommonOperations.rollbackConnection(conn);
	        // The finally block still runs after this return, so the statement and connection are
	        // closed on failure too.
	        return;
	    } finally {
	    	CommonOperations.closeStatement(pstmt);
	        CommonOperations.closeConnection(conn);
	    }
	}
	/**
	 * Removes the previous file row in changeImage. It has the same text as DELETE_FILE_STMT.
	 */
	private static final String DELETE_OLD_FILE = new StringBuffer().append("delete from file where id = ?").toString();
	/**
	 * Points one row of content_article at a file row. Parameter 1 is the new file id and
	 * parameter 2 is the article id.
	 */
	private static final String SET_NEW_IMAGE_TO_ARTICLE = new StringBuffer().append("update content_article set file_id = ? where id = ?").toString();
	
	/**
	 * Replaces an article's image on one connection: it inserts the new file, reads its id, points
	 * the article at it, deletes the old file row when oldFileId is non-zero, then commits once
	 * and returns the new id. Cached rescaled copies of the old file are not removed here. data
	 * must be non-null.
	 */
	public long changeImage(String name, long size, byte[] data,
			String contentType, boolean authorizationRequired, long articleId, long oldFileId) throws BFileException {
		Connection conn = null;
        PreparedStatement pstmt = null;
        try {
        	conn = dataSource.getConnection();
        	// Unlike insertFile, nothing is committed between steps. The only commit comes after
        	// the last statement.
        	pstmt = conn.prepareStatement(INSERT_FILE_STMT);
        	pstmt.setString(1, name);
            pstmt.setLong(2, size);
            ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
            pstmt.setBinaryStream(3, bais1, data.length);
            pstmt.setString(4, contentType);
            pstmt.setLong(5, authorizationRequired ? 1 : 0);            
            pstmt.executeUpdate();
            // the id of this insert, read on the same connection before the commit
            pstmt = conn.prepareStatement(GET_NEW_FILE_ID_STMT);
            ResultSet rs = pstmt.executeQuery();
            long fileId = 0;
            if (rs.next()) {
            	fileId =  rs.getLong(1);
            }
            
            // fileId is 0 only if the id query returned no row, and the article would then be set
            // to 0.
            pstmt = conn.prepareStatement(SET_NEW_IMAGE_TO_ARTICLE);
            pstmt.setLong(1, fileId);
            pstmt.setLong(2, articleId);
            // An articleId that matches no row updates nothing and raises no error. The new file
            // row is still committed.
            pstmt.executeUpdate();
            
            // 0 is the "no previous file" case, so nothing is deleted. For oldFileId 42 the row
            // with id 42 is removed.
            if (oldFileId!=0) {
	            pstmt = conn.prepareStatement(DELETE_OLD_FILE);
	            pstmt.setLong(1, oldFileId);
	            pstmt.executeUpdate();
            }
            
            // This single commit covers the insert, the article update and the optional delete.
            CommonOperations.commitConnection(conn);
            
            return fileId;
		} catch (SQLException e) {
			// How much of the earlier work this rollback undoes depends on the connection's
			// auto-commit setting, which this code does not change.
			CommonOperations.rollbackConnection(conn);
            throw new BFileException(
            		"application.internal-subd-error",
            		new StringBuffer().append("application.internal-subd-error")
					                  .append("-insertFile-")
					                  .append(e.getErrorCode())
					                  .toString(),
					e.getMessage());
		}finally {
			
        	// pstmt holds whichever statement was prepared last, such as the delete when oldFileId
        	// is non-zero.
        	CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
	}

}
