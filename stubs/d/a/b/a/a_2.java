// Stand-in for the obfuscated crypto library's Base64 codec, handing on to BouncyCastle.
package d.a.b.a;

import org.bouncycastle.util.encoders.Base64;

public class a_2 {

    /** encode */
    public static byte[] a(byte[] data) {
        return Base64.encode(data);
    }

    /** decode */
    public static byte[] a(String base64) {
        return Base64.decode(base64);
    }
}
