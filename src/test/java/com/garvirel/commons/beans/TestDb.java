package com.garvirel.commons.beans;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Test helper: lays an application's database anew from its shipped schema file and runs the
 * test's own set-up statements, as the README's account.
 */
public final class TestDb {

    private TestDb() {
    }

    public static Connection connect(String app) throws SQLException {
        // One database per application name on the local server.
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + app, "beans", "beans");
    }

    public static void reset(String app) throws Exception {
        String sql;
        // A missing schema file gives a null stream, and readAllBytes then throws
        // NullPointerException.
        try (InputStream in = TestDb.class.getResourceAsStream("/sql/" + app + ".sql")) {
            // Whole comment lines go first, so a ';' in a comment can't split a statement; (?m)
            // makes ^ and $ match at each line.
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        try (Connection c = connect(app); Statement st = c.createStatement()) {
            // Splits at every ';', so schema files must hold none inside literals or bodies.
            for (String s : sql.split(";")) {
                if (!s.isBlank()) {
                    st.execute(s);
                }
            }
        }
    }

    /** Runs one statement with its values and returns the generated key, or 0. */
    public static long exec(String app, String sql, Object... values) throws SQLException {
        try (Connection c = connect(app);
                PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            java.sql.ResultSet rs = ps.getGeneratedKeys();
            // 0 when the statement makes no key, such as an update.
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /** The first column of the first row of a query, or null. */
    public static Object query(String app, String sql, Object... values) throws SQLException {
        try (Connection c = connect(app); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            java.sql.ResultSet rs = ps.executeQuery();
            // Null for no row and also for an SQL NULL in the first column; callers can't tell the
            // two apart.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The factory built from a shipped bean file, as a caller builds it. */
    public static IComponentFactory factory(String beanFile) throws Exception {
        URI uri = TestDb.class.getResource("/" + beanFile).toURI();
        // The factory is process-wide, so the first bean file built in the JVM is the one every
        // later call gets.
        return ComponentFactoryImpl.getInstance(uri.toString(), null);
    }

    /** Runs the call n times on each of two threads at once and returns every result. */
    public static <T> List<T> concurrently(int n, Callable<T> call) throws Exception {
        // Two threads make the calls overlap; 2n tasks run, e.g. n = 25 gives 50 results in submit
        // order, and a failed call rethrows from get.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            List<Future<T>> futures = new ArrayList<>();
            for (int i = 0; i < 2 * n; i++) {
                futures.add(threads.submit(call));
            }
            List<T> results = new ArrayList<>();
            for (Future<T> f : futures) {
                results.add(f.get());
            }
            return results;
        } finally {
            threads.shutdown();
        }
    }
}
