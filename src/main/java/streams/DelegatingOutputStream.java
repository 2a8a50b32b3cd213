package streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that hands every call on to its target unless a subclass overrides it.
 */
public class DelegatingOutputStream extends OutputStream {

    protected OutputStream target;

    public DelegatingOutputStream(OutputStream target) {
        this.target = target;
    }

    @Override
    public void write(int b) throws IOException {
        target.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void close() throws IOException {
        target.close();
    }
}
