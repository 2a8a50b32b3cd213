// Stand-in for the obfuscated crypto library's HMAC, handing on to BouncyCastle.
package d.a.a.d;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.macs.HMac;

public class a_2 extends HMac {

    public a_2(d.a.a.a.c_2 digest) {
        super(digest);
    }

    /** init */
    public void a(CipherParameters key) {
        init(key);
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
