/*
 * Tests the vio IBDict bean by changing dictionaries and reading them back through IBReport.
 * Adding a status appends it, editStatus(2) renames the second, and deleteStatus(3) removes it
 * from the list the report bean returns. Of the two instances added, the first is renamed and the
 * second is deleted as police + 1, which relies on consecutive generated ids.
 */
package com.pelnetra.commons.beans.vio.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;
import com.rs.commons.vio.report.IBReport;

import org.junit.jupiter.api.Test;

class BDictImplTest {

    @Test
    void statusesAndInstancesAreAddedEditedAndDeleted() throws Exception {
        TestDb.reset("vio");
        IComponentFactory factory = TestDb.factory("vio-beans.xml");
        IBDict dict = factory.getVioDict();
        IBReport report = factory.getReport();

        dict.addStatus("Archived");
        dict.editStatus(2, "Taken");
        dict.deleteStatus(3);
        assertEquals("[New, Taken, Sent to instance, Rejected, Resolved, Archived]",
                report.getReportStatuses().stream().map(s -> s.getName()).toList().toString());

        dict.addInstance("Police");
        dict.addInstance("Court");
        long police = report.getInstances().get(0).getId();
        dict.editInstance(police, "City police");
        dict.deleteInstance(police + 1);
        assertEquals(1, report.getInstances().size());
        assertEquals("City police", report.getInstances().get(0).getName());
    }
}
