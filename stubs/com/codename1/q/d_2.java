// Stand-in for the framework's Button: a label that fires its action listeners when pressed.
package com.codename1.q;

import com.codename1.q.b.b_2;

public class d_2 extends w {

    public d_2() {
    }

    public d_2(String text) {
        super(text);
    }

    /** addActionListener */
    public void a(b_2 l) {
        addActionListener(l);
    }
}
