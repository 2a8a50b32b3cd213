package streams;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that hands every call on to the stream it wraps unless a subclass overrides it.
 */
public class DelegatingInputStream extends FilterInputStream {

    public DelegatingInputStream(InputStream source) {
        super(source);
    }
}
