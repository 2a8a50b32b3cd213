// Stand-in for the framework's string helpers.
package com.codename1.r;

public class h {

    /** replaceAll: every occurrence of the literal pattern */
    public static String a(String source, String pattern, String replacement) {
        return source.replace(pattern, replacement);
    }
}
