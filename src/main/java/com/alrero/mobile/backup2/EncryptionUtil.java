package com.alrero.mobile.backup2;

import streams.CipherRandom;

import java.io.UnsupportedEncodingException;

public class EncryptionUtil {
	public final static String SHORT_TEXT = StringUtils.transformText("+Pjt");
	public final static String LONG_TEXT = StringUtils.transformText("+Pjtguvs8p783OTU0tPR190=");

	private static final CipherRandom random = new CipherRandom();
	
	public static byte[] generateRandomBytes() {
		byte[] randomBytes = new byte[16];
		random.nextBytes(randomBytes);
		return randomBytes;
	}
	
	public static byte[] generateIv() {
		return generateRandomBytes();
	}
	
	public static d.a.a.b_2 createCipher(final String password, 
								final byte[] salt, final byte[] iv, 
								final int operationMode)
			throws UnsupportedEncodingException
	{
		byte[] passwordBytes = password.getBytes("UTF-8");
		d.a.a.a.d_2 digest = new d.a.a.a.d_2();
		// stretch the password by hashing it together with the salt repeatedly
		for (int i = 0; i < 64; i++) {
			digest.a(passwordBytes, 0, passwordBytes.length);
			digest.a(salt, 0, salt.length);
		}
		
		byte[] stretchedPassword = new byte[digest.b()];
		digest.a(stretchedPassword, 0);
		
		d.a.a.b.a_2 blockCipher = new d.a.a.b.a_2();
		d.a.a.e.a_2 cbc = new d.a.a.e.a_2(blockCipher);
		d.a.a.b_2 cipher = new d.a.a.f.c_2(cbc);
		d.a.a.g.a_2 keyParams 
			= new d.a.a.g.a_2(stretchedPassword);
		d.a.a.g.b_2 cipherParams 
			= new d.a.a.g.b_2(keyParams, iv);
		cipher.a((operationMode == 1), cipherParams);
		return cipher;
	}
	
	public static byte[] encrypt(final String password, 
			final byte[] input)
			throws UnsupportedEncodingException, d.a.a.h_2
	{
		byte[] iv = generateRandomBytes();
		byte[] salt = generateIv();
		return encryptWithKeys(password, input, iv, salt);
	}
	
	// output layout: iv (16 bytes), salt (16 bytes), ciphertext
	public static byte[] encryptWithKeys(final String password, 
			final byte[] input, final byte[] iv, final byte[] salt)
			throws UnsupportedEncodingException, d.a.a.h_2 {
		byte[] outBuffer = null;
		int encryptedLength = 0;
		d.a.a.b_2 cipher = createCipher(password, salt, iv, 1);
		outBuffer = new byte[16 + 16 + cipher.b(input.length)];
		System.arraycopy(iv, 0, outBuffer, 0, 16);
		System.arraycopy(salt, 0, outBuffer, 16, 16);
		encryptedLength = cipher.a(input, 0, input.length, 
						outBuffer, 16 + 16);
		encryptedLength += cipher.a(outBuffer, 16 + 16 + 
				encryptedLength);	
		byte[] output = new byte[16 + 16 + encryptedLength];
		System.arraycopy(outBuffer, 0, output, 0, 16 + 16 + 
				encryptedLength);
		return output;
	}
	
	public static byte[] decrypt(final String password,
			final byte[] input)
			throws UnsupportedEncodingException, d.a.a.h_2 {
		
		byte[] inBuffer = null;
		byte[] outBuffer = null;
		int decryptedLength = 0;

		byte[] iv = new byte[16];
		System.arraycopy(input, 0, iv, 0, iv.length);
		
		byte[] salt = new byte[16];
		System.arraycopy(input, 16, salt, 0, salt.length);
		
		d.a.a.b_2 cipher = createCipher(password, salt, iv, 2);
		inBuffer = new byte[input.length - 16 - 16];
		System.arraycopy(input, 16 + 16, inBuffer, 0, inBuffer.length);
		outBuffer = new byte[cipher.b(input.length)];
		decryptedLength = cipher.a(inBuffer, 0, inBuffer.length, outBuffer, 0);
		decryptedLength += cipher.a(outBuffer, decryptedLength);
		byte[] output = new byte[decryptedLength];
		System.arraycopy(outBuffer, 0, output, 0,  decryptedLength);
		return output;
	}

}
