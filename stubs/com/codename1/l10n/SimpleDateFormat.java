// Stand-in for the framework's date formatter (kept name), handing on to java.text.SimpleDateFormat.
package com.codename1.l10n;

import java.util.Date;

public class SimpleDateFormat {
    private final java.text.SimpleDateFormat format;

    public SimpleDateFormat(String pattern) {
        format = new java.text.SimpleDateFormat(pattern);
    }

    public Date parse(String text) throws ParseException {
        try {
            return format.parse(text);
        } catch (java.text.ParseException e) {
            throw new ParseException(e.getMessage(), e.getErrorOffset());
        }
    }
}
