/*
 * Builds the component factory from the /vio-beans.xml classpath resource and creates a user. It
 * files a report under that user's id and moves the report to status 2. It then reads the report
 * back and prints its number, owner, header, status and each history step, and finally destroys
 * the factory. The steps run in this order because each one needs the id returned by the step
 * before it.
 */
import com.garvirel.commons.beans.ComponentFactoryImpl;
import com.garvirel.commons.beans.IComponentFactory;
import com.rs.commons.vio.report.BReportHistoryItem;
import com.rs.commons.vio.report.BReportItem;

/**
 * Example of use: registers a user, files a report, moves it to another status and prints it.
 */
public class VioExample {

    public static void main(String[] args) throws Exception {
        // getResource returns null when the resource is absent, and the run then stops at toURI.
        IComponentFactory factory = ComponentFactoryImpl.getInstance(
                VioExample.class.getResource("/vio-beans.xml").toURI(), null);

        long userId = factory.getUser().getNewUserId().getId();
        long reportId = factory.getUser().newToReportTable(userId, "Car on the pavement",
                "A blue van blocks the pavement at Main st. 5", 1, "other");
        factory.getReport().changeReportStatus(reportId, 2, 0, "V-" + reportId,
                "A blue van blocks the pavement at Main st. 5", "the photo shows the van");

        BReportItem report = factory.getReport().getReport(reportId);
        System.out.println("Report " + report.getReportNumber() + " by user " + report.getUserId() + ": "
                + report.getHeader() + " [" + report.getStatus() + "]");
        for (BReportHistoryItem history : report.getReportHistory()) {
            System.out.println("  " + history.getDate() + " " + history.getOldStatus() + " -> "
                    + history.getNewStatus() + (history.getComment() == null ? "" : ": " + history.getComment()));
        }
        factory.destroy();
    }
}
