package com.garvirel.utils.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Transaction and clean-up steps shared by the beans. Each takes null and then does nothing; a
 * failed rollback or close is logged, since the caller is already on its way out.
 */
public class CommonOperations {

    private static Logger log = Logger.getLogger(CommonOperations.class);

    /**
     * Unlike the others, this lets a failure through so the caller can roll back and report it.
     */
    public static void commitConnection(Connection conn) throws SQLException {
        if (conn != null) {
            conn.commit();
        }
    }

    public static void rollbackConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.rollback();
            }
        } catch (SQLException e) {
            log.error("Could not rollback connection", e);
        }
    }

    /**
     * Call this before closeConnection. Both do nothing on null, so a finally block can call them
     * whether or not the open step was reached.
     */
    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            log.error("Could not close statement", e);
        }
    }

    public static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("Could not close connection", e);
        }
    }
}
