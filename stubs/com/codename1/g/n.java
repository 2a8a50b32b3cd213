// Stand-in for the framework's NetworkEvent: an action event from a request, with one int code (a
// progress type, a status code of the app's own, or the HTTP code of a reply), a message, the reply
// (metadata) and the error.
package com.codename1.g;

public class n extends com.codename1.q.b.a_2 {
    private final int code;
    private final String message;
    private final Object metaData;
    private final Exception error;

    public n(e_2 source, int code) {
        this(source, code, null, null, null);
    }

    public n(e_2 source, int code, String message) {
        this(source, code, message, null, null);
    }

    /** A reply of the request */
    public n(e_2 source, Object metaData) {
        this(source, source.n(), null, metaData, null);
    }

    /** A failure of the request; metaData is the HTTP code of an error reply as text, if there was one */
    public n(e_2 source, Exception error, Object metaData) {
        this(source, source.n(), error.getMessage(), metaData, error);
    }

    private n(e_2 source, int code, String message, Object metaData, Exception error) {
        super(source);
        this.code = code;
        this.message = message;
        this.metaData = metaData;
        this.error = error;
    }

    /** getConnectionRequest */
    public e_2 a() {
        return (e_2) g();
    }

    /** getError */
    public Exception b() {
        return error;
    }

    /** The code: progress type, app status code or response code */
    public int c() {
        return code;
    }

    /** getMetaData: the parsed reply */
    public Object e() {
        return metaData;
    }

    /** getMessage */
    public String f() {
        return message;
    }
}
