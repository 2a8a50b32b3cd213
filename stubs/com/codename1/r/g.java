// Stand-in for the framework's math helpers.
package com.codename1.r;

public class g {

    /** pow */
    public static double a(double base, double exp) {
        return Math.pow(base, exp);
    }
}
