package com.alrero.mobile.backup2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PipedBufferOutputStream extends OutputStream {
	private int bufferSize;
	private int bufferCount;

	private volatile byte[][] buffers;
	private volatile int[] bufferLengths;
	private volatile int[] readOffsets;

	private volatile boolean readerClosed = false; // Becomes true when close()
													// is called on InputStream.
	private volatile boolean writerClosed = false; // Becomes true when close()
													// is called on
													// OutputStream.
	private volatile IOException error = null;

	// indexes of the buffers currently being written and read; they wrap
	// around using a mask, so bufferCount must be a power of two
	private int writeIndex = 0;
	private int readIndex = 0;

	public PipedBufferOutputStream() {
		this(false);
	}
	
	public PipedBufferOutputStream(boolean waitForReaderOnClose) {
		this(32 * 1024, 4, waitForReaderOnClose);
	}
	
	public PipedBufferOutputStream(int bufferSize, int bufferCount, boolean waitForReaderOnClose) {
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		buffers = new byte[bufferCount][bufferSize];
		bufferLengths = new int[bufferCount];
		readOffsets = new int[bufferCount];
		for (int i = 0; i < bufferCount; i++) {
			readOffsets[i] = -1;
			bufferLengths[i] = -1;
		}
		this.waitForReaderOnClose = waitForReaderOnClose;
	}

	private InputStream inputStream = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] oneByte = new byte[1];
			return read(oneByte, 0, 1) != -1 ? (oneByte[0] & 0xFF) : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				int bytesRead = -1;
				if (readerClosed)
					throw new IOException(
							"[FastPipedOutputStream.is.read] FastPipedOutputStream.is has been closed already.");
				// wait for data or close(writer) or close(reader)
				while ((error == null)
						&& (readOffsets[readIndex] == -1)) {
					if (readerClosed)
						throw new IOException(
								"[FastPipedOutputStream.is.read] FastPipedOutputStream.is has been closed already.");
					try {
						synchronized (PipedBufferOutputStream.this) {
							if (writerClosed
									&& (readOffsets[readIndex] == -1)) {
								return bytesRead;
							}
							PipedBufferOutputStream.this.wait(1000);
						}
					} catch (InterruptedException e) {
						throw new IOException(
								"[FastPipedOutputStream.is.read] FastPipedOutputStream.is has been interrupted. Error="
										+ e.getMessage());
					}
				}
				if (error != null)
					throw error;
				bytesRead = Math.min(bufferSize, len);
				if (bytesRead <= bufferLengths[readIndex]) {
					System.arraycopy(buffers[readIndex],
							readOffsets[readIndex], b, off, bytesRead);
					readOffsets[readIndex] += bytesRead;
					readOffsets = readOffsets;
					bufferLengths[readIndex] -= bytesRead;
					bufferLengths = bufferLengths;
				} else {
					bytesRead = Math.min(bufferSize,
							bufferLengths[readIndex]);
					System.arraycopy(buffers[readIndex],
							readOffsets[readIndex], b, off, bytesRead);
					bufferLengths[readIndex] = 0;
					bufferLengths = bufferLengths;
				}
				if (bufferLengths[readIndex] == 0) {
					// if we've read all the contents, release the buffer
					// back to the pool
					synchronized (PipedBufferOutputStream.this) {
						readOffsets[readIndex] = -1;
						readOffsets = readOffsets;
						bufferLengths[readIndex] = -1;
						bufferLengths = bufferLengths;
						readIndex += 1;
						readIndex = readIndex
								& (bufferCount - 1);
						PipedBufferOutputStream.this.notifyAll(); // signal the
																	// writer
					}
				}
				return bytesRead;
			} catch (Exception e) {
				// store the error for throwing it later on subsequent
				// reads/writes
				if (e instanceof IOException) {
					error = (IOException) e;
				} else {
					String msg = "[FastPipedOutputStream.is.read] FastPipedOutputStream.is has error. Class='"
							+ e.getClass().getName()
							+ "'  Message='"
							+ e.getMessage() + "'";
					error = new IOException(msg);
					error.initCause(e);
				}
				// wake up the writer as well, so it can read the error and also
				// exit
				synchronized (PipedBufferOutputStream.this) {
					PipedBufferOutputStream.this.notifyAll();
				}
				throw error;
			}
		}
		
		@Override
		public void close() throws IOException {
			synchronized (PipedBufferOutputStream.this) {
				readerClosed = true;
				if (writerClosed) {
					buffers = null;
					bufferLengths = null;
					readOffsets = null;
				}
				PipedBufferOutputStream.this.notifyAll();
			}
		}
	};
	
	private boolean waitForReaderOnClose; 
	
	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len)
			throws IOException {
		try {
			// wait for the free buffer
			while (error == null && !writerClosed && !readerClosed && readOffsets[writeIndex] != -1
					&& bufferLengths[writeIndex] != -1) {
				wait(1000);
			}
			if (writerClosed)
				throw new IOException(
						"[FastPipedOutputStream.write] FastPipedOutputStream has been closed already.");
			// if there's an error that occurred, throw it so that the writing
			// stops
			if (error != null) {
				throw error;
			}
			// nothing reads what is written once the reader has closed its stream
			if (readerClosed)
				throw new IOException(
						"[FastPipedOutputStream.write] FastPipedOutputStream.is has been closed already.");
			// mark the buffer as in use
			if (bufferLengths[writeIndex] == -1) {
				bufferLengths[writeIndex] = 0;
				bufferLengths = bufferLengths;
			}
			int freeSpace = bufferSize - bufferLengths[writeIndex];
			if (len <= freeSpace) {
				// write if fits into the available free buffer
				System.arraycopy(b, off, buffers[writeIndex],
						bufferLengths[writeIndex], len);
				bufferLengths[writeIndex] += len;
				bufferLengths = bufferLengths;
			} else {
				// if not, only write the bit which fits into the free buffer
				System.arraycopy(b, off, buffers[writeIndex],
						bufferLengths[writeIndex], freeSpace);
				bufferLengths[writeIndex] += freeSpace;
				bufferLengths = bufferLengths;
				// hand the full buffer to the reader and write the rest into the next one
				readOffsets[writeIndex] = 0;
				readOffsets = readOffsets;
				writeIndex += 1;
				writeIndex = writeIndex & (bufferCount - 1);
				// wake up a thread waiting to read
				notifyAll();
				write(b, off + freeSpace, len - freeSpace);
			}
		} catch (Exception e) {
			// same as above - keep the error around
			if (e instanceof IOException) {
				error = (IOException) e;
			} else {
				String msg = "[FastPipedOutputStream.write] FastPipedOutputStream has error '"
						+ e.getMessage() + "'";
				error = new IOException(msg);
				error.initCause(e);
			}
			notifyAll(); // wake up a waiting thread as well
			throw error;
		}
	}
	
	@Override
	public synchronized void close() throws IOException {
		if (!writerClosed) {
			// mark the reading contents from the write index
			if ((readOffsets[writeIndex] == -1)
					&& (bufferLengths[writeIndex] != -1)) {
				readOffsets[writeIndex] = 0;
				readOffsets = readOffsets;
			}
			writerClosed = true;
			// signal the reader
			notifyAll();
			try {
				while (error == null && waitForReaderOnClose && !readerClosed) {
					wait(1000); // don't close until the reader closes
				}
				if (readerClosed) {
					buffers = null;
					bufferLengths = null;
					readOffsets = null;
				}
				// check if there's an error, and throw
				if (error != null) {
					throw error;
				}
			} catch (InterruptedException e) {
				IOException interruptedException = new IOException(
						"[FastPipedOutputStream.close] Unexpected InterruptedException");
				interruptedException.initCause(e);
				throw interruptedException;
			}
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setError(IOException ioe) {
		error = ioe;
	}

	public Exception getError() {
		return error;
	}
}
