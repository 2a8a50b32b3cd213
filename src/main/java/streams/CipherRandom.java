package streams;

import java.security.SecureRandom;

/**
 * The random source for keys, salts and IVs.
 */
public class CipherRandom extends SecureRandom {
}
