package com.alrero.mobile.backup2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import streams.DelegatingInputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.io.CipherInputStream;

/**
 * This class creates an InputStream for reading an encrypted stream building upon the specified
 * stream, which must have been written by a PbeOutputStream.  
 *
 */
public class PbeInputStream extends DelegatingInputStream {
	/**
	 * Stream layout: a 16-byte IV, then a 16-byte salt, then ciphertext. The header order must
	 * match PbeOutputStream.
	 */
	private CipherInputStream cipherStream;
	
	/**
	 * Creates a pbe encrypted input stream. Pbe stands for password based encryption.
	 * 
	 * @param stream A stream written by a PbeOutputStream.
	 * @param passwd The password to be used for the stream's encryption/decryption.
	 * @throws IOException
	 */
	public PbeInputStream(InputStream stream, String passwd) throws IOException {
		super(stream);
		
		if (passwd == null) {
			passwd = ""; //if the password is blank, set it to an empty string
		}
		
		//read 128 bit IV from input stream
		byte[] iv = new byte[16];
		int bytesRead = 0;
		
		// read may fill fewer bytes than asked, so the loop runs until all 16 are in. End of
		// stream before that is an error.
		for (int i = iv.length; i != 0; i = i - bytesRead) {
			bytesRead = stream.read(iv, iv.length - i, i); 
			if (bytesRead == -1) {
				throw new IOException("[PBEInputStream.init] Failed to obtain IV from input stream");
			}
		}
		
		//read 128 bit salt from input stream
		byte[] salt = new byte[16];
		bytesRead = 0;
		
		// Same loop for the salt, which follows the IV directly.
		for (int i = salt.length; i != 0; i = i - bytesRead) {
			bytesRead = stream.read(salt, salt.length - i, i); 
			if (bytesRead == -1) {
				throw new IOException("[PBEInputStream.init] Failed to obtain salt from input stream");
			}
		}		
		
		try {
			//create cipher for reading from inputstream 
			BufferedBlockCipher cipher = EncryptionUtil.createCipher(passwd, salt, iv, 2);			
			
			//return cipher stream output
			cipherStream = new CipherInputStream(stream, cipher);

		} catch (UnsupportedEncodingException uee) {
			// Keeps the encoding failure as the cause of the IOException.
			IOException ioe = new IOException("[PBEInputStream.init] Failed to obtain cipher for this inputstream");
			ioe.initCause(uee);
			throw ioe;
		}		
	}

	@Override
	public int read(byte[] b) throws IOException {
		return cipherStream.read(b);
	}

	@Override
	public int read() throws IOException {
		return cipherStream.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return cipherStream.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		cipherStream.close();
	}

	@Override
	public long skip(long n) throws IOException {
		return cipherStream.skip(n);
	}

	@Override
	public int available() throws IOException {
		return cipherStream.available();
	}

	@Override
	public void reset() throws IOException {
		cipherStream.reset();
	}

	@Override
	public void mark(int readlimit) {
		cipherStream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return cipherStream.markSupported();
	}
}
