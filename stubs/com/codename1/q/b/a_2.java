// Stand-in for the framework's ActionEvent: a source and a consumed flag.
package com.codename1.q.b;

public class a_2 {
    private final Object source;

    public a_2(Object source) {
        this.source = source;
    }

    /** getSource */
    public Object g() {
        return source;
    }

    /** consume: the stand-in shows no default error dialog, so there is nothing to suppress */
    public void k() {
    }
}
