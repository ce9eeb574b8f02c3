/*
 * Reads and writes operator personnel records over JDBC: the operator row with its lookup names,
 * and the addresses, contacts, education, languages, sports, photo files and login account linked
 * to it. Each public method borrows its own connection from the BasicDataSource and runs one or a
 * few prepared statements. Writes are committed through CommonOperations. On SQLException a method
 * rolls back and rethrows a BK1OperatorException with a message key, and its finally block closes
 * the statement and the connection. getOperator assembles a full record from the list readers, and
 * getOperatorFiles returns the main photo id through a per-thread field that callers read and
 * reset at once. setDataSource must be called before anything else.
 */
package gov.ns.k1.operator;

import com.rs.commons.beans.login.BLoginInfo;
import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * The instance holds only the data source. The one other piece of shared state is the static,
 * per-thread mainPhotoId, so nothing about a single request is kept on the object between calls.
 */
public class BK1OperatorImpl implements IBK1Operator {
    /**
     * Shared by all instances. Only getOperator and getLoginInfo write to it, and they tag each
     * line with a per-call methodId.
     */
    private static Logger log = Logger.getLogger(BK1OperatorImpl.class);

    // file id of the main photo, set by each getOperatorFiles call (0 where none), reset by its callers;
    // each thread has its own, so calls running at the same time do not read each other's
    private static final ThreadLocal<Long> mainPhotoId = ThreadLocal.withInitial(() -> 0L);


    public BasicDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Must be called before any other method. Every data method starts with
     * dataSource.getConnection(), and while the field still holds its initial null that call
     * throws a NullPointerException instead of a BK1OperatorException.
     */
    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Pool from which every method borrows a fresh connection. It stays null until setDataSource
     * is called.
     */
    private BasicDataSource dataSource = null;


    /**
     * Leaves dataSource null; the object gets its pool afterwards through setDataSource.
     */
    public BK1OperatorImpl() {
    }

    /**
     * Joins the operator row to four lookup tables with inner joins. An operator whose job
     * position, rank, division or work status id has no matching lookup row therefore yields no
     * row, and getOperator reports it the same way as an unknown id. Columns 1 to 16 are read by
     * position, so adding or reordering a select item means shifting the getter indexes in
     * getOperator.
     */
    private static final String GET_OPERATOR = new StringBuffer().
        append("select o.id, ").
        append("o.fname, ").
        append("o.lname, ").
        append("o.mname, ").
        append("o.bday, ").
        append("o.job_position_id, j.name job_position, ").
        append("o.rank_id, r.name rank, ").
        append("o.division_id, d.name division, ").
        append("o.work_status_id, w.name work_status, ").
        append("o.serve_from, ").
        append("o.skill, ").
        append("o.biography ").
        append("from operator o, rank r, job_position j, work_status w, division d ").
        append("where o.job_position_id = j.id ").
        append("and o.rank_id = r.id ").
        append("and o.division_id = d.id ").
        append("and o.work_status_id = w.id ").
        append("and o.id = ? ").toString();

    /**
     * Loads one operator by id, then fills in each linked list by calling the list readers. Each
     * reader borrows a second connection while this method still holds its own, so one call needs
     * two pool connections at its peak. Throws the "No such login" BK1OperatorException when the
     * id matches no joined row.
     */
    public BOperatorItem getOperator(long operatorId) throws BK1OperatorException {
        // Current time in milliseconds, used only to match up the debug and error log lines of one
        // call. Two calls started in the same millisecond share the same value.
        long methodId = Calendar.getInstance().getTimeInMillis();
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR);
            pstmt.setLong(1, operatorId);

            ResultSet rs = pstmt.executeQuery();
            BOperatorItem result = new BOperatorItem();
            // Only the first row is read. An empty result means the id is unknown or one of the
            // lookup joins found no match.
            if (!rs.next()) {
                log.debug(new StringBuffer().append("No such login").
                    append(", methodId = ").append(methodId).toString());
                // Thrown from inside the try, so the finally block below still closes the
                // statement and the connection. The second argument comes out as
                // "login.error.no-such-login-found.message".
                throw new BK1OperatorException("login.error",
                    new StringBuffer("login.error").append(".no-such-login-found.message").toString(),
                    "No such login");
            }
            result.setId(rs.getLong(1));
            result.setFname(rs.getString(2));
            result.setLname(rs.getString(3));
            result.setMname(rs.getString(4));
            // The birth date is read as a timestamp and copied into a java.util.Date. This column
            // and serve_from must be non-null here, because getTimestamp returns null for SQL NULL
            // and calling getTime on that would throw.
            result.setbDay(new Date(rs.getTimestamp(5).getTime()));
            result.setJobPositionId(rs.getLong(6));
            result.setJobPositionName(rs.getString(7));
            result.setRankId(rs.getLong(8));
            result.setRankName(rs.getString(9));
            result.setDivisionId(rs.getLong(10));
            result.setDivisionName(rs.getString(11));
            result.setWorkStatusId(rs.getLong(12));
            result.setWorkStatus(rs.getString(13));
            result.setServeFrom(new Date(rs.getTimestamp(14).getTime()));
            result.setSkills(rs.getString(15));
            result.setBiography(rs.getString(16));
            log.debug(new StringBuffer().append("returning result").
                append(", methodId = ").append(methodId).toString());
            // Each of these readers runs its own query on its own connection after the main row
            // has been read. A failure in any of them ends the call with that reader's
            // BK1OperatorException, so no partial record is returned.
            result.setOperatorAddresses(getOperatorAddressList(operatorId));
            result.setOperatorContacts(getOperatorContactList(operatorId));
            result.setOperatorEducation(getOperatorEducationList(operatorId));
            result.setOperatorLanguages(getOperatorLanguageList(operatorId));
            result.setOperatorSport(getOperatorSportList(operatorId));
            result.setOperatorFiles(getOperatorFiles(operatorId));
            // getOperatorFiles leaves the file id of the operator's main photo in this thread's
            // mainPhotoId. It must be read right after that call, before any other call on this
            // thread can overwrite it. If several rows have is_main = 1, the last row read wins.
            // If none does, it is 0.
            result.setMainPhotoId(mainPhotoId.get());
            // Cleared straight after the read so that the value does not stay attached to this
            // thread once the call returns, for example on a pooled worker thread.
            mainPhotoId.set(0L);

            return result;
        } catch (SQLException e) {

            // This log line carries the same methodId as the debug lines above, so one failing
            // call can be traced through the log.
            log.error(new StringBuffer().append("Could not login").
                append(", methodId = ").append(methodId).toString(), e);
            // Rollback is called even though this method only reads. conn is still null if
            // getConnection itself failed.
            CommonOperations.rollbackConnection(conn);
            // The caller receives the SQL error text as the third argument. The key in the second
            // argument comes out as "create-account.error.create-account".
            throw new BK1OperatorException("create-account.error",
                new StringBuffer().append("create-account.error").append(
                    ".create-account").toString(), e.getMessage());
        } finally {
            // Runs on every exit, including the not-found exception and the normal return.
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * The filter on oa.oper_id sits in the ON clause of the right join, not in a WHERE clause, so
     * every address_type row is returned. A type is joined to this operator's address where one
     * exists, and has NULL oa columns where none does. Moving the filter into WHERE would drop the
     * types the operator has no address for.
     */
    private static final String GET_OPERATOR_ADDRESSES = new StringBuffer()
            .append("select oa.id, at.id address_type_id, oa.address_place, at.name ")
            .append("from oper_address oa ")
            .append("right join address_type at on oa.address_type_id = at.id ")
            .append("and oa.oper_id = ?").toString();


    /**
     * Returns one item per address type rather than one per stored address. With three address
     * types and one stored address, the list has three items, two of them with id 0 and a null
     * place. A type with two stored addresses appears twice.
     */
    public List<BAddressItem> getOperatorAddressList(long operatorId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BAddressItem> result = new ArrayList<BAddressItem>();
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_ADDRESSES);
            pstmt.setLong(1, operatorId);
            ResultSet rs = pstmt.executeQuery();
            // getLong turns a NULL oa.id into 0 and getString leaves a NULL place as null, so id 0
            // marks a type with no stored address. The type id and type name in columns 2 and 4
            // come from the type row.
            while (rs.next()) {
                BAddressItem resultItem = new BAddressItem(rs.getLong(1),
                                                           rs.getLong(2), 
                                                           rs.getString(3),
                                                           rs.getString(4));
                result.add(resultItem);
            }

            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                new StringBuffer().append("application.internal-subd-error").
                    append(".get-report-list").
                    toString(),
                e.
                 getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Same right-join pattern as the address query: one row per contact_type, with NULL contact
     * columns where this operator has no contact of that type, because the operator filter is part
     * of the ON clause.
     */
    private static final String GET_OPERATOR_CONTACTS = new StringBuffer()
            .append("select oc.id, ct.id contact_type_id, oc.value, ct.name ")
            .append("from operator_contact oc ")
            .append("right join contact_type ct on ct.id = oc.contact_type_id ")
            .append("and oc.operator_id = ?").toString();

    /**
     * Returns one item per contact type, plus extra items where the operator holds several
     * contacts of one type. An item with id 0 and a null value stands for a type with no stored
     * contact.
     */
    public List<BContactItem> getOperatorContactList(long operatorId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BContactItem> result = new ArrayList<BContactItem>();
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_CONTACTS);
            pstmt.setLong(1, operatorId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                BContactItem resultItem = new BContactItem(rs.getLong(1),
                                                            rs.getLong(2),
                                                            rs.getString(3),
                                                            rs.getString(4));
                result.add(resultItem);
            }

            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                new StringBuffer().append("application.internal-subd-error").
                    append(".get-report-list").
                    toString(),
                e.
                 getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Inner join, so only the languages actually linked to the operator come back. A link whose
     * lang_id has no language row is left out.
     */
    private static final String GET_OPERATOR_LANGUAGES = new StringBuffer()
            .append("select ol.id, l.name ")
            .append("from oper_language ol, ")
            .append("language l ")
            .append("where ol.lang_id = l.id ")
            .append("and ol.oper_id = ?").toString();

    /**
     * Each item pairs the oper_language row id, not the language id, with the language name. An
     * operator with no languages gets an empty list.
     */
    public List<BLanguageItem> getOperatorLanguageList(long operatorId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BLanguageItem> result = new ArrayList<BLanguageItem>();
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_LANGUAGES);
            pstmt.setLong(1, operatorId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                BLanguageItem resultItem = new BLanguageItem(rs.getLong(1),
                                                              rs.getString(2));
                result.add(resultItem);
            }

            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                new StringBuffer().append("application.internal-subd-error").
                    append(".get-report-list").
                    toString(),
                e.
                 getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Inner join on both sport and sport_degree, so a link whose sport id or degree id has no
     * lookup row is not returned.
     */
    private static final String GET_OPERATOR_SPORT = new StringBuffer()
            .append("select os.id, os.sport_id, s.name, sd.name ")
            .append("from oper_sport os, ")
            .append("sport s, ")
            .append("sport_degree sd ")
            .append("where os.sport_id = s.id and os.sport_degree_id = sd.id ")
            .append("and os.oper_id = ?").toString();

    /**
     * Each item holds the link row id, the sport id, the sport name and the degree name; the
     * degree id itself is not selected. An operator with no sports gets an empty list.
     */
    public List<BSportItem> getOperatorSportList(long operatorId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BSportItem> result = new ArrayList<BSportItem>();
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_SPORT);
            pstmt.setLong(1, operatorId);
            ResultSet rs = pstmt.executeQuery();
            // Column 2 is os.sport_id from the link row, and column 4 is the degree name, not its
            // id.
            while (rs.next()) {
                BSportItem resultItem = new BSportItem(rs.getLong(1),
                                                        rs.getLong(2),
                                                        rs.getString(3),
                                                        rs.getString(4));
                result.add(resultItem);
            }

            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                new StringBuffer().append("application.internal-subd-error").
                    append(".get-report-list").
                    toString(),
                e.
                 getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }


    /**
     * Another right join: one row per education_type, with NULL oper_edu columns where the
     * operator has no entry. The column order differs from the address and contact queries, with
     * the place before the type id.
     */
    private static final String GET_OPERATOR_EDUCATION = new StringBuffer()
            .append("select oe.id, oe.educatation_place, et.id, et.name ")
            .append("from oper_edu oe ")
            .append("right join education_type et on oe.edu_type_id = et.id ")
            .append("and oe.oper_id = ?").toString();

    /**
     * Returns one item per education type. An item built from a type with no stored entry has id 0
     * and a null place, while its type id and name come from the type row.
     */
    public List<BEducationItem> getOperatorEducationList(long operatorId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BEducationItem> result = new ArrayList<BEducationItem>();
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_EDUCATION);
            pstmt.setLong(1, operatorId);
            ResultSet rs = pstmt.executeQuery();
            // Arguments follow the select order: link id, place, type id, type name.
            while (rs.next()) {
                BEducationItem resultItem = new BEducationItem(rs.getLong(1),
                                                                rs.getString(2),
                                                                rs.getLong(3),
                                                                rs.getString(4));
                result.add(resultItem);
            }

            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                new StringBuffer().append("application.internal-subd-error").
                    append(".get-report-list").
                    toString(),
                e.
                 getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Selects the account tied to the operator through account_usr.operator_id, with its account
     * type name from an inner join. An account whose type id has no account_type row is not found.
     */
    private static final String GET_OPERATOR_LOGIN_INFO = new StringBuffer()
            .append("select u.id, u.login, u.password, u.account_type_id, u.fname, u.lname, u.ip_address, ")
      .append("u.phone_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ")
      .append("from account_usr u, account_type t where u.account_type_id = t.id and u.operator_id = ?").toString();

    /**
     * Builds a BLoginInfo from the first matching account and throws the "No such login" exception
     * when the operator has none. When one operator has several accounts, which one comes first is
     * up to the database, since the query has no ORDER BY.
     */
    public BLoginInfo getLoginInfo(long operatorId) throws BK1OperatorException {
        // Only used to tag the debug line below.
        long methodId = Calendar.getInstance().getTimeInMillis();
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            log.debug(new StringBuffer().
                append("Have got connection to get operator login INFO").
                append(", methodId = ").append(methodId).toString());
            pstmt = conn.prepareStatement(GET_OPERATOR_LOGIN_INFO);

            pstmt.setLong(1, operatorId);

            ResultSet rs = pstmt.executeQuery();
            BLoginInfo result = new BLoginInfo();
            if (!rs.next()) {
                throw new BK1OperatorException("login.error",
                                               new StringBuffer("login.error").
                                               append(".no-such-login-found.message").
                                               toString(),
                                               "No such login");
            }
            result.setId(rs.getLong(1));
            result.setLogin(rs.getString(2));
            // The password column is copied into the result exactly as stored.
            result.setPassword(rs.getString(3));
            result.setAccountTypeId(rs.getLong(4));
            result.setFname(rs.getString(5));
            result.setLname(rs.getString(6));
            result.setIpAddress(rs.getString(7));
            result.setPhoneIdentifier(rs.getString(8));
            // Column 9 is selected but skipped. A null last_login, an account that has not logged
            // in yet, gives a null date.
            result.setLastLoginDate(rs.getTimestamp(10) == null ? null : new Date(rs.getTimestamp(10).getTime()));
            // The blocked flag is passed through as a number; getLong reads a NULL as 0.
            result.setIsBlocked(rs.getLong(11));
            result.setAccountTypeName(rs.getString(12));
            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            // Same key as in getOperator. The SQL message goes through as the third argument.
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append(".create-account").toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Only operator_id and file_id are given. is_main is not set here, so the new link takes
     * whatever value the table supplies until makePhotoMain changes it.
     */
    private static final String ADD_PHOTO_TO_OPERATOR = new StringBuffer()
            .append("insert into operator_file(operator_id, file_id) values(?, ?)").toString();

    /**
     * Links a file id to the operator. It runs no check before the insert, so any constraint error
     * from the database comes back as a BK1OperatorException.
     */
    public void addOperatorPhoto(long operatorId, long photoId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(ADD_PHOTO_TO_OPERATOR);
            pstmt.setLong(1, operatorId);
            pstmt.setLong(2, photoId);
            pstmt.executeUpdate();
            // Commit after the single insert. If the insert throws, control skips this line and
            // the rollback in the catch runs instead.
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append(".create-account").toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Every file row is returned, main photo or not. The is_main flag is copied onto each item and
     * also reported through this thread's mainPhotoId.
     */
    private static final String GET_OPERATOR_FILES = new StringBuffer()
            .append("select id, file_id, is_main from operator_file where operator_id = ?").toString();

    /**
     * Returns the operator's file links in the order the database yields them, or an empty list
     * when there are none. getOperator and getDivisionOperators read mainPhotoId right after this
     * call and then reset it to 0.
     */
    public List<BOperatorFileItem> getOperatorFiles(long operId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_OPERATOR_FILES);

            pstmt.setLong(1, operId);
            rs = pstmt.executeQuery();

            List<BOperatorFileItem> filesList = new ArrayList<BOperatorFileItem>();
            // Reset before reading, so a value left by an earlier call on this thread cannot leak
            // into this operator's result.
            mainPhotoId.set(0L);

            while (rs.next()) {
                BOperatorFileItem fileItem = new BOperatorFileItem();
                fileItem.setId(rs.getLong(1));
                fileItem.setFileId(rs.getLong(2));
                fileItem.setIsMain(rs.getLong(3));
                filesList.add(fileItem);
                // Only rows flagged exactly 1 count as the main photo; any other value leaves the
                // field unchanged.
                if(rs.getLong(3) == 1){
                    mainPhotoId.set(rs.getLong(2));
                }
            }
            // An empty result gives an empty list and leaves mainPhotoId at 0.
            return filesList;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append(".create-account").toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Overwrites all nine primary columns at once. Skill and biography are not touched here; each
     * has its own update method.
     */
    private static final String UPDATE_OPERATOR = new StringBuffer()
            .append("update operator set fname = ?, lname = ?, mname = ?, bday = ?, job_position_id = ?, ")
            .append("rank_id = ?, division_id = ?, work_status_id = ?, serve_from = ? ")
            .append("where id = ?").toString();


    /**
     * Replaces the operator's primary fields, taking both dates as dd.MM.yyyy strings. An
     * operatorId with no row updates nothing and returns normally, since the row count from
     * executeUpdate is not looked at.
     */
    public void editOperatorPrimaryInfo(long operatorId, String fname, String lname, String mname, String bday, String serveFrom,
                                        long rankId, long jobPositionId, long divisionId, long workStatusId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        // Created per call because SimpleDateFormat keeps mutable parse state and is documented as
        // not thread-safe, so concurrent calls must not share one instance.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // The dates are parsed before a connection is taken, so a malformed date never opens a
            // connection. On ParseException nothing is written and the caller gets an exception.
            java.util.Date bDate = dateFormat.parse(bday);
            // Parsing is lenient by default, so a day of 32 rolls over into the next month instead
            // of failing. parse(String) also stops at the end of the pattern, so trailing text
            // after the year is ignored.
            java.util.Date serveDate = dateFormat.parse(serveFrom);
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(UPDATE_OPERATOR);
            pstmt.setString(1, fname);
            pstmt.setString(2, lname);
            pstmt.setString(3, mname);
            // The java.sql.Date carries the parsed instant, which is midnight of that day in the
            // JVM's default time zone.
            pstmt.setDate(4, new java.sql.Date(bDate.getTime()));
            pstmt.setLong(5, jobPositionId);
            pstmt.setLong(6, rankId);
            pstmt.setLong(7, divisionId);
            pstmt.setLong(8, workStatusId);
            pstmt.setDate(9, new java.sql.Date(serveDate.getTime()));
            pstmt.setLong(10, operatorId);


            pstmt.executeUpdate();
            // Reached only when the update succeeds.
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            // The second argument includes the vendor error code; for example, code 42 gives
            // "create-account.error-getItemList-42".
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } catch (ParseException e) {
            // Thrown before getConnection, so pstmt and conn are still null when the finally block
            // runs and no rollback is attempted. The key becomes
            // "create-account.error.wrong-date".
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append(".wrong-date").
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }


    /**
     * Update, insert and count statements for a contact keyed by operator and contact type, the
     * same trio used for addresses and education.
     */
    private static final String UPDATE_OPERATOR_CONTACT = new StringBuffer()
            .append("update operator_contact set value = ? ")
            .append("where operator_id = ? and contact_type_id = ?").toString();
    private static final String INSERT_OPERATOR_CONTACT = new StringBuffer()
            .append("insert into operator_contact (operator_id, value, contact_type_id) ")
            .append("values (?, ?, ?)").toString();
    private static final String CHECK_OPERATOR_CONTACT = new StringBuffer()
            .append("select count(value) from operator_contact ")
            .append("where operator_id = ? and contact_type_id = ?").toString();

    /**
     * Sport statements. The update is keyed by the operator alone, while the count is keyed by
     * operator and degree.
     */
    private static final String UPDATE_OPERATOR_SPORT = new StringBuffer()
            .append("update oper_sport set sport_id = ?, sport_degree_id = ? ")
            .append("where oper_id = ?").toString();
    private static final String INSERT_OPERATOR_SPORT = new StringBuffer()
            .append("insert into oper_sport (oper_id, sport_id, sport_degree_id) ")
            .append("values (?, ?, ?)").toString();
    private static final String CHECK_OPERATOR_SPORT = new StringBuffer()
            .append("select count(sport_id) from oper_sport ")
            .append("where oper_id = ? and sport_degree_id = ?").toString();

    /**
     * Statements for one address per operator and address type: count first, then update or
     * insert.
     */
    private static final String UPDATE_OPERATOR_ADDRESS = new StringBuffer()
            .append("update oper_address set address_place = ? ")
            .append("where oper_id = ? and address_type_id = ?").toString();
    private static final String INSERT_OPERATOR_ADDRESS = new StringBuffer()
            .append("insert into oper_address (oper_id, address_place, address_type_id) ")
            .append("values (?, ?, ?) ").toString();
    private static final String CHECK_OPERATOR_ADDRESS = new StringBuffer()
            .append("select count(address_place) from oper_address ")
            .append("where oper_id = ? and address_type_id = ?").toString();



    /**
     * Stores value as the operator's address of the given type. If the count for the pair is
     * positive, every matching row is updated to value; otherwise a new row is inserted. The check
     * and the write run on one connection, and the commit call follows the write.
     */
    public void editOperatorAddress(long operator_id, long address_type, String value)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        long check = 0;
        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(CHECK_OPERATOR_ADDRESS);
            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, address_type);
            // An aggregate without GROUP BY returns exactly one row, holding 0 when nothing
            // matches.
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new BK1OperatorException("login.error",
                                               new StringBuffer("login.error").
                                               append(".no-such-login-found.message").
                                               toString(),
                                               "No such login");
            }
            // count(address_place) counts only non-NULL places. An existing row whose place is
            // NULL therefore counts as 0, and the insert branch adds a second row for the same
            // type.
            check = rs.getLong(1);

            if(check > 0){
                // The check statement is closed before pstmt is reassigned, because the finally
                // block only closes the statement pstmt points to last.
                CommonOperations.closeStatement(pstmt);
                pstmt = conn.prepareStatement(UPDATE_OPERATOR_ADDRESS);
                pstmt.setString(1, value);
                pstmt.setLong(2, operator_id);
                pstmt.setLong(3, address_type);
                pstmt.executeUpdate();
            } else{
                CommonOperations.closeStatement(pstmt);
                pstmt = conn.prepareStatement(INSERT_OPERATOR_ADDRESS);
                pstmt.setLong(1, operator_id);
                pstmt.setString(2, value);
                pstmt.setLong(3, address_type);
                pstmt.executeUpdate();
            }
            // Reached after either branch. A failure in the check or in the write jumps to the
            // rollback instead.
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Same count, update and insert trio as for addresses, keyed by operator and education type.
     */
    private static final String UPDATE_OPERATOR_EDUCATION = new StringBuffer()
            .append("update oper_edu set educatation_place = ? ")
            .append("where oper_id = ? and edu_type_id = ?").toString();
    private static final String INSERT_OPERATOR_EDUCATION = new StringBuffer()
            .append("insert into oper_edu (oper_id, educatation_place, edu_type_id) ")
            .append("values (?, ?, ?)").toString();
    private static final String CHECK_OPERATOR_EDUCATION = new StringBuffer()
            .append("select count(educatation_place) from oper_edu ")
            .append("where oper_id = ? and edu_type_id = ?").toString();


    /**
     * Same flow as editOperatorAddress: a positive count of non-NULL places for the pair updates
     * every matching row, otherwise one row is inserted. An operator with no entry of type 2 gets
     * a new row; a second call with a non-null value then counts 1 and updates that row.
     */
    public void editOperatorEducation(long operator_id, long edu_type, String value)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        long check = 0;
        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(CHECK_OPERATOR_EDUCATION);
            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, edu_type);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new BK1OperatorException("login.error",
                                               new StringBuffer("login.error").
                                               append(".no-such-login-found.message").
                                               toString(),
                                               "No such login");
            }
            check = rs.getLong(1);

            if(check > 0){
                // Closed before reassignment, as in the address method, so the count statement is
                // not left open.
                CommonOperations.closeStatement(pstmt);
                pstmt = conn.prepareStatement(UPDATE_OPERATOR_EDUCATION);
                pstmt.setString(1, value);
                pstmt.setLong(2, operator_id);
                pstmt.setLong(3, edu_type);
                pstmt.executeUpdate();
            } else{
                CommonOperations.closeStatement(pstmt);
                pstmt = conn.prepareStatement(INSERT_OPERATOR_EDUCATION);
                pstmt.setLong(1, operator_id);
                pstmt.setString(2, value);
                pstmt.setLong(3, edu_type);
                pstmt.executeUpdate();
            }
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Insert of one operator and language pair, run once for each id in the array.
     */
    private static final String UPDATE_OPERATOR_LANG = new StringBuffer()
      .append("insert into oper_language (oper_id, lang_id) value(?, ?)").toString();
    /**
     * Removes every language link of the operator before the new set is inserted.
     */
    private static final String DELETE_OPERATOR_LANG = new StringBuffer()
      .append("delete from oper_language where oper_id = ?").toString();


    /**
     * Replaces the operator's whole language set with the ids in langId. All links are deleted
     * first, then one row is inserted per element. An empty array leaves the operator with no
     * languages, and a repeated id is inserted once per occurrence.
     */
    public void editOperatorLanguage(long operator_id, int[] langId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();

            // The delete must come first. Run after the inserts, it would remove the new rows as
            // well.
            pstmt = conn.prepareStatement(DELETE_OPERATOR_LANG);
            pstmt.setLong(1, operator_id);
            pstmt.executeUpdate();

         for(int i = 0; i < langId.length; i++){

                // Each pass closes the previous statement before preparing a new one; on the first
                // pass that is the delete statement.
                CommonOperations.closeStatement(pstmt);
                pstmt = conn.prepareStatement(UPDATE_OPERATOR_LANG);
                pstmt.setLong(1, operator_id);
                pstmt.setInt(2, langId[i]);
                pstmt.executeUpdate();

            }
            // The commit call comes after the delete and all the inserts. A failure partway
            // through jumps to the rollback.
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Plain insert with no existence check, unlike editOperatorAddress and editOperatorEducation,
     * so a second contact of the same type adds another row.
     */
    private static final String ADD_NEW_CONTACT = new StringBuffer()
            .append("insert into operator_contact(operator_id, contact_type_id, value) values(?, ?, ?)").toString();




    /**
     * Adds one contact value of the given type. getOperatorContactList then returns one item for
     * each stored contact of that type.
     */
    public void addOperatorContact(long operator_id, long contactTypeId, String value)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(ADD_NEW_CONTACT);
            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, contactTypeId);
            pstmt.setString(3, value);

            pstmt.executeUpdate();
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Plain insert of one sport link; sport_degree_id takes the sportRankId argument.
     */
    private static final String ADD_NEW_OPERATOR_SPORT = new StringBuffer()
            .append("insert into oper_sport(oper_id, sport_id, sport_degree_id) values(?, ?, ?)").toString();


    /**
     * Adds a sport link without checking for an existing one. Calling it twice with the same
     * arguments stores two rows, and getOperatorSportList returns both.
     */
    public void addOperatorSport(long operator_id, long sportId, long sportRankId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(ADD_NEW_OPERATOR_SPORT);
            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, sportId);
            pstmt.setLong(3, sportRankId);
            pstmt.executeUpdate();
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    private static final String EDIT_OPERATOR_SKILL = new StringBuffer()
            .append("update operator set skill = ? where id = ?").toString();


    /**
     * Changes only the skill column of one operator. An unknown id updates no row and raises no
     * error.
     */
    public void editOperatorSkill(long operator_id, String skill)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(EDIT_OPERATOR_SKILL);

            pstmt.setString(1, skill);
            pstmt.setLong(2, operator_id);


            pstmt.executeUpdate();
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    private static final String EDIT_OPERATOR_BIO = new StringBuffer()
            .append("update operator set biography = ? where id = ?").toString();

    
    /**
     * Same single-column update for the biography. An unknown id changes nothing and the method
     * returns normally.
     */
    public void editOperatorBio(long operator_id, String bio)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();

            pstmt = conn.prepareStatement(EDIT_OPERATOR_BIO);

            pstmt.setString(1, bio);
            pstmt.setLong(2, operator_id);


            pstmt.executeUpdate();
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    /**
     * Sets the flag on the one chosen link. It runs after the clear-all statement below.
     */
    private static final String EDIT_OPERATOR_AVATAR = new StringBuffer()
            .append("update operator_file set is_main = 1 where operator_id = ? and file_id = ?").toString();
    /**
     * Clears the flag on every file link of the operator.
     */
    private static final String EDIT_OPERATOR_AVATAR_SET_ZERO_TO_ALL = new StringBuffer()
            .append("update operator_file set is_main = 0 where operator_id = ?").toString();

    
    /**
     * Makes photoId the operator's only main photo in two steps. If photoId is not linked to the
     * operator, the second update matches nothing and the operator is left with no main photo,
     * which getOperatorFiles reports as 0.
     */
    public void makePhotoMain(long operator_id, long photoId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();

            // The clear-all must run before the set; in the other order it would clear the flag
            // just set. Clearing first also keeps getOperatorFiles from seeing two rows with
            // is_main = 1.
            pstmt = conn.prepareStatement(EDIT_OPERATOR_AVATAR_SET_ZERO_TO_ALL);

            pstmt.setLong(1, operator_id);

            pstmt.executeUpdate();

            pstmt = conn.prepareStatement(EDIT_OPERATOR_AVATAR);

            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, photoId);

            pstmt.executeUpdate();


            // One commit call covers both updates.
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

    private static final String DELETE_OPERATOR_PHOTO = new StringBuffer()
            .append("delete from operator_file where operator_id = ? and file_id = ?").toString();

     private static final String DELETE_OPERATOR_PHOTO_FILE = new StringBuffer()
            .append("delete from file where id = ?").toString();

    /**
     * Removes the operator's link to photoId, then the file row with that id. If the deleted photo
     * was the main one, no other photo is promoted, so the operator's main photo id reads as 0
     * afterwards.
     */
    public void deletePhoto(long operator_id, long photoId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(DELETE_OPERATOR_PHOTO);

            pstmt.setLong(1, operator_id);
            pstmt.setLong(2, photoId);

            pstmt.executeUpdate();

            // The file row is deleted by id alone, after the link row is gone.
            pstmt = conn.prepareStatement(DELETE_OPERATOR_PHOTO_FILE);

            pstmt.setLong(1, photoId);

            pstmt.executeUpdate();

            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }


     /**
      * Same lookup joins as GET_OPERATOR, without the skill, biography and work status columns.
      * The work_status join is kept, so an operator whose work status id has no row is left out of
      * the division list, while getAllOperators, which does not join work_status, includes that
      * operator. Columns 1 to 12 are read by position.
      */
     private static final String GET_DIVISION_OPERATORS = new StringBuffer().
        append("select o.id, ").
        append("o.fname, ").
        append("o.lname, ").
        append("o.mname, ").
        append("o.bday, ").
        append("o.job_position_id, j.name job_position, ").
        append("o.rank_id, r.name rank, ").
        append("o.division_id, d.name division, ").
        append("o.serve_from ").
        append("from operator o, rank r, job_position j, work_status w, division d ").
        append("where o.job_position_id = j.id ").
        append("and o.rank_id = r.id ").
        append("and o.division_id = d.id ").
        append("and o.work_status_id = w.id ").
        append("and o.division_id = ? ").toString();


    /**
     * Lists a division's operators, each with its file links and main photo id, in the order the
     * database returns them. A division with no operators gives an empty list.
     */
    public List<BOperatorItem> getDivisionOperators(long divisionId) throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BOperatorItem> result = new ArrayList<BOperatorItem>();

        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_DIVISION_OPERATORS);
            pstmt.setLong(1, divisionId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                BOperatorItem operator = new BOperatorItem();
                operator.setId(rs.getLong(1));
            operator.setFname(rs.getString(2));
            operator.setLname(rs.getString(3));
            operator.setMname(rs.getString(4));
            // bday and serve_from must be non-null here, for the same reason as in getOperator.
            operator.setbDay(new Date(rs.getTimestamp(5).getTime()));
            operator.setJobPositionId(rs.getLong(6));
            operator.setJobPositionName(rs.getString(7));
            operator.setRankId(rs.getLong(8));
            operator.setRankName(rs.getString(9));
            operator.setDivisionId(rs.getLong(10));
            operator.setDivisionName(rs.getString(11));
            operator.setServeFrom(new Date(rs.getTimestamp(12).getTime()));
            // One extra query on a separate connection per operator, run while the outer result
            // set is still open. A division of 20 operators makes 21 queries and holds two
            // connections at a time.
            operator.setOperatorFiles(getOperatorFiles(rs.getLong(1)));
            // Same rule as in getOperator. The main photo id comes from the thread's field that
            // getOperatorFiles has just set for this operator, 0 where he has none, so the read
            // must directly follow that call.
            operator.setMainPhotoId(mainPhotoId.get());
            // Cleared before the next row. That row's getOperatorFiles call resets it anyway, but
            // clearing here leaves nothing on the thread after the loop ends.
            mainPhotoId.set(0L);

            result.add(operator);
            }


            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                                           new StringBuffer().append("application.internal-subd-error").
                                           append(".get-report-list").
                                           toString(),
                                           e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

  /**
   * The id column is not in the insert, so its value comes from the table. Skill and biography are
   * not set here; editOperatorSkill and editOperatorBio fill them later.
   */
  private static final String ADD_OPERATOR = new StringBuffer()
    .append("insert into operator(fname, lname, mname, bday, job_position_id, rank_id, division_id, work_status_id, serve_from) ")
    .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

    /**
     * Uses the same dd.MM.yyyy parsing and lenient-date behaviour as editOperatorPrimaryInfo. On
     * ParseException no row is inserted and the caller gets an exception.
     */
    public void addOperator(String fname, String lname, String mname, String bday, String serveFrom,
                                        long rankId, long jobPositionId, long divisionId, long workStatusId)
            throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // Both dates are parsed before a connection is taken, so a bad date fails before any
            // database work starts.
            java.util.Date bDate = dateFormat.parse(bday);
            java.util.Date serveDate = dateFormat.parse(serveFrom);
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(ADD_OPERATOR);
            pstmt.setString(1, fname);
            pstmt.setString(2, lname);
            pstmt.setString(3, mname);
            pstmt.setDate(4, new java.sql.Date(bDate.getTime()));
            pstmt.setLong(5, jobPositionId);
            pstmt.setLong(6, rankId);
            pstmt.setLong(7, divisionId);
            pstmt.setLong(8, workStatusId);
            pstmt.setDate(9, new java.sql.Date(serveDate.getTime()));



            // No generated key is read back, and the method returns nothing about the new row.
            pstmt.executeUpdate();
            CommonOperations.commitConnection(conn);
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append("-getItemList-").
                                           append(e.getErrorCode()).
                                           toString(),
                                           e.getMessage());
        } catch (ParseException e) {
            throw new BK1OperatorException("create-account.error",
                                           new StringBuffer().append("create-account.error").
                                           append(".wrong-date").
                                           toString(),
                                           e.getMessage());
        } finally {

            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }

     /**
      * Unlike GET_DIVISION_OPERATORS, this query does not join work_status and has no filter. It
      * returns every operator whose job position, rank and division ids all match lookup rows.
      */
     private static final String GET_ALL_OPERATORS = new StringBuffer().
        append("select o.id, ").
        append("o.fname, ").
        append("o.lname, ").
        append("o.mname, ").
        append("o.bday, ").
        append("o.job_position_id, j.name job_position, ").
        append("o.rank_id, r.name rank, ").
        append("o.division_id, d.name division, ").
        append("o.serve_from ").
        append("from operator o, rank r, job_position j, division d ").
        append("where o.job_position_id = j.id ").
        append("and o.rank_id = r.id ").
        append("and o.division_id = d.id ").toString();



    /**
     * Returns every operator in database order. Unlike getDivisionOperators, it loads no file
     * links, so no per-operator queries run and this method sets no files or main photo id on the
     * items.
     */
    public List<BOperatorItem> getAllOperators() throws BK1OperatorException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ArrayList<BOperatorItem> result = new ArrayList<BOperatorItem>();

        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_ALL_OPERATORS);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                BOperatorItem operator = new BOperatorItem();
                operator.setId(rs.getLong(1));
            operator.setFname(rs.getString(2));
            operator.setLname(rs.getString(3));
            operator.setMname(rs.getString(4));
            operator.setbDay(new Date(rs.getTimestamp(5).getTime()));
            operator.setJobPositionId(rs.getLong(6));
            operator.setJobPositionName(rs.getString(7));
            operator.setRankId(rs.getLong(8));
            operator.setRankName(rs.getString(9));
            operator.setDivisionId(rs.getLong(10));
            operator.setDivisionName(rs.getString(11));
            // serve_from must be non-null here as well, for the same reason as the birth date.
            operator.setServeFrom(new Date(rs.getTimestamp(12).getTime()));
            result.add(operator);
            }


            return result;
        } catch (SQLException e) {
            CommonOperations.rollbackConnection(conn);
            throw new BK1OperatorException("application.internal-subd-error",
                                           new StringBuffer().append("application.internal-subd-error").
                                           append(".get-report-list").
                                           toString(),
                                           e.getMessage());
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
    }
}
