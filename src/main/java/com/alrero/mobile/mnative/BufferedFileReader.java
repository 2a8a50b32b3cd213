/*
 * Reads a file one chunk at a time into a byte array held by MediaInputStream under a numeric id.
 * A caller opens a path, sets the buffer id, calls read until it returns -1, then closes. Failures
 * are printed and reported through the return value, not thrown.
 */
package com.alrero.mobile.mnative;

import com.alrero.mobile.backup2.MediaInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class for chunk-based (buffered) file reading.
 *
 */
public class BufferedFileReader {

    private BufferedInputStream stream;
    private int bufferId;

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public int read() {
        int read = -1;
        try {
            byte[] buffer = MediaInputStream.getBuffer(bufferId);
            // Fills up to the whole buffer and returns the count or -1 at end of file; open must
            // have succeeded first, and each read overwrites the previous chunk.
            read = stream.read(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return read;
    }

    public void setBufferId(int bufferId) {
        this.bufferId = bufferId;
    }

    public boolean open(String path) {
        boolean success = false;
        try {
            stream = new BufferedInputStream(new FileInputStream(path));
            success = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return success;
    }

    public boolean isReady() {
        return true;
    }
}
