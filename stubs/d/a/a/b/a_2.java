// Stand-in for the obfuscated crypto library's AES engine: BouncyCastle's.
package d.a.a.b;

import org.bouncycastle.crypto.engines.AESEngine;

public class a_2 extends AESEngine {
}
