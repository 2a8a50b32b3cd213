/*
 * Checks that two password-based encryption paths give back the same plaintext: the
 * PbeOutputStream and PbeInputStream stream wrappers, and EncryptionUtil's whole-array encrypt and
 * decrypt. Both tests treat the first 32 bytes of the output as the IV and salt header. The
 * ciphertext is therefore at least that much longer than the plaintext. A wrong password must
 * either fail or yield different bytes.
 */
package com.alrero.mobile.backup2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class EncryptionTest {

    /**
     * The phrase is 29 characters, so 3000 repeats give 87,000 plaintext bytes, which spans many
     * cipher blocks and the split writes below.
     */
    private static final byte[] PLAIN = "Dear diary, a backup of 2026 ".repeat(3000).getBytes();

    /**
     * Drains the stream with 4096-byte reads until read returns -1, then closes it, so callers get
     * the whole decrypted content as one array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void backupStreamComesBackOnlyWithItsPassword() throws IOException {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        PbeOutputStream out = new PbeOutputStream(stored, "s3cret");
        out.write(PLAIN, 0, 1000);
        out.write(PLAIN, 1000, PLAIN.length - 1000);
        out.close();

        byte[] bytes = stored.toByteArray();
        // The 32 extra bytes are the header the decrypting side reads first, so 87,000 plaintext
        // bytes must give at least 87,032 output bytes.
        assertTrue(bytes.length >= 32 + PLAIN.length);
        // ISO-8859-1 maps every byte to exactly one char, so any plaintext phrase left in the
        // output would show up as a substring.
        assertFalse(new String(bytes, "ISO-8859-1").contains("Dear diary"));
        assertArrayEquals(PLAIN, readAll(new PbeInputStream(new ByteArrayInputStream(bytes), "s3cret")));

        // A wrong password either yields different bytes or fails when the last block's padding is
        // checked; both outcomes pass.
        try {
            assertFalse(Arrays.equals(PLAIN, readAll(new PbeInputStream(new ByteArrayInputStream(bytes), "guess"))));
        } catch (IOException expected) {
            // a bad padding at the end of the stream
        }
        try {
            // Twenty bytes are fewer than the 32-byte header, so the constructor itself must throw
            // before any data is read.
            new PbeInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, 20)), "s3cret");
            fail("a stream without its IV and salt is refused");
        } catch (IOException expected) {
        }
    }

    @Test
    public void blockEncryptionTakesAFreshIvAndSaltAndRefusesTheWrongPassword() throws Exception {
        byte[] first = EncryptionUtil.encrypt("s3cret", PLAIN);
        byte[] second = EncryptionUtil.encrypt("s3cret", PLAIN);
        // Only the first 32 bytes are compared, showing that each call draws a new IV and salt for
        // the same password and plaintext.
        assertFalse(Arrays.equals(Arrays.copyOf(first, 32), Arrays.copyOf(second, 32)));
        assertArrayEquals(PLAIN, EncryptionUtil.decrypt("s3cret", first));
        assertArrayEquals(PLAIN, EncryptionUtil.decrypt("s3cret", second));
        // Eight wrong-password tries, with one chance pass tolerated, so the test does not flake.
        int refused = 0;
        for (int i = 0; i < 8; i++) {
            try {
                EncryptionUtil.decrypt("guess", EncryptionUtil.encrypt("s3cret", PLAIN));
            } catch (InvalidCipherTextException expected) {
                refused++;
            }
        }
        // a wrong key leaves a valid padding by chance about once in 256 tries
        assertTrue(refused >= 7);
    }
}
