/*
 * Tests the satori IBMobile bean. getNewUserId creates an account whose unique identifier works as
 * both login and password. getItems returns the requested items in one language with a calendar of
 * days and records each item given to the user. getItemList filters by language code and status.
 * The second test registers accounts concurrently and checks that every one is distinct and stored
 * as returned.
 */
package com.pelnetra.commons.beans.satori.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BMobileImplTest {

    @Test
    void itemsByIdRecordTheUsersItemsWithTheirCalendar() throws Exception {
        TestDb.reset("satori");
        IComponentFactory factory = TestDb.factory("satori-beans.xml");
        IBMobile mobile = factory.getMobile();

        BMobileItem user = mobile.getNewUserId(2);
        // The unique identifier is passed as both login and password.
        assertEquals(user.getId(), factory.getSatoriLogin().login(user.getUnique_identifier(), user.getUnique_identifier()).getId());

        TestDb.exec("satori", "insert into language(id, name, code) values (1, 'English', 'en')");
        long item = TestDb.exec("satori", "insert into item(name, lang_id, item_type_id) values ('Calm', 1, 1)");
        long note = TestDb.exec("satori", "insert into notification(`text`, item_id, day_id, lang_id, time_col) values ('Breathe', ?, 3, 1, '08:00')", item);
        TestDb.exec("satori", "insert into content_article(`text`, file_id, lang_id, notification_id) values ('Why', 5, 1, ?)", note);

        // Ids are passed as a comma-separated string; item + 100 has no row and is skipped, which
        // leaves one result.
        List<BMobileItem> items = mobile.getItems(user.getId(), "en", item + "," + (item + 100));
        assertEquals(1, items.size());
        assertEquals("Calm", items.get(0).getItemName());
        assertEquals("English", items.get(0).getLangName());
        List<BDayItem> days = items.get(0).getDayContent();
        // Always 21 days. The notification with day_id 3 sits at index 2, so day n is at index n −
        // 1. A day with no notifications has a null list, not an empty one.
        assertEquals(21, days.size());
        assertNull(days.get(0).getNotifications());
        BPushItem push = days.get(2).getNotifications().get(0);
        assertEquals("Breathe", push.getText());
        assertEquals("08:00", push.getTime());
        assertEquals("Why", push.getContent().get(0).getText());
        assertEquals(5, push.getContent().get(0).getFileId());
        // getItems also records the item it returned for the user in user_item.
        assertEquals(item, TestDb.query("satori", "select item_id from user_item where user_id = ?", user.getId()));
    }

    @Test
    void usersRegisteredAtOnceEachGetTheirOwnAccount() throws Exception {
        TestDb.reset("satori");
        IBMobile mobile = TestDb.factory("satori-beans.xml").getMobile();

        // Every returned id and unique identifier must be distinct and match its stored row, and
        // the checks below expect 50 results from this call.
        List<BMobileItem> users = TestDb.concurrently(25, () -> mobile.getNewUserId(2));
        for (BMobileItem user : users) {
            assertEquals(user.getUnique_identifier(),
                    TestDb.query("satori", "select unique_identifier from account_usr where id = ?", user.getId()));
        }
        assertEquals(50, users.stream().map(BMobileItem::getId).distinct().count());
        assertEquals(50, users.stream().map(BMobileItem::getUnique_identifier).distinct().count());
    }

    @Test
    void itemListByLanguageCodeHasTheActiveItemsOfBothTypes() throws Exception {
        TestDb.reset("satori");
        IBMobile mobile = TestDb.factory("satori-beans.xml").getMobile();
        TestDb.exec("satori", "insert into language(id, name, code) values (1, 'English', 'en'), (2, 'Deutsch', 'de')");
        TestDb.exec("satori", "insert into item(name, lang_id, item_type_id, item_status_id) "
                + "values ('Calm', 1, 1, 1), ('Focus', 1, 2, 1), ('Ruhe', 2, 1, 1), ('Old', 1, 1, 2)");

        // Only items in language en with status 1 are listed, of both types; Ruhe, in de, and Old,
        // with status 2, are left out. Names are sorted because the order is not checked.
        List<BMobileItem> items = mobile.getItemList(0, "en");
        assertEquals(List.of("Calm", "Focus"),
                items.stream().map(BMobileItem::getItemName).sorted().collect(Collectors.toList()));
        assertEquals("English", items.get(0).getLangName());
    }
}
