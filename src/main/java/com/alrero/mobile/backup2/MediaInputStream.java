package com.alrero.mobile.backup2;

import com.alrero.mobile.mnative.ChunkReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads a file through the native ChunkReader. The reader fills a buffer registered under handle,
 * and each read copies that buffer out.
 */
public class MediaInputStream extends InputStream {
	private static int nextId = 0;
	/**
	 * Static registry shared by all instances; an entry lives until releaseBuffer, and ids only
	 * ever increase.
	 */
	private static Map<Integer, byte[]> buffers = new HashMap<Integer, byte[]>();
	
	private ChunkReader reader;
	private int handle;
	// Bytes of the last chunk not yet handed out, and where they start in the buffer.
	private int chunkLeft = 0;
	private int chunkStart = 0;
	
	private Hashtable<String, String> messages = LocaleStrings.getInstance().getStrings();
	
	/**
	 * @param path The path of the file to be read.
	 * @param bufferSize The size of the buffer the native reader fills.
	 * @throws IOException
	 */
	public MediaInputStream(String path, int bufferSize) throws IOException {
		super();
		
		reader = com.codename1.p.c_2.a(ChunkReader.class);		
		
		
	    //first check if the native reader is supported on this device
	    if (!reader.isSupported()) {
	    	throw new IOException("[MediaInputStream] This device is not supported");
	    }

		if (!reader.open(path)) {
			throw new IOException(messages.get("MediaInputStream_FileNotFoundException"));
		}

		// The reader is given the id, not the array, so the buffer must be registered first.
		handle = allocateBuffer(bufferSize);
		reader.setBufferId(handle);
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// A native read is made only when the last chunk is used up; its count is returned as
		// given unless positive. At most length bytes are copied, the rest wait for the next call.
		if (chunkLeft <= 0) {
			chunkLeft = reader.read();
			chunkStart = 0;
			if (chunkLeft <= 0) {
				return chunkLeft;
			}
		}
		int bytesCount = Math.min(length, chunkLeft);
		System.arraycopy(getBuffer(handle), chunkStart, buffer, offset, bytesCount);
		chunkStart += bytesCount;
		chunkLeft -= bytesCount;
		
		return bytesCount;		
	}

	@Override
	public int read() throws IOException {
		// Single-byte reads are rejected; callers must use the array forms.
		throw new IOException("[MediaInputStream.read] This operation is not supported.");
	}
	
	@Override
	public void close() throws IOException {
		// The native reader is released before the buffer entry is dropped.
		reader.release();		
		releaseBuffer(handle);
	}
	
	/**
	 * Accesses the buffer allocated via allocateBuffer(int) and identified by the given ID.
	 * 
	 * @param id The ID identifying the underlying buffer (as a byte array).
	 * @return The underlying buffer (byte array); may be NULL.
	 */
    public static byte[] getBuffer(int id) {
        // Gives null for an id that was never allocated or is already released.
        return buffers.get(id);
    }
    
	/**
	 * Allocates a buffer of the specified size. 
	 * A unique ID is assigned to the buffer and returned to the caller.
	 * The ID can be used in getBuffer(int) to obtain the underlying buffer (as a byte array).
	 * <br><br>
	 * <b>This method is thread-safe.</b>
	 * 
	 * @param bufferSize The size of the buffer to be allocated.
	 * @return The ID which uniquely identifies the buffer allocated.
	 */
    public static synchronized int allocateBuffer(int bufferSize) {
    	byte[] buf = new byte[bufferSize];
    	// The id is taken before the increment, so the first buffer gets 0.
    	int thisBufId = nextId;
    	buffers.put(nextId, buf);
    	nextId++;
    	return thisBufId;
    }
    
	/**
	 * Releases (destroys) the buffer identified by the given ID.
	 * <br><br>
	 * <b>This method is thread-safe.</b>
	 * 
	 * @param id The ID identifying the underlying buffer (as a byte array).
	 */
    public static synchronized void releaseBuffer(int id) {
    	getBuffer(id);
    	buffers.remove(id);
    }

}
