// Stand-in for the obfuscated crypto library's CBC mode: BouncyCastle's.
package d.a.a.e;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class a_2 extends CBCBlockCipher {

    public a_2(d.a.a.b.a_2 engine) {
        super(engine);
    }
}
