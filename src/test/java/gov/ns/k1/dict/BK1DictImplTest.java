/*
 * Checks that each dictionary lookup list returns the seeded rows in id order, that the operator
 * count matches the seed, and that a division is fetched by id.
 */
package gov.ns.k1.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.TestDb;

import gov.ns.k1.K1TestData;

import org.junit.jupiter.api.Test;

class BK1DictImplTest {

    @Test
    void everyLookupAndTheDivisionById() throws Exception {
        K1TestData.reset();
        IBK1Dict dict = TestDb.factory("k1-beans.xml").getK1Dict();

        // Index 1 is the second seeded row, the one with id 2.
        assertEquals("Bravo", dict.getDivisionList().get(1).getName());
        // These are the two operators that K1TestData seeds.
        assertEquals(2, dict.getOperatorsCount());
        assertEquals("Patrol", dict.getTacticalTypeList().get(1).getName());
        assertEquals("Captain", dict.getRanks().get(1).getName());
        assertEquals("Medic", dict.getJobPositions().get(1).getName());
        assertEquals("Retired", dict.getStatuses().get(1).getName());
        assertEquals("French", dict.getLanguages().get(1).getName());
        assertEquals("Judo", dict.getSports().get(1).getName());
        assertEquals("Candidate", dict.getSportDegree().get(1).getName());
        assertEquals("University", dict.getEducations().get(1).getName());
        assertEquals("Work", dict.getAddressTypeList().get(1).getAddressTypeName());
        // The address type id is checked as well as the name.
        assertEquals(2, dict.getAddressTypeList().get(1).getAddressTypeId());
        assertEquals("Mail", dict.getContactTypeList().get(1).getContactTypeName());

        assertEquals("Bravo", dict.getDivision(2).getName());
        // Only divisions 1 and 2 exist, so id 3 must raise the dictionary exception.
        assertThrows(BK1DictException.class, () -> dict.getDivision(3));
    }
}
