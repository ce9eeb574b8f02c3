/*
 * Tests the satori IBItem bean. Before each test the database is reset and gets two languages with
 * ids 1 and 2 and one account, so language ids in the calls are known. The first test covers
 * items, their language versions, moves between lists, the trash status and the user's items. The
 * second covers push-ups scheduled for a date and time. The third covers articles tied to an item
 * and a notification, and removing their file.
 */
package com.pelnetra.commons.beans.satori.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.TestDb;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BItemImplTest {

    static IBItem items;
    /**
     * JUnit makes a new instance for each test, so setUp fills this per test from the freshly
     * inserted account.
     */
    long userId;

    @BeforeAll
    static void setUpFactory() throws Exception {
        items = TestDb.factory("satori-beans.xml").getItem();
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset("satori");
        TestDb.exec("satori", "insert into language(id, name, code) values (1, 'English', 'en'), (2, 'German', 'de')");
        userId = TestDb.exec("satori", "insert into account_usr(login, password, account_type_id) values ('jdoe', 'eA==', 2)");
    }

    /**
     * Joins names in list order, so one assertion checks both the contents and the order.
     */
    static String names(List<BItemInfo> list) {
        return list.stream().map(BItemInfo::getName).collect(Collectors.joining(","));
    }

    @Test
    void itemsAndTheirLanguageVersionsAreAddedChangedAndListed() throws Exception {
        items.addNewItem("Calm", 1, 1);
        long parent = (Long) TestDb.query("satori", "select id from item where name = 'Calm'");
        // Adds a version of the parent item in language 2; the group then lists the parent first
        // and the version second, with the version's pid pointing at the parent.
        items.addNewLangItem(parent, "Ruhe", userId, 2, 1);
        items.addNewItem("Other", 1, 2);

        List<BItemInfo> group = items.getOneGroupItemList(parent);
        assertEquals("Calm,Ruhe", names(group));
        assertEquals(parent, group.get(1).getPid());
        assertEquals("German", group.get(1).getLangName());
        assertEquals("Calm,Ruhe", names(items.getItemList(1)));

        items.updateItem(parent, userId, 0, 1, "Calmness", 2);
        // After this the German version shows in the list for 1 with status trash, while the
        // renamed parent has moved to the list for 2.
        items.moveItemToTrash(2, group.get(1).getId());
        assertEquals("Calmness,Other", names(items.getItemList(2)));
        assertEquals("trash", items.getItemList(1).get(0).getStatusName());
        // Statuses and item types come from the reset data and are compared through getName.
        assertEquals("active,trash", names(items.getStatuses()));
        assertEquals("first,second", names(items.getItemTypes()));
        assertEquals("de", items.getLanguageList().get(1).getCode());

        // exec binds the ? placeholders in order from the extra arguments.
        TestDb.exec("satori", "insert into user_item(user_id, item_id) values (?, ?)", userId, parent);
        // getItemList by login returns only the items linked to that account in user_item.
        assertEquals("Calmness", names(items.getItemList("jdoe")));
        assertEquals("Calmness", items.getItem(parent, userId).getName());
        // getItem throws BItemException, not null, for an id other than the one linked above.
        assertThrows(BItemException.class, () -> items.getItem(parent + 1, userId));
    }

    @Test
    void pushUpsAreDatedAddedChangedAndDeleted() throws Exception {
        // The caller chooses the push-up id 50, and the time is passed as one date-and-time
        // string.
        items.addNewPushUp("Wake up", userId, 1, 50, "2026-05-04 09:30:00");
        // getDayNotificationList takes year, month and day as separate numbers, and getTime keeps
        // only hours and minutes.
        List<BPushUpItem> day = items.getDayNotificationList(2026, 5, 4);
        assertEquals(1, day.size());
        assertEquals("Wake up", day.get(0).getText());
        assertEquals("09:30", day.get(0).getTime());
        assertEquals(userId, day.get(0).getUserId());
        // getNotifications filters by user and language: language 1 finds the push-up and language
        // 2 finds none.
        assertEquals(50, items.getNotifications(userId, 1).get(0).getId());
        assertEquals(0, items.getNotifications(userId, 2).size());

        // Changes text, language and time; the push-up leaves its old day and appears on the new
        // one.
        items.changeNotification(50, "Sleep", 2, "2026-05-05 22:00:00");
        assertEquals("Sleep", items.getNotification(2, 50).getText());
        assertEquals(0, items.getDayNotificationList(2026, 5, 4).size());
        assertEquals("22:00", items.getDayNotificationList(2026, 5, 5).get(0).getTime());

        items.deletePushUp(50);
        assertThrows(BItemException.class, () -> items.getNotification(2, 50));
    }

    @Test
    void articlesAreAddedChangedAndLoseTheirFile() throws Exception {
        long item = TestDb.exec("satori", "insert into item(name, lang_id, item_type_id) values ('Calm', 1, 1)");
        long note = TestDb.exec("satori", "insert into notification(`text`, item_id, day_id, lang_id) values ('n', ?, 1, 1)", item);
        items.addNewArticle("Why", item, 1, note);
        // Only one article exists after the reset, so the query needs no condition.
        long article = (Long) TestDb.query("satori", "select id from content_article");
        assertEquals(note, items.getArticle(article, item).getNotificationId());

        items.changeArticle(article, "Because", note);
        long file = TestDb.exec("satori", "insert into file(name, size, data) values ('a.jpg', 1, 'x')");
        // The file is linked to the article directly in the table.
        TestDb.exec("satori", "update content_article set file_id = ? where id = ?", file, article);
        assertEquals(file, items.getArticle(article, item).getFileId());

        // deleteFile removes the file row and leaves the article with file id 0 and its text
        // unchanged.
        items.deleteFile(item, file);
        BItemInfo changed = items.getArticle(article, item);
        assertEquals("Because", changed.getText());
        assertEquals(0, changed.getFileId());
        assertNull(TestDb.query("satori", "select id from file where id = ?", file));

        items.deleteArticle(article, 1);
        // Once the article is deleted, getArticle throws BItemException instead of returning null.
        assertThrows(BItemException.class, () -> items.getArticle(article, item));
    }
}
