/*
 * Tests the user component against a "vio" database reset once for the whole class. Accounts from
 * getNewUserId must be able to log in and must stay distinct when created at once. New reports
 * must start with one history row, and backward updates must rewrite a report and add to its
 * history. The tests share the database's rows, so each one creates its own user instead of
 * relying on fixed ids.
 */
package com.rs.commons.vio.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;
import com.rs.commons.vio.report.BReportHistoryItem;
import com.rs.commons.vio.report.BReportItem;
import com.rs.commons.vio.report.IBReport;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BUserImplTest {

    /**
     * setUp fills these once, and every test then shares them.
     */
    static IComponentFactory factory;
    static IBUser user;
    static IBReport report;

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.reset("vio");
        // Adds the report type with code "road", which the tests below pass in and expect back.
        TestDb.exec("vio", "insert into report_type(id, name, report_type_code) values (2, 'Road', 'road')");
        factory = TestDb.factory("vio-beans.xml");
        user = factory.getUser();
        report = factory.getReport();
    }

    @Test
    void newUserCanLogIn() throws Exception {
        BUserItem item = user.getNewUserId();
        // The new account's phone identifier serves as both login and password here, and the login
        // must resolve to the same user id.
        assertEquals(item.getId(), factory.getLogin().login(item.getPhone_identifier(), item.getPhone_identifier()).getId());
    }

    @Test
    void usersAddedAtOnceEachGetTheirOwnAccount() throws Exception {
        List<BUserItem> users = TestDb.concurrently(25, () -> user.getNewUserId());
        for (BUserItem item : users) {
            // Each returned account must match its own stored row, so an identifier written under
            // the wrong id fails here.
            assertEquals(item.getPhone_identifier(),
                    TestDb.query("vio", "select phone_identifier from account_usr where id = ?", item.getId()));
        }
        // Counting distinct identifiers catches two accounts that were given the same one, which
        // the per-row check above would not notice.
        assertEquals(50, users.stream().map(BUserItem::getPhone_identifier).distinct().count());
    }

    @Test
    void newReportHasItsFirstHistoryRow() throws Exception {
        long userId = user.getNewUserId().getId();
        long id = user.newToReportTable(userId, "Header", "Comment", 1, "road");
        BReportItem item = report.getReport(id);
        assertEquals("road", item.getReportTypeCode());
        assertEquals(1, item.getReportHistory().size());
        // The single history row records status 1, the status the report was created with.
        assertEquals(1, item.getReportHistory().get(0).getNewStatusId());

        id = user.newToReportTable(userId, "Geo", "Comment", 1, "30.5", "50.4", "unknown", 0);
        item = report.getReport(id);
        // A type code with no matching report type is expected back as "other".
        assertEquals("other", item.getReportTypeCode());
        assertEquals("30.5", item.getLon());
        assertEquals("50.4", item.getLat());
        assertEquals(1, item.getReportHistory().size());
    }

    @Test
    void backwardUpdateChangesTheReportAndAddsHistory() throws Exception {
        long userId = user.getNewUserId().getId();
        long id = user.newToReportTable(userId, "Header", "Comment", 1, "other");
        report.publishReport(id);

        user.backwardReportUpdate(userId, id, "Moved", 3, "31.0", "51.0", "road");
        BReportItem item = report.getReport(id);
        assertEquals("Moved", item.getComment());
        assertEquals(3, item.getStatusId());
        // Publishing and then updating backward leaves the report unpublished.
        assertEquals(0, item.getPublished());
        assertEquals("31.0", item.getLon());
        assertEquals("51.0", item.getLat());
        assertEquals("road", item.getReportTypeCode());

        // This overload takes no coordinates, so the values from the previous update must survive,
        // as the longitude check below shows.
        user.backwardReportUpdate(userId, id, "Again", 2, "other");
        item = report.getReport(id);
        assertEquals("Again", item.getComment());
        assertEquals("other", item.getReportTypeCode());
        assertEquals("31.0", item.getLon());
        BReportHistoryItem last = item.getReportHistory().get(0);
        // Three rows come from the creation plus two updates; get(0) is expected to be the newest,
        // which carries status 2.
        assertEquals(3, item.getReportHistory().size());
        assertEquals(2, last.getNewStatusId());
    }
}
