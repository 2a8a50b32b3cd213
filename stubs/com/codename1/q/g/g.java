// Stand-in for the framework's UIManager; nothing is styled, so the theme is not kept.
package com.codename1.q.g;

import java.util.Hashtable;

public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    /** setThemeProps */
    public void a(Hashtable theme) {
    }
}
