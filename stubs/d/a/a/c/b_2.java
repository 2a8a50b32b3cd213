// Stand-in for the obfuscated crypto library's encrypting output stream: BouncyCastle's.
package d.a.a.c;

import org.bouncycastle.crypto.io.CipherOutputStream;

import java.io.OutputStream;

public class b_2 extends CipherOutputStream {

    public b_2(OutputStream out, d.a.a.b_2 cipher) {
        super(out, cipher.getCipher());
    }
}
