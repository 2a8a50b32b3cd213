/*
 * Exercises PipedBufferOutputStream, whose written bytes are read from getInputStream on a second
 * thread. The first test checks a full round trip, and that an error passed to setError is thrown
 * to the writer with its message. The second gives the pipe small size arguments and checks that a
 * 4096-byte write ends in an IOException once the reading side closes, rather than waiting
 * forever.
 */
package com.alrero.mobile.backup2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PipedBufferOutputStreamTest {

    @Test
    public void theReaderGetsTheWrittenBytesAndItsErrorReachesTheWriter() throws Exception {
        // 300 KiB written in one call is far more than one 8192-byte read, so the data must pass
        // through in many handoffs.
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        PipedBufferOutputStream pipe = new PipedBufferOutputStream(true);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream in = pipe.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    received.write(buf, 0, n);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        pipe.write(data, 0, data.length);
        // Closing is what lets the reader see -1 and leave its loop, and the join below depends on
        // that.
        pipe.close();
        reader.join();
        assertArrayEquals(data, received.toByteArray());

        PipedBufferOutputStream failing = new PipedBufferOutputStream(true);
        // The error is set from another thread while the writer may be busy, so it can surface in
        // write or in close; both calls sit inside one try.
        new Thread(() -> failing.setError(new IOException("HTTP 507"))).start();
        try {
            failing.write(data, 0, data.length);
            failing.close();
            fail("the reader's error reaches the writer");
        } catch (IOException e) {
            assertEquals("HTTP 507", e.getMessage());
        }
    }

    /**
     * The timeout turns a writer that blocks forever into a test failure instead of a hung run.
     */
    @Test(timeout = 10000)
    public void aWriterWithFullBuffersStopsWhenTheReaderCloses() throws Exception {
        PipedBufferOutputStream pipe = new PipedBufferOutputStream(1024, 2, false);
        new Thread(() -> {
            try {
                // The pause gives the writer time to fill the pipe and block before the reading
                // side closes.
                Thread.sleep(300);
                pipe.getInputStream().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        try {
            pipe.write(new byte[4096], 0, 4096);
            fail("nothing reads what is written");
        } catch (IOException expected) {
        }
    }
}
