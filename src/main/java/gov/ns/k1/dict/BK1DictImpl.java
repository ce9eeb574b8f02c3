/*
 * Reads reference tables from a relational database through JDBC and turns their rows into item
 * objects. Each method takes a connection from the shared dataSource, prepares a fixed SQL string
 * and, apart from the count, maps each row's first column to an id and its second to a name.
 * Statement and connection are closed in finally. Every SQLException triggers a rollback and is
 * rethrown as BK1DictException with the same code and key in all methods, keeping only the
 * original message. setDataSource must be called before any lookup.
 */
package gov.ns.k1.dict;

import com.garvirel.utils.db.CommonOperations;

import gov.ns.k1.operator.BAddressItem;
import gov.ns.k1.operator.BContactItem;
import gov.ns.k1.operator.BEducationItem;
import gov.ns.k1.operator.BLanguageItem;
import gov.ns.k1.operator.BSportItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BK1DictImpl implements IBK1Dict{

	private static Logger log = Logger.getLogger(BK1DictImpl.class);
	/**
	 * Null until setDataSource is called; a lookup before that fails with NullPointerException at
	 * getConnection, which the SQLException handler does not catch.
	 */
	private BasicDataSource dataSource = null;


	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	//Get list of divisions
	private static final String GET_DIVISION_LIST = new StringBuffer()
	.append("select d.id, d.name ")
	.append("FROM division d ")
	.toString();	

	/**
	 * Returns one BDictItem per division row in the order the database yields them, since the
	 * query has no ORDER BY; an empty table gives an empty list, never null.
	 */
	public List<BDictItem> getDivisionList() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BDictItem> result = new ArrayList<BDictItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_DIVISION_LIST);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
				// Columns are read by position, 1 for id and 2 for name, so the select list must
				// keep that order.
				result.add(resultItem);
			}

			// The return value is fixed before finally runs, and finally still closes the
			// statement and connection before the caller gets the list.
			return result;
		} catch (SQLException e) {
			// Rolls back before rethrowing; the caller receives only the SQL message text, because
			// the SQLException itself is not passed on as a cause.
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			// Runs on success and failure alike; closing the statement also closes the result set
			// opened from it, as JDBC requires.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	//Get total operators count
	private static final String GET_OPERATORS_COUNT = new StringBuffer()
	.append("select count(id) ")
	.append("FROM operator ")
	.toString();	

	/**
	 * count(id) skips rows whose id is null, and the result stays 0 if the query returns no row.
	 */
	public long getOperatorsCount() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		long  result = 0;
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_OPERATORS_COUNT);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			if (rs.next()) {
				//Retrieve data
				result = rs.getLong(1);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	//Get list of tactical types
	private static final String GET_TACTICAL_TYPES = new StringBuffer()
	.append("select d.id, d.name ")
	.append("FROM tactical_type d ")
	.toString();	

	/**
	 * Same row mapping as getDivisionList, applied to the tactical_type table.
	 */
	public List<BDictItem> getTacticalTypeList() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BDictItem> result = new ArrayList<BDictItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_TACTICAL_TYPES);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	//Get list of ranks
	private static final String GET_RANKS = new StringBuffer()
	.append("select id, name from rank")
	.toString();	

	/**
	 * Reads the rank table with the same two-column mapping; a row with a null name yields an item
	 * whose name is null, as getString returns null for SQL NULL.
	 */
	public List<BDictItem> getRanks() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BDictItem> result = new ArrayList<BDictItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_RANKS);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	//Get list of job positions
	private static final String GET_JOB_POSITIONS = new StringBuffer()
	.append("select id, name from job_position")
	.toString();	

	/**
	 * Like getRanks, but over the job_position table.
	 */
	public List<BDictItem> getJobPositions() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BDictItem> result = new ArrayList<BDictItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_JOB_POSITIONS);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	//Get list of statuses
	private static final String GET_WORK_STATUSES = new StringBuffer()
	.append("select id, name from work_status")
	.toString();	

	/**
	 * Work statuses come from the work_status table and use the same BDictItem mapping.
	 */
	public List<BDictItem> getStatuses() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BDictItem> result = new ArrayList<BDictItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_WORK_STATUSES);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	
	
	//Get list of languages
	private static final String GET_LANGUAGES = new StringBuffer()
	.append("select id, name from language")
	.toString();	

	/**
	 * Builds BLanguageItem objects with the same id-then-name argument order used for BDictItem.
	 */
	public List<BLanguageItem> getLanguages() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BLanguageItem> result = new ArrayList<BLanguageItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LANGUAGES);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BLanguageItem resultItem = new BLanguageItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	
	
	//Get list of sports
	private static final String GET_SPORTS = new StringBuffer()
	.append("select id, name from sport")
	.toString();	

	/**
	 * Reads the sport table into BSportItem objects, id first and name second.
	 */
	public List<BSportItem> getSports() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BSportItem> result = new ArrayList<BSportItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_SPORTS);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BSportItem resultItem = new BSportItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	//Get list of sport degrees
	private static final String GET_SPORT_DEGREE = new StringBuffer()
	.append("select id, name from sport_degree")
	.toString();	

	/**
	 * Sport degrees reuse the BSportItem type, so callers cannot tell a degree from a sport by
	 * item class alone.
	 */
	public List<BSportItem> getSportDegree() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BSportItem> result = new ArrayList<BSportItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_SPORT_DEGREE);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BSportItem resultItem = new BSportItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	

	
	//Get list of educations
	private static final String GET_EDUCATION = new StringBuffer()
	.append("select id, name from education_type")
	.toString();	

	/**
	 * Education types come from education_type and are mapped into BEducationItem by id and name.
	 */
	public List<BEducationItem> getEducations() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BEducationItem> result = new ArrayList<BEducationItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_EDUCATION);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BEducationItem resultItem = new BEducationItem(rs.getLong(1), rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	
	
	
	//Get list of address types
	private static final String GET_ADDRESS_TYPE_LIST = new StringBuffer()
	.append("select id, name from address_type")
	.toString();	

	/**
	 * Uses the no-argument BAddressItem constructor and fills only the address type id and name,
	 * so every other field of each item keeps its default.
	 */
	public List<BAddressItem> getAddressTypeList() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BAddressItem> result = new ArrayList<BAddressItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ADDRESS_TYPE_LIST);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BAddressItem resultItem = new BAddressItem();
				// Column 1 goes to the address type id, not to any own id of the item.
				resultItem.setAddressTypeId(rs.getLong(1));
				resultItem.setAddressTypeName(rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	
	
	
	
	//Get list of contact types
	private static final String GET_CONTACT_TYPE_LIST = new StringBuffer()
	.append("select id, name from contact_type")
	.toString();	

	/**
	 * Maps the contact type id to the item's own id through setId and the name to contactTypeName;
	 * the item's other fields keep their defaults.
	 */
	public List<BContactItem> getContactTypeList() throws BK1DictException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ArrayList<BContactItem> result = new ArrayList<BContactItem>();
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_CONTACT_TYPE_LIST);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			while (rs.next()) {
				//Retrieve data
				BContactItem resultItem = new BContactItem();
				resultItem.setId(rs.getLong(1));
				resultItem.setContactTypeName(rs.getString(2));
				result.add(resultItem);
			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
						.append("application.internal-subd-error")
						.append(".get-report-list")
						.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}	
	

	//Get division by id
	private static final String GET_DIVISION = new StringBuffer()
	.append("select d.id, d.name ")
	.append("FROM division d ")
	.append("where d.id = ? ")
	.toString();	

	/**
	 * Binds divId to the single placeholder and reads only the first matching row; any further
	 * rows with the same id are ignored.
	 */
	public BDictItem getDivision(long divId) throws BK1DictException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_DIVISION);
			pstmt.setLong(1, divId);
			ResultSet rs = pstmt.executeQuery();
			// Extract data from result set

			if (!rs.next()) {
				// Thrown when no division has this id. It is not an SQLException, so it passes the
				// catch block without a rollback, while finally still closes the statement and
				// connection.
				throw new BK1DictException(
						"login.error",
						new StringBuffer("login.error")
						.append(".no-such-login-found.message")
						.toString(),
						"No such login");
			}
			BDictItem resultItem = new BDictItem(rs.getLong(1), rs.getString(2));
			return resultItem;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BK1DictException("application.internal-subd-error",
					new StringBuffer()
					.append("application.internal-subd-error")
					.append(".get-report-list")
					.toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
		
	}
	
	
	
}
