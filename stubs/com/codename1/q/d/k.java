// Stand-in for the framework's HTML document defaults; the stand-in browser reads no HTML.
package com.codename1.q.d;

public class k {

    /** setDefaultEncoding */
    public static void a(String encoding) {
    }
}
