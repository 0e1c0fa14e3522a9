/*
 * Checks the file helpers against fixed inputs: size strings parsed to byte counts and counts
 * printed back as text, picking a free file name in a folder, and unzipping that refuses an entry
 * whose path leads out of the target, all in folders from the JUnit temporary-folder rule.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizesAreParsedFromAndPrintedInBinaryUnits() {
        // The expected values use binary units: "10 mb" is 10 × 1024 × 1024 = 10485760 and "2KB"
        // is 2 × 1024 = 2048. Neither the case of the unit nor a space before it changes the
        // result.
        assertEquals(10485760L, FileUtil.parseToBytes("10 mb"));
        assertEquals(2048L, FileUtil.parseToBytes("2KB"));
        assertEquals(512L, FileUtil.parseToBytes("512"));
        // A negative number with a unit is expected back as -1, not scaled by the unit, and a
        // blank string is expected to give 0.
        assertEquals(-1L, FileUtil.parseToBytes("-1 GB"));
        assertEquals(0L, FileUtil.parseToBytes(" "));
        // 1536 bytes is 1.5 KB, yet the expected text is a whole "2 KB", while 5 MB plus one byte
        // is expected with two decimals.
        assertEquals("2 KB", FileUtil.bytesToString(1536, false, Locale.ENGLISH));
        assertEquals("5.00 MB", FileUtil.bytesToString(5L * FileUtil.ONE_MB + 1, false, Locale.ENGLISH));
        // One byte takes the singular unit, and -1 is expected to print as "N/A" instead of a
        // size.
        assertEquals("1 byte", FileUtil.bytesToString(1, false, Locale.ENGLISH));
        assertEquals("N/A", FileUtil.bytesToString(-1, false, Locale.ENGLISH));
    }

    @Test
    public void uniqueNamesCountUpAndUnzipStaysInsideTheTarget() throws Exception {
        File folder = tmp.newFolder();
        assertEquals("a.txt", FileUtil.findUniqueFileNameInFolder(folder, "a.txt"));
        new File(folder, "a.txt").createNewFile();
        new File(folder, "a(0).txt").createNewFile();
        // A free name comes back unchanged; once a.txt and a(0).txt exist, the counter in
        // parentheses moves on to the first free number, 1.
        assertEquals("a(1).txt", FileUtil.findUniqueFileNameInFolder(folder, "a.txt"));

        File zip = tmp.newFile("in.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("docs/"));
        out.putNextEntry(new ZipEntry("docs/readme.txt"));
        out.write("inside".getBytes("UTF-8"));
        // This entry's path climbs out of the target with "..", so unzipping must refuse it.
        out.putNextEntry(new ZipEntry("../escaped.txt"));
        out.write("outside".getBytes("UTF-8"));
        out.close();
        File target = tmp.newFolder("target");
        try {
            // The call is expected to throw on the escaping entry, while the entries written
            // before it are still extracted, as the next check reads.
            FileUtil.unzipFile(zip, target, false);
            fail("an entry outside the target is refused");
        } catch (RuntimeException expected) {
        }
        assertEquals("inside", FileUtils.readFileToString(new File(target, "docs/readme.txt"), "UTF-8"));
        // Had the ".." entry been followed, escaped.txt would land in the temporary root, the
        // target's parent.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
