// Stand-in for the framework's date parse exception.
package com.codename1.l10n;

public class ParseException extends Exception {

    public ParseException(String message, int errorOffset) {
        super(message + " at " + errorOffset);
    }
}
