// Stand-in for the framework's web browser component.
package com.codename1.d;

public class e_2 extends com.codename1.ui.Container {

    public e_2() {
    }

    /** onStart: a page starts loading */
    public void a(String url) {
    }

    /** stop */
    public void d_() {
    }

    /** setURL */
    public void d(String url) {
    }
}
