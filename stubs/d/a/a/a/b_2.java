// Stand-in for the obfuscated crypto library's MD5 digest, handing on to BouncyCastle.
package d.a.a.a;

import org.bouncycastle.crypto.digests.MD5Digest;

public class b_2 extends MD5Digest {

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
