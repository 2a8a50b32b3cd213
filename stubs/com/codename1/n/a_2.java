// Stand-in for the framework's push notifications: the stand-in device has no push key.
package com.codename1.n;

public class a_2 {

    /** getPushKey */
    public static String a() {
        return null;
    }
}
