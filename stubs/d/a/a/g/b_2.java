// Stand-in for the obfuscated crypto library's key-and-IV parameter: BouncyCastle's.
package d.a.a.g;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class b_2 extends ParametersWithIV {

    public b_2(CipherParameters key, byte[] iv) {
        super(key, iv);
    }
}
