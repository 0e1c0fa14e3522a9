/*
 * Splits content into segment files and rebuilds them. FileSplitter and EncryptingFileSplitter
 * hand each segment to onSplit and delete it afterwards, so the tests copy every segment through
 * keep. FileBuilder or DecryptingFileBuilder then assembles the copies. Overriding
 * createTargetOutputStream checks that a splitter throws IllegalArgumentException and leaves no
 * file when a plain segment is altered on write, or when an encrypting one writes plain bytes.
 */
package com.dravanix.file.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dravanix.content.FileContent;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new instance per test means the list and byte count start empty in each test.
     */
    private final List<File> kept = new ArrayList<File>();
    private long keptBytes;

    /** The splitter deletes each segment after onSplit, so the tests keep a copy. */
    private void keep(File segment, String hash, long size) throws IOException {
        // The hash given to onSplit must be the MD5 of the segment file as written to disk.
        assertEquals(HashUtil.createMD5(segment), hash);
        // Copies are named by arrival order (kept0, kept1, ...), which keeps the list in segment
        // order for the builders.
        File copy = new File(tmp.getRoot(), "kept" + kept.size());
        FileUtils.copyFile(segment, copy);
        kept.add(copy);
        // Sums the sizes onSplit reports, to compare later with the expected encrypted total.
        keptBytes += size;
    }

    @Test
    public void encryptedSegmentsOfALargeFileAreRebuiltByTheDecryptingBuilder() throws Exception {
        // One full segment plus 1000 bytes, hence two segments.
        byte[] content = new byte[(int) FileSplitter.SEGMENT_SIZE + 1000];
        new Random(1).nextBytes(content);
        SecretKey key = CryptoUtil.getInstance().generateRandomAESKey(CryptoUtil.BIT_256);
        File segmentFolder = tmp.newFolder();
        new EncryptingFileSplitter(segmentFolder, key) {
            @Override
            public void onSplit(File file, int index, String hash, long segmentSize) throws Exception {
                keep(file, hash, segmentSize);
            }
        }.split(new ByteArrayInputStream(content), content.length);

        // An empty folder shows that each segment file was deleted after its onSplit.
        assertEquals(0, segmentFolder.list().length);
        assertEquals(2, kept.size());
        // the upload announces this length before splitting (FileRegisterPostApiCall)
        assertEquals(CryptoUtil.calculateAESEncryptedLength(content.length), keptBytes);

        File target = new File(tmp.getRoot(), "rebuilt");
        // The returned MD5 is that of the rebuilt plain content, equal to the MD5 of the original
        // bytes.
        String md5 = new DecryptingFileBuilder(key).assembleFile(kept, target);
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));
        assertEquals(HashUtil.createMD5(content), md5);
        // Assembling deletes the segment files it consumed.
        assertFalse(kept.get(0).exists());
    }

    @Test
    public void segmentHashRulesAcceptOnlyUnchangedPlainAndChangedEncryptedSegments() throws Exception {
        File source = tmp.newFile("source.txt");
        FileUtils.writeStringToFile(source, "plain segment", "UTF-8");
        // "plain segment" fits in one segment.
        new FileSplitter(tmp.newFolder()) {
            @Override
            public void onSplit(File file, int index, String hash, long segmentSize) throws Exception {
                keep(file, hash, segmentSize);
            }
        }.split(new FileContent(source));
        File target = new File(tmp.getRoot(), "rebuilt.txt");
        // For unencrypted segments, the assembled MD5 must equal the source file's MD5.
        assertEquals(HashUtil.createMD5(source), new FileBuilder().assembleFile(kept, target));
        assertEquals("plain segment", FileUtils.readFileToString(target, "UTF-8"));

        File folder = tmp.newFolder();
        FileSplitter corrupting = new FileSplitter(folder) {
            @Override
            protected OutputStream createTargetOutputStream(OutputStream stream) {
                // Each write drops its last byte, so the stored segment no longer matches what was
                // read.
                return new FilterOutputStream(stream) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len - 1);
                    }
                };
            }

            @Override
            public void onSplit(File file, int index, String hash, long segmentSize) {
                fail("a changed plain segment must not be handed on");
            }
        };
        assertSplitRejected(corrupting, folder);

        // Returning the raw stream makes the encrypting splitter store plain bytes, which it must
        // reject.
        EncryptingFileSplitter notEncrypting = new EncryptingFileSplitter(folder, CryptoUtil.getInstance().generateRandomAESKey(256)) {
            @Override
            protected OutputStream createTargetOutputStream(OutputStream stream) {
                return stream;
            }

            @Override
            public void onSplit(File file, int index, String hash, long segmentSize) {
                fail("an unencrypted segment must not be handed on");
            }
        };
        // The same folder is reused, so the first rejection must have left it empty too.
        assertSplitRejected(notEncrypting, folder);
    }

    private static void assertSplitRejected(FileSplitter splitter, File folder) throws Exception {
        try {
            // 100 zero bytes, with the length declared as 100.
            splitter.split(new ByteArrayInputStream(new byte[100]), 100);
            fail("split must fail");
        } catch (IllegalArgumentException expected) {
            // A rejected segment must not be left behind in the folder.
            assertEquals(0, folder.list().length);
        }
    }
}
