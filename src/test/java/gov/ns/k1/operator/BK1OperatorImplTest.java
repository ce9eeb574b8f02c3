/*
 * Tests the operator component: adding and editing an operator and reading back its full profile,
 * upserting addresses and education, replacing languages, and managing photos. The photo checks
 * cover which photo is main and how main photos are read concurrently. The component comes from a
 * factory built once for the class. Because K1TestData.reset runs before every test, ids 1 and 2
 * always name Ann and Bob, and nothing carries over between tests.
 */
package gov.ns.k1.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;

import gov.ns.k1.K1TestData;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BK1OperatorImplTest {

    static IComponentFactory factory;
    static IBK1Operator operators;

    @BeforeAll
    static void setUpFactory() throws Exception {
        factory = TestDb.factory("k1-beans.xml");
        operators = factory.getOperator();
    }

    @BeforeEach
    void setUp() throws Exception {
        // Reseeding before each test keeps counts such as the three operators below exact.
        K1TestData.reset();
    }

    @Test
    void operatorIsAddedEditedAndReadWithItsProfile() throws Exception {
        // the implementation takes rank, job position, division, work status in this order
        operators.addOperator("Cid", "Roe", "K", "05.03.1991", "01.09.2012", 2, 1, 2, 2);
        assertEquals(3, operators.getAllOperators().size());
        // In that argument order, 2, 1, 2, 2 gives Cid rank Captain, job Sniper, division Bravo
        // and status Retired; both seeded operators are in Alpha, so Bravo holds only Cid, which
        // is how his id is found.
        List<BOperatorItem> bravo = operators.getDivisionOperators(2);
        assertEquals(1, bravo.size());
        long cid = bravo.get(0).getId();
        assertEquals("Captain", bravo.get(0).getRankName());
        assertEquals("Sniper", bravo.get(0).getJobPositionName());

        // The same order gives Sergeant, Medic, Alpha and Active here, which the assertions below
        // check.
        operators.editOperatorPrimaryInfo(cid, "Cid", "Moe", "K", "06.04.1992", "02.10.2013", 1, 2, 1, 1);
        operators.editOperatorSkill(cid, "Climbing");
        operators.editOperatorBio(cid, "Born at sea");
        operators.addOperatorContact(cid, 2, "cid@example.org");
        // Sport 1 with degree 2, which is Candidate.
        operators.addOperatorSport(cid, 1, 2);
        // A login account is inserted by SQL for Cid so that getLoginInfo has one to read.
        TestDb.exec("k1", "insert into account_usr(login, password, account_type_id, operator_id) values ('cid', 'eA==', 1, ?)", cid);

        BOperatorItem item = operators.getOperator(cid);
        assertEquals("Moe", item.getLname());
        assertEquals("06.04.1992", new SimpleDateFormat("dd.MM.yyyy").format(item.getbDay()));
        assertEquals("Sergeant", item.getRankName());
        assertEquals("Medic", item.getJobPositionName());
        assertEquals("Alpha", item.getDivisionName());
        assertEquals("Active", item.getWorkStatus());
        assertEquals("Climbing", item.getSkills());
        assertEquals("Born at sea", item.getBiography());
        // Every contact type is expected in the list, with a null value where the operator has
        // none; sorting by type id fixes the order before joining.
        assertEquals("Phone=null,Mail=cid@example.org", item.getOperatorContacts().stream()
                .sorted((a, b) -> Long.compare(a.getContactTypeId(), b.getContactTypeId()))
                .map(c -> c.getContactTypeName() + "=" + c.getValue()).collect(Collectors.joining(",")));
        assertEquals("Candidate", operators.getOperatorSportList(cid).get(0).getSportDegreeName());
        // Two addresses and two education entries are expected although none were added, one for
        // each seeded type.
        assertEquals(2, item.getOperatorAddresses().size());
        assertEquals(2, item.getOperatorEducation().size());
        assertEquals("cid", operators.getLoginInfo(cid).getLogin());
        // the account has not logged in yet
        assertNull(operators.getLoginInfo(cid).getLastLoginDate());

        // No operator has id 99.
        assertThrows(BK1OperatorException.class, () -> operators.getOperator(99));
        // dates are day.month.year: another form adds or changes nothing and says so
        assertThrows(BK1OperatorException.class, () -> operators.addOperator("Dan", "Poe", "K", "1991-03-05", "01.09.2012", 2, 1, 2, 2));
        assertThrows(BK1OperatorException.class,
                () -> operators.editOperatorPrimaryInfo(cid, "Cid", "Zoe", "K", "06.04.1992", "2013-10-02", 1, 2, 1, 1));
        // The rejected calls left the operator count and the last name untouched.
        assertEquals(3, operators.getAllOperators().size());
        assertEquals("Moe", operators.getOperator(cid).getLname());
        // Ann has no account row, so reading her login fails.
        assertThrows(BK1OperatorException.class, () -> operators.getLoginInfo(1));
    }

    @Test
    void addressAndEducationAreUpsertedAndLanguagesReplaced() throws Exception {
        // The same operator and address type are used twice, and the second call must overwrite
        // the row rather than add one.
        operators.editOperatorAddress(1, 2, "Main st. 1");
        operators.editOperatorAddress(1, 2, "Main st. 2");
        operators.editOperatorEducation(1, 1, "School 5");
        operators.editOperatorEducation(1, 1, "School 6");
        assertEquals(1L, TestDb.query("k1", "select count(*) from oper_address where oper_id = 1"));
        assertEquals(1L, TestDb.query("k1", "select count(*) from oper_edu where oper_id = 1"));
        // Home has no row but still appears, with a null name.
        assertEquals("Home=null,Work=Main st. 2", operators.getOperatorAddressList(1).stream()
                .sorted((a, b) -> Long.compare(a.getAddressTypeId(), b.getAddressTypeId()))
                .map(a -> a.getAddressTypeName() + "=" + a.getName()).collect(Collectors.joining(",")));
        assertEquals("School=School 6,University=null", operators.getOperatorEducationList(1).stream()
                .sorted((a, b) -> Long.compare(a.getEduTypeId(), b.getEduTypeId()))
                .map(e -> e.getEduType() + "=" + e.getName()).collect(Collectors.joining(",")));
        // Bob has no addresses, so his Work entry carries id 0.
        assertEquals(0, operators.getOperatorAddressList(2).get(1).getId());

        operators.editOperatorLanguage(1, new int[] {1, 2});
        // The second call replaces the whole set, which leaves only French.
        operators.editOperatorLanguage(1, new int[] {2});
        List<BLanguageItem> languages = operators.getOperatorLanguageList(1);
        assertEquals(1, languages.size());
        assertEquals("French", languages.get(0).getName());
    }

    @Test
    void oneMainPhotoAtATimeAndDeletingAPhotoRemovesItsFile() throws Exception {
        // Two files are stored and both linked to Ann as photos.
        long first = factory.getFile().insertFile("a.jpg", 1, new byte[] {1}, "image/jpeg", false);
        long second = factory.getFile().insertFile("b.jpg", 1, new byte[] {2}, "image/jpeg", false);
        operators.addOperatorPhoto(1, first);
        operators.addOperatorPhoto(1, second);

        // Making second the main photo must clear first, so only one row in the whole table keeps
        // is_main set.
        operators.makePhotoMain(1, first);
        operators.makePhotoMain(1, second);
        assertEquals(second, operators.getOperator(1).getMainPhotoId());
        // Bob has no photo, so his main photo id reads 0.
        assertEquals("1=" + second + ",2=0", operators.getDivisionOperators(1).stream()
                .sorted((a, b) -> Long.compare(a.getId(), b.getId()))
                .map(o -> o.getId() + "=" + o.getMainPhotoId()).collect(Collectors.joining(",")));
        assertEquals(1L, TestDb.query("k1", "select count(*) from operator_file where is_main = 1"));

        // a direct getOperatorFiles call must not hand operator 1's main photo to operator 2
        TestDb.exec("k1", "update operator set division_id = 2 where id = 2");
        operators.getOperatorFiles(1);
        assertEquals(0, operators.getOperator(2).getMainPhotoId());
        operators.getOperatorFiles(1);
        assertEquals(0, operators.getDivisionOperators(2).get(0).getMainPhotoId());

        // operators read at once each keep their own main photo
        AtomicInteger call = new AtomicInteger();
        List<String> read = TestDb.concurrently(200, () -> {
            // The counter alternates the ids: call 0 reads operator 1, call 1 reads operator 2,
            // and so on.
            long id = 1 + call.getAndIncrement() % 2;
            return id + "=" + operators.getOperator(id).getMainPhotoId();
        });
        // As a set, only the two correct pairings may appear, and any crossed value would add a
        // third string.
        assertEquals(Set.of("1=" + second, "2=0"), new HashSet<>(read));

        operators.deletePhoto(1, first);
        List<BOperatorFileItem> files = operators.getOperatorFiles(1);
        assertEquals(1, files.size());
        assertEquals(second, files.get(0).getFileId());
        // The file row itself must be gone, which the test expects to show as a null result.
        assertNull(TestDb.query("k1", "select id from file where id = ?", first));
    }
}
