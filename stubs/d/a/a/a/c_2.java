// Stand-in for the obfuscated crypto library's SHA-1 digest, handing on to BouncyCastle.
package d.a.a.a;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class c_2 extends SHA1Digest {

    /** getDigestSize */
    public int b() {
        return getDigestSize();
    }

    /** update */
    public void a(byte[] in, int off, int len) {
        update(in, off, len);
    }

    /** doFinal */
    public int a(byte[] out, int off) {
        return doFinal(out, off);
    }
}
