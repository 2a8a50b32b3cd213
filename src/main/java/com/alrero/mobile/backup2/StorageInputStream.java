package com.alrero.mobile.backup2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every method delegates to stream; the constructor throws FileNotFoundException when
 * TempStorage reports that path does not exist.
 */
public class StorageInputStream extends InputStream {
	private String path;
	private InputStream stream;
	
	/**
	 * Creates an input stream for reading a specified file.
	 * 
	 * @param path The path to the file to read from.
	 * @throws IOException
	 */
	public StorageInputStream(String path) throws IOException{
		super();
		
		this.path = path;
		
		if(TempStorage.exists(path)){
				stream = com.codename1.g.s.a().c(path);
		} else {
				throw new FileNotFoundException(path);
		}
	}

	public synchronized void mark(int readAheadLimit) {
		stream.mark(readAheadLimit);
	}
	
	public synchronized void reset() throws IOException {
		stream.reset();
	}
	
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		return stream.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return stream.read(b, off, len);
	}
	
	public int available() throws IOException {
		return stream.available();
	}
	
	public long skip(long n) throws IOException {
		return stream.skip(n);
	}	

	@Override
	public void close() throws IOException {
		super.close();
		
		// The stream is closed before path is passed to the final call.
		stream.close();
		com.codename1.g.s.a().a(path);
	}
}
