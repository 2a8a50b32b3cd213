package com.alrero.mobile.backup2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class StringUtils {

	private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Transforms a string using XOR, see {@link #xorText(String)}.
	 * 
	 * @param text
	 * @return The transformed text.
	 */
	public static final String transformText(final String text) {
		return xorText(text);
	}

	/**
	 * Decodes a string and transforms its bytes using XOR with a rolling key.
	 * 
	 * @param str
	 * @return The transformed text.
	 */
	public static String xorText(String str) {
		// store starter key
		int k = 0xaa;

		// decode the string
		byte[] ByteV = com.codename1.r.a_2.a(str.getBytes());

		String rets = null;

		for (int i = 0; ByteV != null && i < ByteV.length; i++) {
			// xor current byte with current key
			ByteV[i] = (byte) (ByteV[i] ^ (byte) (k));

			// key wraps around through the byte cast above
			k++;
			// (byte) 0xff is -1, so this mask leaves k unchanged; only the cast in the XOR keeps
			// the key within a byte.
			k = k & (byte) 0xff;
		}

		try {
			rets = new String(ByteV, "UTF8");
		} catch (UnsupportedEncodingException use) {
			rets = new String(ByteV);
		}
		return rets;
	}

	/**
	 * Computes the MD5 digest of the input byte array.
	 * 
	 * @param input A byte array input to be hashed.
	 * 
	 * @return byte[] The MD5 digest.
	 */
	public static final byte[] md5(byte[] input) {
		return md5(input, 0);
	}

	/**
	 * Computes the MD5 digest of the input byte array.
	 * 
	 * @param input A byte array input to be hashed.
	 * @param startIndex The start index of the byte array to be hashed.
	 * @return byte[] The MD5 digest.
	 */
	public static final byte[] md5(byte[] input, int startIndex) {
		// The length defaults to input.length, so with startIndex above 0 the work wraps to the
		// front and covers every byte once.
		return md5(input, startIndex, input.length);
	}

	/**
	 * Computes the MD5 digest of the input byte array.
	 * 
	 * @param input A byte array input to be hashed.
	 * @param startIndex The start index of the byte array to be hashed.
	 * @param length The number of bytes to be hashed.
	 * @return byte[] The MD5 digest.
	 */
	public static final byte[] md5(byte[] input, int startIndex, int length) {
		int lengthP2;

		// If fewer than length bytes remain after startIndex, the shortfall is taken from the
		// start of input. Example: 10 bytes, startIndex 6, length 10 gives bytes 6..9, then 0..5.
		if (input.length - startIndex > length) {
			lengthP2 = 0;
		} else {
			lengthP2 = input.length - startIndex;

			lengthP2 = length - lengthP2;
			length = length - lengthP2;
		}

		MD5Digest digest = new MD5Digest();

		// Output size comes from digest.getDigestSize(), not from the input length.
		byte[] output = new byte[digest.getDigestSize()];

		digest.update(input, startIndex, length);

		if (lengthP2 != 0) {
			digest.update(input, 0, lengthP2);
		}

		digest.doFinal(output, 0);

		return output;
	}

	public static String md5Base64(String text) {
		String encodedDigest = null;
		
		try {
			// Works on the UTF-8 bytes and passes the result through the library call; the
			// fallback uses platform default bytes.
			encodedDigest = com.codename1.r.a_2.b(md5(text.getBytes("UTF8")));
		} catch (UnsupportedEncodingException use) {
			encodedDigest = com.codename1.r.a_2.b(md5(text.getBytes()));
		}
		
		return encodedDigest;
	}
	
	/**
	 * Computes the SHA-256 digest of the input byte array.
	 * 
	 * @param input A byte array input to be hashed.
	 * @return byte[] The SHA-256 digest.
	 */
	public static final byte[] sha256(byte[] input) {
		return sha256(input, 0);
	}

	/**
	 * Computes the SHA-256 digest of the input byte array.
	 * 
	 * @param input A byte array input to be hashed.
	 * @param startIndex The start index of the byte array to be hashed.
	 * @return byte[] The SHA-256 digest.
	 */
	public static final byte[] sha256(byte[] input, int startIndex) {
		return sha256(input, startIndex, input.length);
	}

	/**
	 * Computes the SHA-256 digest of the input byte array.
	 * 
	 * @param input  A byte array input to be hashed.
	 * @param startIndex The start index of the byte array to be hashed.
	 * @param length The number of bytes to be hashed.
	 * @return byte[] The SHA-256 digest.
	 */
	public static final byte[] sha256(byte[] input, int startIndex, int length) {
		int lengthP2;

		// Same wrap-around split as md5: the shortfall past the end is taken from index 0.
		if (input.length - startIndex > length) {
			lengthP2 = 0;
		} else {
			lengthP2 = input.length - startIndex;

			lengthP2 = length - lengthP2;
			length = length - lengthP2;
		}

		SHA256Digest digest = new SHA256Digest();

		byte[] output = new byte[digest.getDigestSize()];

		digest.update(input, startIndex, length);

		if (lengthP2 != 0) {
			digest.update(input, 0, lengthP2);
		}

		digest.doFinal(output, 0);

		return output;
	}

	public static String sha256Base64(String text) {
		String encodedDigest = null;
		
		try {
			encodedDigest = com.codename1.r.a_2.b(sha256(text.getBytes("UTF8")));
		} catch (UnsupportedEncodingException use) {
			encodedDigest = com.codename1.r.a_2.b(sha256(text.getBytes()));
		}
		
		return encodedDigest;		
	}
	
	/**
	 * Replaces all occurrences of a sequence of characters with another.
	 * 
	 * @param src
	 *            The source string to be processed.
	 * @param find
	 *            The sequence of characters to be replaced.
	 * @param replace
	 *            The sequence of characters to replace find with.
	 * @return A string resulting from replacing all find sequences with
	 *         replace.
	 */

	public static final String replace(String src, String find, String replace) {
		return replaceLimited(src, find, replace, Integer.MAX_VALUE);
	}

	/**
	 * Replaces occurrences of a sequence of characters with another.
	 * 
	 * @param src
	 *            The source string to be processed.
	 * @param find
	 *            The sequence of characters to be replaced.
	 * @param replace
	 *            The sequence of characters to replace find with.
	 * @param times
	 *            The number of replacement of find
	 * @return A string resulting from replacing find sequences with
	 *         replace.
	 */

	public static final String replaceLimited(String src, String find,
			String replace, int times) {
		return replaceFromIndex(src, find, replace, times, 0);
	}

	/**
	 * Replaces occurrences of a sequence of characters with another.
	 * 
	 * @param src
	 *            The source string to be processed.
	 * @param find
	 *            The sequence of characters to be replaced.
	 * @param replace
	 *            The sequence of characters to replace find with.
	 * @param times
	 *            The number of replacements of find
	 * @param startIndex
	 *            The start index of source
	 * @return A string resulting from replacing find sequences with
	 *         replace.
	 */

	public static final String replaceFromIndex(String src, String find,
			String replace, int times, int startIndex) {

		// A times value of zero or less returns src unchanged.
		if (times > 0) {
			StringBuffer sb;
			int idx, fx;

			// Init
			sb = new StringBuffer(src.length() << 1);

			int sCounter = 0;
			fx = startIndex;

			// Characters before startIndex are copied as they are and never matched.
			for (idx = 0; idx < fx && idx < src.length(); idx++) {
				sb.append(src.charAt(idx));
			}

			// Replace first, then copy the rest
			while (fx < src.length()) {
				if (src.startsWith(find, fx)) {
					sb.append(replace);

					// Jumps to the last character of the match, and fx++ then steps past it, so
					// matches never overlap. "aa" in "aaa" is replaced once.
					fx = fx + find.length() - 1;
					sCounter++;

					if (sCounter == times) {
						break;
					}
				} else {
					sb.append(src.charAt(fx));
				}
				fx++;
			}

			// After a break, fx is the last matched index, so the copy starts at fx + 1. When the
			// loop ends normally, fx is at the end and nothing is copied.
			for (idx = fx + 1; idx < src.length(); idx++) {
				sb.append(src.charAt(idx));
			}

			src = sb.toString();
		}

		return src;
	}

	/**
	 * This method splits a String into a list of string separated by the
	 * specified delimiter.
	 * 
	 * @param lineData
	 * @param delimiter
	 * @return List<String>
	 */
	public static List<String> splitOnDelimiter(String lineData, String delimiter) {
		List<String> dataList = new ArrayList<String>();
		int strPos = 0;
		int maxPos = lineData.length();
		StringBuilder dataString = new StringBuilder();
		int delimeterPos = -1;

		// The pending text is rescanned after each character; a found delimiter ends a field and
		// is dropped. Inner empty fields are kept but a trailing one is not, so "a,,b," gives [a,
		// "", b]. Empty input gives an empty list.
		while (strPos < maxPos) {
			dataString.append(lineData.charAt(strPos));

			delimeterPos = dataString.toString().indexOf(delimiter);
			if (delimeterPos != -1) {
				dataString = dataString.delete(delimeterPos, dataString.length());
				dataList.add(dataString.toString());
				dataString = new StringBuilder();
			}
			strPos++;
		}

		if (dataString.length() > 0) {
			dataList.add(dataString.toString());
		}

		return dataList;
	}
}
