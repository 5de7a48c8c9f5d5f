/*
 * Turns text into a compact opaque string and back: gzip the UTF-8 bytes, AES-encrypt them with a
 * string key, then Base64-encode without line wraps; the reverse path decodes, decrypts and
 * gunzips. The outer pair of methods chains the nested helpers, and each helper returns null for
 * null or empty input and on caught failures. A null from one stage therefore passes through the
 * next rather than throwing.
 */
package com.cytavio.sdk.ias.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAndGzipUtil {

	/**
	 * If decryption yields null (empty input, bad key length, cipher failure), unGzipFromByteArray
	 * also returns null.
	 */
	public static String decryptAndUngzip(String text, String key) {
		byte[] output = CryptoUtil.aesDecryptFromBase64ToByteArray(text, key);
		return GzipUtil.unGzipFromByteArray(output);
	}

	/**
	 * Compression runs before encryption; null or empty input gives null from gzip, which the
	 * encrypt step returns unchanged.
	 */
	public static String gzipAndEncrypt(String input, String key) {
		byte[] gzipRet = GzipUtil.gzipToByteArray(input);
		return CryptoUtil.aesEncryptFromByteArrayToBase64(gzipRet, key);
	}

	public static class Base64Helper {

		/**
		 * NO_WRAP keeps the output on one line, and decode uses the same flag, so both directions
		 * match.
		 */
		private static final int BASE64FLAG = Base64.NO_WRAP;

		private Base64Helper() {
		}

		public static byte[] decode(String content) {
			return Base64.decode(content, BASE64FLAG);
		}

		public static byte[] encode(byte[] input) {
			return Base64.encode(input, BASE64FLAG);
		}
	}

	public static class CryptoUtil {
		/**
		 * The same bare transformation name is used for both directions, so encryption and
		 * decryption get the same provider defaults for mode and padding.
		 */
		private static final String DEFAULT_ALGORITHM = "AES";
		private static final String DEFAULT_CHARSET = "UTF-8";

		public static byte[] aesDecryptFromBase64ToByteArray(String input, String key) {
			if (input == null || input.length() == 0) {
				return null;
			}

			// Base64 decoding sits outside the try, so a decoding exception reaches the caller
			// instead of producing null.
			final byte[] intermediate = Base64Helper.decode(input);
			byte[] result = null;
			try {
				// The key string's bytes become the AES key directly; under JCE rules they must be
				// 16, 24 or 32 bytes, otherwise init throws, the catch prints it and null is
				// returned.
				final SecretKey secretKey = new SecretKeySpec(key.getBytes(), DEFAULT_ALGORITHM);
				final Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				result = cipher.doFinal(intermediate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static String aesDecryptFromBase64ToPlainText(String input, String key) {
			if (input == null || input.length() == 0) {
				return null;
			}

			final byte[] output = aesDecryptFromBase64ToByteArray(input, key);
			if (output == null) {
				return null;
			}
			String result = null;
			try {
				result = new String(output, DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}

		public static String aesEncryptFromByteArrayToBase64(byte[] input, String key) {
			if (input == null || input.length == 0) {
				return null;
			}

			byte[] result = null;
			try {
				final SecretKey secretKey = new SecretKeySpec(key.getBytes(), DEFAULT_ALGORITHM);
				final Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				result = cipher.doFinal(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				return null;
			}

			// Base64 output is ASCII, so building the String needs no explicit charset.
			return new String(Base64Helper.encode(result));

		}

		public static String aesEncryptFromPlainTextToBase64(String input, String key) {
			if (input == null || input.length() == 0) {
				return null;
			}

			String result = null;
			try {
				// Plain text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in
				// aesDecryptFromBase64ToPlainText.
				result = aesEncryptFromByteArrayToBase64(input.getBytes(DEFAULT_CHARSET), key);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	public static class GzipUtil {

		private static final String DEFAULT_CHARSET = "UTF-8";

		public static String gzipToBase64(String input) {
			if (input == null || input.length() == 0) {
				return null;
			}
			final byte[] tempBytes = gzipToByteArray(input);
			return new String(Base64Helper.encode(tempBytes));
		}

		public static byte[] gzipToByteArray(String input) {
			if (input == null || input.length() == 0) {
				return null;
			}

			byte[] result = null;
			final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			try {
				final GZIPOutputStream gzipOut = new GZIPOutputStream(byteArrayOut);
				gzipOut.write(input.getBytes(DEFAULT_CHARSET));
				// Closing the gzip stream writes its trailer; taking the bytes before this would
				// give an incomplete gzip stream.
				gzipOut.close();
				result = byteArrayOut.toByteArray();
				byteArrayOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		public static String unGzipFromBase64(String input) {
			if (input == null || input.length() == 0) {
				return null;
			}
			final byte[] tempBytes = Base64Helper.decode(input);
			return unGzipFromByteArray(tempBytes);
		}

		public static String unGzipFromByteArray(byte[] input) {
			if (input == null || input.length == 0) {
				return null;
			}

			String result = null;
			final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			final ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(input);
			try {
				final GZIPInputStream gzipIn = new GZIPInputStream(byteArrayIn);
				final byte[] buffer = new byte[256];
				int n;
				// read returns -1 only at the end of the stream, so the loop copies every
				// decompressed chunk of up to 256 bytes.
				while ((n = gzipIn.read(buffer)) >= 0) {
					byteArrayOut.write(buffer, 0, n);
				}
				// Decoding the whole buffer at once keeps multi-byte UTF-8 characters intact even
				// when they were split across 256-byte chunks.
				result = byteArrayOut.toString(DEFAULT_CHARSET);
				byteArrayOut.close();
				byteArrayIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
