/*
 * Exercises the file store against a database that is reset before each test. It covers storing,
 * listing, renaming, replacing and deleting files, linking files to reports, scaling images to fit
 * a box with caching, and concurrent inserts. The store is taken from the bean file once for the
 * whole class.
 */
package com.garvirel.commons.beans.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvirel.commons.beans.TestDb;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BFileImplTest {

    static IBFile files;

    @BeforeAll
    static void setUpFactory() throws Exception {
        files = TestDb.factory("vio-beans.xml").getFile();
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.reset("vio");
    }

    /**
     * Encodes a blank RGB image of the given size, giving real bytes that an ImageIO reader can
     * decode; using RGB without alpha lets the jpg writer accept it.
     */
    static byte[] image(int width, int height, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    void filesAreStoredListedChangedAndDeleted() throws Exception {
        long id = files.insertFile("a.txt", 3, new byte[] {1, 2, 3}, "text/plain", true);
        long other = files.insertFile("b.txt", 1, new byte[] {4}, "text/plain", false);
        BFileItem item = files.getFile(id);
        assertEquals("a.txt", item.getName());
        assertArrayEquals(new byte[] {1, 2, 3}, item.getData());
        assertTrue(item.getAuthorizationRequired());

        // Both null and -111 are expected to list every file, while an existing id lists only that
        // file.
        assertEquals(2, files.getFileList(null).size());
        assertEquals(2, files.getFileList(-111L).size());
        List<BFileItem> one = files.getFileList(other);
        assertEquals("b.txt", one.get(0).getName());
        assertNull(one.get(0).getData());

        files.updateFile(id, "c.txt", false);
        files.updateImage(id, new byte[] {9, 9});
        item = files.getFile(id);
        assertEquals("c.txt", item.getName());
        assertEquals(false, item.getAuthorizationRequired());
        // The size follows the new bytes, so {9, 9} gives 2, and the content type becomes
        // image/jpeg although the file went in as text/plain.
        assertEquals(2, item.getSize());
        assertEquals("image/jpeg", item.getContentType());

        files.deleteFile(id);
        assertThrows(BFileException.class, () -> files.getFile(id));
    }

    @Test
    void filesAreLinkedToReports() throws Exception {
        long id = files.insertFile("scan.pdf", 1, new byte[] {1}, "application/pdf", false);
        long plain = files.addFileToReport(id, 7);
        long scan = files.addFileToReport(id, 8, 1, 0);
        // The two links are expected to take consecutive keys, and the third argument of the
        // longer form becomes the scan value.
        assertEquals(plain + 1, scan);
        // assertEquals compares objects here, so the literal's boxed type must match the driver's
        // type: 0 is an Integer, while 1L for count(*) below is a Long.
        assertEquals(0, TestDb.query("vio", "select scan from report_file where id = ?", plain));
        assertEquals(1, TestDb.query("vio", "select scan from report_file where id = ?", scan));
    }

    @Test
    void sizedImagesKeepTheirProportionAndAreCached() throws Exception {
        long id = files.insertFile("wide.png", 0, image(200, 100, "png"), "image/png", false);

        BufferedImage sized = files.getSizedImage(id, 50, 50);
        assertEquals(50, sized.getWidth());
        // Fitting 200x100 into 50x50 scales by the smaller ratio, 50/200 = 0.25, which gives
        // 50x25.
        assertEquals(25, sized.getHeight());
        assertEquals(1L, TestDb.query("vio", "select count(*) from sized_images_cashe where file_id = ?", id));

        TestDb.exec("vio", "update sized_images_cashe set data = ? where file_id = ?", image(7, 7, "jpg"), id);
        // Overwriting the cached row with a 7x7 image and getting a width of 7 back shows that the
        // cache is read instead of scaling again.
        assertEquals(7, files.getSizedImage(id, 50, 50).getWidth());

        BufferedImage tall = files.getSizedImage(files.getFile(id), 40, 40);
        assertEquals(40, tall.getWidth());
        // A 40x40 box gives 40x20 (ratio 0.2) and adds a second cache row, one row for each
        // requested size.
        assertEquals(20, tall.getHeight());
        assertEquals(2L, TestDb.query("vio", "select count(*) from sized_images_cashe where file_id = ?", id));

        files.deleteSizedImages(id);
        assertEquals(0L, TestDb.query("vio", "select count(*) from sized_images_cashe where file_id = ?", id));
        // An id with no file yields null, not an exception.
        assertNull(files.getSizedImage(id + 100, 50, 50));

        // no image: bytes that no reader knows, and an item of the list, which holds no data
        long text = files.insertFile("a.png", 3, new byte[] {1, 2, 3}, "image/png", false);
        assertNull(files.getSizedImage(text, 50, 50));
        assertNull(files.getSizedImage(files.getFile(text), 50, 50));
        assertNull(files.getSizedImage(files.getFileList(id).get(0), 50, 50));
    }

    @Test
    void filesInsertedAtOnceEachGetTheirOwnId() throws Exception {
        List<Long> ids = TestDb.concurrently(25, () -> files.insertFile("f.txt", 1, new byte[] {1}, "text/plain", false));
        // Fifty inserts run on a pool of two threads, and all 50 returned ids must differ.
        assertEquals(50, ids.stream().distinct().count());
    }
}
