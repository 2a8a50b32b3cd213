// Stand-in for the obfuscated crypto library's decrypting input stream: BouncyCastle's.
package d.a.a.c;

import org.bouncycastle.crypto.io.CipherInputStream;

import java.io.InputStream;

public class a_2 extends CipherInputStream {

    public a_2(InputStream in, d.a.a.b_2 cipher) {
        super(in, cipher.getCipher());
    }
}
