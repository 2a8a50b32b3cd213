// Stand-in for the obfuscated request-body writer's exception.
package a.a.a.a;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
