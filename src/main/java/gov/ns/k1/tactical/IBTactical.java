/*
 * Declares the tactical activity service: listing activities of one type with their participants,
 * and adding an activity with its dates, texts and participant ids.
 */
package gov.ns.k1.tactical;

import java.util.List;

public interface IBTactical {

    public List<BTacticalItem> getTacticalList(long tacticalTypeId) throws BK1TacticalException;

    public void addTactical(long tacticalTypeId, String assignment, String mover, String purpose, String name, String start, String end, long[] participantIds) throws BK1TacticalException;

}
