package com.alrero.mobile.mnative;

import com.codename1.system.NativeInterface;

/**
 * Interface for reading files in chunks (buffered reading).
 *
 */
public interface ChunkReader extends NativeInterface {

    /**
     * Opens a file for chunk reading.
     * @param filePath File path to open
     * @return True if opened successfully
     */
    public boolean open(String filePath);

    /**
     * Sets the buffer that each read fills.
     * @param bufferId Id of the buffer registered with MediaInputStream
     */
    public void setBufferId(int bufferId);

    /**
     * Reads the next chunk of data.
     * @return Number of bytes read, or -1 at EOF or on error
     */
    public int read();

    /**
     * Closes the opened file.
     */
    public void release();
}
