// Stand-in for the obfuscated crypto library's buffered block cipher, handing on to BouncyCastle.
package d.a.a;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class b_2 {
    final BufferedBlockCipher cipher;

    protected b_2(BufferedBlockCipher cipher) {
        this.cipher = cipher;
    }

    public BufferedBlockCipher getCipher() {
        return cipher;
    }

    /** init */
    public void a(boolean forEncryption, CipherParameters params) {
        cipher.init(forEncryption, params);
    }

    /** getOutputSize */
    public int b(int length) {
        return cipher.getOutputSize(length);
    }

    /** processBytes */
    public int a(byte[] in, int inOff, int len, byte[] out, int outOff) {
        return cipher.processBytes(in, inOff, len, out, outOff);
    }

    /** doFinal */
    public int a(byte[] out, int outOff) throws h_2 {
        try {
            return cipher.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new h_2(e.getMessage());
        }
    }
}
