// Stand-in for the obfuscated crypto library's invalid-ciphertext exception.
package d.a.a;

public class h_2 extends Exception {

    public h_2(String message) {
        super(message);
    }
}
