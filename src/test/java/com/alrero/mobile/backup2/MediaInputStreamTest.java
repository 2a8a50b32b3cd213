/*
 * Reads temp files back through MediaInputStream with a 4096-byte chunk size and checks that the
 * bytes match exactly. It does this once with a caller buffer the size of a chunk and once with
 * 1000-byte requests, so leftover chunk data must carry across calls. A missing path must fail at
 * construction with the message "File not found".
 */
package com.alrero.mobile.backup2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MediaInputStreamTest {

    @Test
    public void aMediaFileIsReadInChunksAndAMissingOneIsReported() throws Exception {
        byte[] data = new byte[10000];
        // Casting i to byte gives a repeating 0 to 255 ramp, and 10000 = 2 × 4096 + 1808, so the
        // last chunk is a partial one.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), data);

        MediaInputStream in = new MediaInputStream(file.getPath(), 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop stops on any result not above zero, which covers both -1 and a zero-length read
        // at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(data, out.toByteArray());

        try {
            new MediaInputStream(file.getPath() + ".gone", 4096);
            fail("a missing file cannot be read");
        } catch (IOException e) {
            assertEquals("File not found", e.getMessage());
        }
    }

    @Test
    public void readsShorterThanAChunkGetEveryByteInOrder() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 7, an odd number, still cycles through every byte value but makes
            // neighbouring bytes differ, so reordering inside a chunk would also fail the
            // comparison.
            data[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), data);

        MediaInputStream in = new MediaInputStream(file.getPath(), 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1500];
        int n;
        // Each 1000-byte request is smaller than a 4096-byte chunk, so one chunk is served over
        // several reads; 10000 bytes take ten full reads.
        while ((n = in.read(buffer, 0, 1000)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(data, out.toByteArray());
    }
}
