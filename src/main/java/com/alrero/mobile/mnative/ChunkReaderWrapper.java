/*
 * Implements the ChunkReader native interface by forwarding each call to one BufferedFileReader,
 * which keeps the open stream and buffer id between calls; release maps to close.
 */
package com.alrero.mobile.mnative;

/**
 * Wrapper class that redirects calls to ChunkReader methods to BufferedFileReader.
 *
 */
public class ChunkReaderWrapper implements ChunkReader{

    private BufferedFileReader reader = new BufferedFileReader();

    @Override
    public void setBufferId(int bufferId) {
        reader.setBufferId(bufferId);
    }

    @Override
    public boolean open(String filePath) {
        return reader.open(filePath);
    }

    @Override
    public int read() {
        return reader.read();
    }

    @Override
    public void release() {
        reader.close();
    }

    @Override
    public boolean isSupported() {
        // isReady always returns true, so this reader always reports itself as supported.
        return reader.isReady();
    }
}
