// Stand-in for the framework's BoxLayout; nothing is laid out.
package com.codename1.q.e;

public class b_2 {

    public b_2(int axis) {
    }
}
