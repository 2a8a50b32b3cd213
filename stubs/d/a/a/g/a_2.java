// Stand-in for the obfuscated crypto library's key parameter: BouncyCastle's.
package d.a.a.g;

import org.bouncycastle.crypto.params.KeyParameter;

public class a_2 extends KeyParameter {

    public a_2(byte[] key) {
        super(key);
    }
}
