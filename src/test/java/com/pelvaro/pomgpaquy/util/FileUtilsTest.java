/*
 * Checks three path tests against one folder of sample entries. exists only asks that something is
 * at the path, isValidFile also wants a non-empty regular file, and isImageFile adds an image
 * extension on top, accepting upper case.
 */
package com.pelvaro.pomgpaquy.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void fileTypeChecks() throws Exception {
        File dir = new File(Phone.boot(), "Pictures");
        dir.mkdirs();
        File upper = new File(dir, "a.JPG");
        File png = new File(dir, "b.png");
        File text = new File(dir, "c.txt");
        File empty = new File(dir, "d.jpg");
        File folder = new File(dir, "e.jpg");
        Files.write(upper.toPath(), new byte[]{1});
        Files.write(png.toPath(), new byte[]{1});
        Files.write(text.toPath(), new byte[]{1});
        empty.createNewFile();
        folder.mkdir();

        // a.JPG passes despite its upper-case extension. d.jpg fails for being empty and e.jpg for
        // being a folder, though both carry an image extension.
        assertTrue(FileUtils.isImageFile(upper.getPath()));
        assertTrue(FileUtils.isImageFile(png.getPath()));
        assertFalse(FileUtils.isImageFile(text.getPath()));
        assertFalse(FileUtils.isImageFile(empty.getPath()));
        assertFalse(FileUtils.isImageFile(folder.getPath()));
        assertFalse(FileUtils.isImageFile(new File(dir, "gone.jpg").getPath()));
        assertFalse(FileUtils.isImageFile(null));

        assertTrue(FileUtils.isValidFile(text.getPath()));
        assertFalse(FileUtils.isValidFile(empty.getPath()));
        assertFalse(FileUtils.isValidFile(folder.getPath()));
        assertFalse(FileUtils.isValidFile(""));

        // An empty file and a folder both fail isValidFile, yet exists still reports them.
        assertTrue(FileUtils.exists(empty.getPath()));
        assertTrue(FileUtils.exists(folder.getPath()));
        assertFalse(FileUtils.exists(new File(dir, "gone.jpg").getPath()));
        assertFalse(FileUtils.exists(null));
    }
}
