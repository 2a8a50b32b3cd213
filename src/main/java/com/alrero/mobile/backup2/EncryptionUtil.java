/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with padding, using a key derived from a
 * password and a salt. encrypt draws a fresh random IV and salt, and encryptWithKeys puts both in
 * front of the ciphertext. decrypt splits them off again and builds the same cipher through
 * createCipher, so both directions derive the key the same way. The two text constants come from
 * StringUtils.transformText.
 */
package com.alrero.mobile.backup2;

import streams.CipherRandom;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.UnsupportedEncodingException;

public class EncryptionUtil {
	public final static String SHORT_TEXT = StringUtils.transformText("+Pjt");
	public final static String LONG_TEXT = StringUtils.transformText("+Pjtguvs8p783OTU0tPR190=");

	private static final CipherRandom random = new CipherRandom();
	
	/**
	 * 16 bytes is the AES block size, so one call serves for both the IV and the salt.
	 */
	public static byte[] generateRandomBytes() {
		byte[] randomBytes = new byte[16];
		random.nextBytes(randomBytes);
		return randomBytes;
	}
	
	/**
	 * operationMode 1 sets the cipher up for encryption; any other value sets it up for
	 * decryption.
	 */
	public static BufferedBlockCipher createCipher(final String password, 
								final byte[] salt, final byte[] iv, 
								final int operationMode)
			throws UnsupportedEncodingException
	{
		byte[] passwordBytes = password.getBytes("UTF-8");
		SHA256Digest digest = new SHA256Digest();
		// stretch the password by hashing it together with the salt repeatedly
		for (int i = 0; i < 64; i++) {
			digest.update(passwordBytes, 0, passwordBytes.length);
			digest.update(salt, 0, salt.length);
		}
		
		// The digest is finished only once, so the key is the SHA-256 of password and salt
		// concatenated 64 times; its 32 bytes give an AES-256 key.
		byte[] stretchedPassword = new byte[digest.getDigestSize()];
		digest.doFinal(stretchedPassword, 0);
		
		AESEngine blockCipher = new AESEngine();
		CBCBlockCipher cbc = new CBCBlockCipher(blockCipher);
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbc);
		KeyParameter keyParams 
			= new KeyParameter(stretchedPassword);
		ParametersWithIV cipherParams 
			= new ParametersWithIV(keyParams, iv);
		cipher.init((operationMode == 1), cipherParams);
		return cipher;
	}
	
	public static byte[] encrypt(final String password, 
			final byte[] input)
			throws UnsupportedEncodingException, InvalidCipherTextException
	{
		byte[] iv = generateRandomBytes();
		byte[] salt = generateRandomBytes();
		return encryptWithKeys(password, input, iv, salt);
	}
	
	// output layout: iv (16 bytes), salt (16 bytes), ciphertext
	public static byte[] encryptWithKeys(final String password, 
			final byte[] input, final byte[] iv, final byte[] salt)
			throws UnsupportedEncodingException, InvalidCipherTextException {
		byte[] outBuffer = null;
		int encryptedLength = 0;
		BufferedBlockCipher cipher = createCipher(password, salt, iv, 1);
		// Leaves room for the 32 header bytes plus the padded size; for a 20-byte input
		// getOutputSize gives 32, so the buffer holds 64 bytes.
		outBuffer = new byte[16 + 16 + cipher.getOutputSize(input.length)];
		System.arraycopy(iv, 0, outBuffer, 0, 16);
		System.arraycopy(salt, 0, outBuffer, 16, 16);
		encryptedLength = cipher.processBytes(input, 0, input.length, 
						outBuffer, 16 + 16);
		encryptedLength += cipher.doFinal(outBuffer, 16 + 16 + 
				encryptedLength);	
		// Copies out exactly the header plus the byte counts that processBytes and doFinal
		// reported.
		byte[] output = new byte[16 + 16 + encryptedLength];
		System.arraycopy(outBuffer, 0, output, 0, 16 + 16 + 
				encryptedLength);
		return output;
	}
	
	public static byte[] decrypt(final String password,
			final byte[] input)
			throws UnsupportedEncodingException, InvalidCipherTextException {
		
		byte[] inBuffer = null;
		byte[] outBuffer = null;
		int decryptedLength = 0;

		// The input must hold at least 32 bytes: the IV is taken from bytes 0 to 15 and the salt
		// from bytes 16 to 31, the layout encryptWithKeys writes.
		byte[] iv = new byte[16];
		System.arraycopy(input, 0, iv, 0, iv.length);
		
		byte[] salt = new byte[16];
		System.arraycopy(input, 16, salt, 0, salt.length);
		
		BufferedBlockCipher cipher = createCipher(password, salt, iv, 2);
		inBuffer = new byte[input.length - 16 - 16];
		System.arraycopy(input, 16 + 16, inBuffer, 0, inBuffer.length);
		// Sized from the whole input, which is larger than the ciphertext alone, so the plaintext
		// fits.
		outBuffer = new byte[cipher.getOutputSize(input.length)];
		decryptedLength = cipher.processBytes(inBuffer, 0, inBuffer.length, outBuffer, 0);
		// doFinal checks and removes the padding, so the plaintext is shorter than the ciphertext;
		// a bad pad block throws InvalidCipherTextException.
		decryptedLength += cipher.doFinal(outBuffer, decryptedLength);
		byte[] output = new byte[decryptedLength];
		System.arraycopy(outBuffer, 0, output, 0,  decryptedLength);
		return output;
	}

}
