/*
 * Tests IBReport with reports created through IBUser.newToReportTable. Before each test the vio
 * database is reset and gets report type road, the instance Police and a new user. Public lists
 * and counts include only published reports, while admin lists also show unpublished ones.
 * Changing a status publishes the report and writes a history entry, newest first. Rejecting a
 * report unpublishes it, and files are attached through the file bean.
 */
package com.rs.commons.vio.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;
import com.rs.commons.vio.user.IBUser;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BReportImplTest {

    static IComponentFactory factory;
    static IBReport report;
    static IBUser user;
    long userId;
    long instanceId;

    @BeforeAll
    static void setUpFactory() throws Exception {
        factory = TestDb.factory("vio-beans.xml");
        report = factory.getReport();
        user = factory.getUser();
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset("vio");
        TestDb.exec("vio", "insert into report_type(id, name, report_type_code) values (2, 'Road', 'road')");
        instanceId = TestDb.exec("vio", "insert into instances(name) values ('Police')");
        // Reports need an owner, so each test gets a fresh user.
        userId = user.getNewUserId().getId();
    }

    static String ids(List<BReportItem> list) {
        return list.stream().map(r -> String.valueOf(r.getReportId())).collect(Collectors.joining(","));
    }

    @Test
    void listsPagesAndCountsFollowTypeMonthAndPublishedFlag() throws Exception {
        // Returns the new report's id; the last argument is the type code, where other comes with
        // the reset data and road is added in setUp.
        long r1 = user.newToReportTable(userId, "One", "c", 1, "other");
        long r2 = user.newToReportTable(userId, "Two", "c", 1, "road");
        long r3 = user.newToReportTable(userId, "Three", "c", 1, "road");
        report.publishReport(r1);
        report.publishReport(r2);
        // Moves only r2 into an earlier month, so the month filters below find r2 alone.
        TestDb.exec("vio", "update report set sys_date = '2020-03-15 10:00:00' where id = ?", r2);

        // r2 comes before r1 although its date is now older, so published reports are listed by id
        // from newest, not by date.
        assertEquals(r2 + "," + r1, ids(report.getReportList(0, 10)));
        // Offset 1 with page size 1 skips r2 and returns r1.
        assertEquals(String.valueOf(r1), ids(report.getReportList(1, 1)));
        assertEquals(2, report.getReportList().size());
        assertEquals(2, report.getReportCount());
        assertEquals(3, report.getAllReportCount());
        // All three reports are counted in total, but only the unpublished r3 is waiting.
        assertEquals(1, report.getAllWaitingReportCount());
        // The admin list shows only unpublished reports.
        assertEquals(String.valueOf(r3), ids(report.getAdminReportList(0, 10)));
        assertEquals(r3 + "," + r2, ids(report.getAdminReportListAll(0, 2)));
        assertEquals(String.valueOf(r1), ids(report.getAdminReportListAllByStatus(2, 5, 1)));
        assertEquals(3, report.getAdminReportListAllByStatus(1).size());
        assertEquals(3, report.getAdminReportListAllByStatus().size());

        assertEquals(String.valueOf(r2), ids(report.getReportList("road", 0, 10)));
        assertEquals(1, report.getReportCountByType("road"));
        // The month works as 3 here and as 03 on the next line.
        assertEquals(String.valueOf(r2), ids(report.getReportList("road", "3", "2020", 0, 10)));
        assertEquals(1, report.getReportCountByMonthType("road", "03", "2020"));
        // r1, of type other, keeps the current date, so none of its type falls in that month.
        assertEquals(0, report.getReportCountByMonthType("other", "3", "2020"));
        assertEquals(String.valueOf(r2), ids(report.getMonthReportList("3", "2020", 0, 10)));
        assertEquals(String.valueOf(r2), ids(report.getMonthReportList("3", "2020")));
        assertEquals(1, report.getReportCountByMonth("3", "2020"));

        // The user's list includes the unpublished r3 and pages two at a time: r3 and r2, then r1.
        assertEquals(r3 + "," + r2, ids(report.getUserReportList(userId, 0, 2)));
        assertEquals(String.valueOf(r1), ids(report.getUserReportList(userId, 2, 2)));
        assertEquals(6, report.getReportStatuses().size());
        assertEquals("Police", report.getInstances().get(0).getName());
    }

    @Test
    void changingStatusPublishesAndWritesHistory() throws Exception {
        long id = user.newToReportTable(userId, "One", "c", 1, "other");

        // Sets status 2, the instance, the report number, the report comment and the history
        // comment in one call.
        report.changeReportStatus(id, 2, instanceId, "N-1", "Checked", "sent to police");
        BReportItem item = report.getReport(id);
        assertEquals(2, item.getStatusId());
        assertEquals("Police", item.getInstanceName());
        assertEquals("N-1", item.getReportNumber());
        assertEquals("Checked", item.getComment());
        // Changing the status publishes the report.
        assertEquals(1, item.getPublished());
        BReportHistoryItem last = item.getReportHistory().get(0);
        assertEquals("New", last.getOldStatus());
        // Status 2 is named Accepted in the reset data, which every test reloads.
        assertEquals("Accepted", last.getNewStatus());
        // Old instance id 0 means the report had no instance before.
        assertEquals(0, last.getOldInstanceId());
        assertEquals("Police", last.getNewInstance());
        assertEquals("sent to police", last.getComment());

        byte[] scan = {1, 2, 3};
        // The file overload sets status 6, clears the instance with 0 and attaches the bytes as a
        // scan.
        report.changeReportStatus(id, 6, 0, "N-2", "scan.pdf", 3, scan, "application/pdf", false, "Done", "closed");
        item = report.getReport(id);
        assertEquals(6, item.getStatusId());
        assertEquals(0, item.getInstanceId());
        assertEquals(1, item.getListReportFileId().size());
        assertEquals(1, item.getListReportFileId().get(0).getScan());
        assertEquals(3, factory.getFile().getFile(item.getListReportFileId().get(0).getFileId()).getSize());
        last = item.getReportHistory().get(0);
        assertEquals("Police", last.getOldInstance());
        // When the instance is cleared to 0, the history entry's new instance name is null.
        assertNull(last.getNewInstance());

        // a report in status 6 is not moved to 6 again
        report.changeReportStatus(id, 6, instanceId, "N-3", "Again", "again");
        // The report number stays as set by the second change.
        assertEquals("N-2", report.getReport(id).getReportNumber());
        assertEquals(3, report.getReport(id).getReportHistory().size());

        // getReport gives null for a missing id, while changeReportStatus and rejectReport throw
        // BReportException.
        assertNull(report.getReport(id + 100));
        assertThrows(BReportException.class, () -> report.changeReportStatus(id + 100, 2, 0, "", "", ""));
        assertThrows(BReportException.class, () -> report.rejectReport(id + 100, 5, ""));
    }

    @Test
    void deletedImageLeavesThePublicFileListOnly() throws Exception {
        long id = user.newToReportTable(userId, "One", "c", 1, "other");
        long fileId = factory.getFile().insertFile("photo.jpg", 2, new byte[] {1, 2}, "image/jpeg", false);
        factory.getFile().addFileToReport(fileId, id);
        assertEquals(1, report.getReport(id).getListReportFileId().size());

        // After deleteImage the public report shows no file; the unpublished report's admin entry
        // still lists it, marked deleted with 1.
        report.deleteImage(id, fileId);
        assertEquals(0, report.getReport(id).getListReportFileId().size());
        BReportFileItem adminFile = report.getAdminReportList(0, 10).get(0).getListReportFileId().get(0);
        assertEquals(fileId, adminFile.getFileId());
        assertEquals(1, adminFile.getDeleted());
    }

    @Test
    void rejectedReportIsUnpublishedAndLeavesTheWaitingList() throws Exception {
        long id = user.newToReportTable(userId, "One", "c", 1, "other");
        report.changeReportStatus(id, 2, instanceId, "N-1", "Checked", "sent");

        // Rejecting sets status 5 and unpublishes the report but keeps its instance. The history
        // records old status 2 and instance Police, and new instance id 0.
        report.rejectReport(id, 5, "not a violation");
        BReportItem item = report.getReport(id);
        assertEquals(0, item.getPublished());
        assertEquals(5, item.getStatusId());
        assertEquals(instanceId, item.getInstanceId());
        BReportHistoryItem last = item.getReportHistory().get(0);
        assertEquals(2, last.getOldStatusId());
        assertEquals("Police", last.getOldInstance());
        assertEquals(0, last.getNewInstanceId());
        assertEquals("not a violation", last.getComment());
        // The rejected report is neither waiting nor published, so both counts are 0.
        assertEquals(0, report.getAllWaitingReportCount());
        assertEquals(0, report.getReportCount());
    }
}
