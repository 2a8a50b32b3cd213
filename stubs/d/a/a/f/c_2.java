// Stand-in for the obfuscated crypto library's padded (PKCS7) buffered cipher, handing on to BouncyCastle.
package d.a.a.f;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

public class c_2 extends d.a.a.b_2 {

    public c_2(d.a.a.e.a_2 cbc) {
        super(new PaddedBufferedBlockCipher(cbc));
    }
}
