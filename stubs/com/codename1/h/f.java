// Stand-in for the framework's date formatter (obfuscated name), handing on to java.text.SimpleDateFormat
// in UTC (the patterns it is given end in a literal 'Z').
package com.codename1.h;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class f {
    private final java.text.SimpleDateFormat format;

    public f(String pattern) {
        format = new java.text.SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** parse */
    public Date b(String text) throws ParseException {
        return format.parse(text);
    }
}
