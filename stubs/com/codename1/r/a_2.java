// Stand-in for the framework's Base64 (standard alphabet, no line breaks).
package com.codename1.r;

import java.util.Base64;

public class a_2 {

    /** decode */
    public static byte[] a(byte[] base64) {
        return Base64.getDecoder().decode(base64);
    }

    /** encode */
    public static String b(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
