/*
 * Rebuilds the "k1" database with fixed seed rows, so tests can refer to lookup and operator ids
 * and names directly.
 */
package gov.ns.k1;

import com.garvirel.commons.beans.TestDb;

/**
 * Test helper: lays k1 anew with two of each lookup (ids 1 and 2) and two operators.
 */
public final class K1TestData {

    private K1TestData() {
    }

    public static void reset() throws Exception {
        TestDb.reset("k1");
        // The rank table name is quoted because rank is a reserved word in some SQL dialects.
        String[][] lookups = {{"division", "Alpha", "Bravo"}, {"`rank`", "Sergeant", "Captain"},
            {"job_position", "Sniper", "Medic"}, {"work_status", "Active", "Retired"},
            {"address_type", "Home", "Work"}, {"contact_type", "Phone", "Mail"},
            {"education_type", "School", "University"}, {"language", "English", "French"},
            {"sport", "Boxing", "Judo"}, {"sport_degree", "Master", "Candidate"}, {"tactical_type", "Raid", "Patrol"},
            {"account_type", "operator", "administrator"}};
        for (String[] l : lookups) {
            // Table names come only from the fixed array above, while the two names are bound as
            // parameters.
            TestDb.exec("k1", "insert into " + l[0] + "(name) values (?), (?)", l[1], l[2]);
        }
        String operator = "insert into operator(fname, lname, mname, bday, job_position_id, rank_id, division_id, "
                + "work_status_id, serve_from) values (?, ?, 'M', '1990-03-05', ?, ?, ?, 1, '2010-09-01')";
        // Ann gets Sniper, Sergeant and Alpha, and Bob gets Medic, Captain and Alpha; both have
        // work status 1, Active.
        TestDb.exec("k1", operator, "Ann", "Lee", 1, 1, 1);
        TestDb.exec("k1", operator, "Bob", "Ray", 2, 2, 1);
    }
}
