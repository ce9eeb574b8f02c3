/*
 * Tests the satori IBDict bean on a database reset once for the whole class, so the three tests
 * share rows. They stay apart by touching different tables: accounts, languages and item_status id
 * 9. The factory is kept as well so the mobile and login beans can create accounts and check
 * logins.
 */
package com.pelnetra.commons.beans.satori.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BDictImplTest {

    static IComponentFactory factory;
    static IBDict dict;

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.reset("satori");
        factory = TestDb.factory("satori-beans.xml");
        dict = factory.getDict();
    }

    @Test
    void usersAreListedAndTheirLoginChanged() throws Exception {
        // getNewUserId(2) creates an account of type 2, which the next lines find through
        // getUsers(2).
        long mobile = factory.getMobile().getNewUserId(2).getId();
        // a new account has not logged in yet
        assertEquals(mobile, dict.getUsers(2).getId());
        assertNull(dict.getUsers(2).getLoginInfo().getLastLoginDate());
        long admin = TestDb.exec("satori", "insert into account_usr(login, password, account_type_id) values ('admin', 'c2VjcmV0', 1)");

        // Two accounts in total: the mobile one and the admin row inserted directly.
        assertEquals(2, dict.getUsers().size());
        BDictInfo found = dict.getUsers(1);
        assertEquals(admin, found.getId());
        // getPassword returns plain text, not the value stored in the row.
        assertEquals("secret", found.getLoginInfo().getPassword());

        // changePassword replaces both login and password of the account, and the login bean then
        // accepts only the new pair.
        dict.changePassword("boss", "better", admin);
        assertEquals(admin, factory.getSatoriLogin().login("boss", "better").getId());
    }

    @Test
    void languagesAreAddedEditedAndDeleted() throws Exception {
        dict.addLang("English", "en");
        // addLang returns no id, so the id is read back by language code.
        long id = (Long) TestDb.query("satori", "select id from language where code = 'en'");
        dict.editLang(id, "British English", "gb");
        BDictInfo lang = dict.getLangDict(id);
        assertEquals("British English", lang.getName());
        assertEquals("gb", lang.getCode());

        dict.deleteLang(id);
        // After deletion, getLangDict returns an info with id 0 rather than null.
        assertEquals(0, dict.getLangDict(id).getId());
    }

    @Test
    void dictionaryItemsAreAddedRenamedAndDeleted() throws Exception {
        // The last argument names the table that is written, and the caller chooses the id.
        dict.addDictItem(9, "archived", "item_status");
        assertEquals("archived", TestDb.query("satori", "select name from item_status where id = 9"));
        dict.editDictItem(9, "hidden", "item_status");
        assertEquals("hidden", TestDb.query("satori", "select name from item_status where id = 9"));
        dict.deleteDictItem(9, "item_status");
        // TestDb.query gives null when no row matches, which shows the row is gone.
        assertEquals(null, TestDb.query("satori", "select name from item_status where id = 9"));
    }
}
