/*
 * Tests the tactical component. An activity is added with its participants and listed by type, and
 * a start date in another form is rejected without adding a row. Activities added at once must
 * each keep exactly their own participant.
 */
package gov.ns.k1.tactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.TestDb;

import gov.ns.k1.K1TestData;
import gov.ns.k1.operator.BOperatorItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class BTacticalImplTest {

    @Test
    void activityIsAddedWithItsParticipantsAndListedByType() throws Exception {
        K1TestData.reset();
        IBTactical tactical = TestDb.factory("k1-beans.xml").getTactical();

        // Type 1 is Raid, the dates are day.month.year, and operators 1 and 2, Ann and Bob, take
        // part.
        tactical.addTactical(1, "Take the bridge", "Col. Moss", "Control", "Bridge", "01.06.2024", "03.06.2024",
                new long[] {1, 2});
        // No activity has type 2 yet, so its list is empty.
        assertEquals(0, tactical.getTacticalList(2).size());
        List<BTacticalItem> list = tactical.getTacticalList(1);
        assertEquals(1, list.size());
        BTacticalItem item = list.get(0);
        assertEquals("Bridge", item.getName());
        assertEquals("Raid", item.getTacticalTypeName());
        assertEquals("Take the bridge", item.getAssignment());
        assertEquals("Col. Moss", item.getMover());
        assertEquals("03.06.2024", new SimpleDateFormat("dd.MM.yyyy").format(item.getEndDate()));
        assertEquals(2, item.getOperatorList().size());
        // The second participant is expected to be Bob, whose rank is Captain.
        assertEquals("Captain", item.getOperatorList().get(1).getRankName());

        // Bob's participant details are written by SQL, so each getter below has a known value to
        // compare.
        TestDb.exec("k1", "update tactical_activity_participant set activity_position = 'Cover', legend = 'Fisher', "
                + "meet_agent = 'Dock', activity_action = 'Watch', exterm_objects = 2, retarded_objects = 1 where operator_id = 2");
        // The cast gives access to getTacticalOperatorList on the implementation class; the call
        // is expected to return only Bob.
        List<BOperatorItem> part = ((BTacticalImpl) tactical).getTacticalOperatorList(2);
        assertEquals(1, part.size());
        BOperatorItem bob = part.get(0);
        assertEquals("Bob", bob.getFname());
        assertEquals("Medic", bob.getJobPositionName());
        assertEquals("Alpha", bob.getDivisionName());
        assertEquals("Cover", bob.getTacticalPsition());
        assertEquals("Fisher", bob.getLegend());
        assertEquals("Dock", bob.getAgentMeeting());
        assertEquals("Watch", bob.getTacticalActions());
        assertEquals(2, bob.getKilledQnty());
        assertEquals(1, bob.getRetardedQnty());

        // a start or end date in another form adds nothing and says so
        assertThrows(BK1TacticalException.class, () -> tactical.addTactical(2, "a", "m", "p", "Dawn", "2024-06-01", "03.06.2024",
                new long[] {1}));
        // The rejected call left type 2 with no activity.
        assertEquals(0, tactical.getTacticalList(2).size());

        // activities added at once each get their own participant
        AtomicLong participant = new AtomicLong();
        TestDb.concurrently(100, () -> {
            // Each call takes the next counter value, so no two activities are given the same
            // participant id.
            tactical.addTactical(2, "a", "m", "p", "Watch", "01.06.2024", "02.06.2024",
                    new long[] {participant.incrementAndGet()});
            return null;
        });
        // Counts type-2 activities whose number of participants is not exactly one; zero means
        // none lost or gained a participant.
        assertEquals(0L, TestDb.query("k1", "select count(*) from tactical_activity a where a.tactical_type_id = 2 "
                + "and (select count(*) from tactical_activity_participant p where p.tactical_activity_id = a.id) <> 1"));
    }
}
