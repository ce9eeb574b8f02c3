/*
 * Checks that changing an article's image stores the new file, points the article at that file and
 * removes the old file row.
 */
package com.garvirel.commons.beans.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvirel.commons.beans.TestDb;

import org.junit.jupiter.api.Test;

class BFileImplArticleTest {

    @Test
    void articleGetsTheNewImageAndTheOldOneIsDeleted() throws Exception {
        TestDb.reset("satori");
        IBFile files = TestDb.factory("satori-beans.xml").getFile();
        long old = files.insertFile("old.jpg", 1, new byte[] {1}, "image/jpeg", false);
        // The article row is written directly with SQL so that it points at the old file before
        // the change.
        long article = TestDb.exec("satori", "insert into content_article(`text`, file_id, lang_id) values ('a', ?, 1)", old);

        long created = files.changeImage("new.jpg", 2, new byte[] {2, 3}, "image/jpeg", false, article, old);
        assertEquals(created, TestDb.query("satori", "select file_id from content_article where id = ?", article));
        assertEquals("new.jpg", files.getFile(created).getName());
        // query returns null when no row matches, which is how the old file's removal is detected.
        assertNull(TestDb.query("satori", "select id from file where id = ?", old));
    }
}
