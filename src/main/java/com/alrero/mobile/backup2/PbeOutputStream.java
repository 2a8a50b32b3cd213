package com.alrero.mobile.backup2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import streams.DelegatingOutputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.io.CipherOutputStream;

/**
 * This class creates an OutputStream used for writing an encrypted stream building upon the
 * specified stream. 
 *
 */
public class PbeOutputStream extends DelegatingOutputStream {
	private CipherOutputStream cipherStream;
	private boolean closed = false;
	
	/**
	 * Creates a password based encrypted output stream. The resulting stream can be
	 * decrypted with a PbeInputStream.
	 * 
	 * @param stream
	 * @param passwd The password to be used for the stream's encryption/decryption.
	 * @throws IOException
	 */
	public PbeOutputStream(OutputStream stream, String passwd) throws IOException {
		super(stream);

		if (passwd == null) {
			passwd = ""; //if the password is blank, set it to an empty string
		}		
		
		//we save the IV and salt because the PbeInputStream will need them for decryption
		
		//generate IV and save it to the beginning of our stream
		byte[] iv = EncryptionUtil.generateRandomBytes();
		stream.write(iv);

		//generate salt and save it to the stream 
		byte[] salt = EncryptionUtil.generateRandomBytes();
		stream.write(salt);	

		try {
			//create cipher for writing to output stream 
			BufferedBlockCipher cipher = EncryptionUtil.createCipher(passwd, salt, iv, 1);
			
			//return cipher stream output
			cipherStream = new CipherOutputStream(stream, cipher);

		} catch (UnsupportedEncodingException uee) {
			IOException ioe = new IOException("[PBEOutputStream.init] Failed to obtain cipher for this outputstream");
			ioe.initCause(uee);
			throw ioe;
		}		
	}

	@Override
	public void write(int b) throws IOException {
		cipherStream.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		cipherStream.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		cipherStream.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		cipherStream.flush();
	}

	@Override
	public void close() throws IOException {
		// closed makes repeated calls no-ops. It is set in finally, so a failed close also counts
		// as done.
		if (!closed) {
			try {
				cipherStream.close();
			} catch (IOException ioe) {
				// If the cipher stream fails to close, target is closed directly. A failure there
				// is thrown in place of the first error; otherwise the first error is rethrown.
				try {
					target.close();
				} catch (IOException ioe2) {
					throw ioe2;
				}
				throw ioe;
			} finally {
				closed = true;
			}
		}
	}
}
