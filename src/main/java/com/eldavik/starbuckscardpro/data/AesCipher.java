/*
 * Encrypts a string under a password and returns the ciphertext as uppercase hex, and decrypts
 * such hex back to the string. Both directions turn the password into the same 16-byte AES key
 * through deriveKey, so a value only decrypts with the password it was encrypted under. decrypt
 * expects exactly the format toHex writes: two hex digits per byte.
 */
package com.eldavik.starbuckscardpro.data;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
	public static String encrypt(String password, String plainText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Convert passwords and text to byte arrays.
		byte[] pBytes = password.getBytes();
		// String.getBytes uses the platform default charset, so the password and text must map to
		// the same bytes wherever decrypt later runs.
		byte[] encKey = AesCipher.deriveKey(pBytes);
		
		byte[] tBytes = plainText.getBytes();
		
		// Encrypt plain text data using the application generated encryption key.
		SecretKey secret = new SecretKeySpec(encKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		byte[] encData = cipher.doFinal(tBytes);
		// Return a hex string representation of the encrypted binary data.
		return AesCipher.toHex(encData);
	}
	
	private static byte[] deriveKey(byte[] key) throws NoSuchAlgorithmException
	{
		// A 128-bit AES key from the password's SHA-256 digest: the same key on every run, which a
		// seeded SHA1PRNG does not give on current platforms.
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
	}
	
	public static String decrypt(String password, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String decrypt;
		
		// Convert password to byte array.
		byte[] pBytes = password.getBytes();
		byte[] encKey = AesCipher.deriveKey(pBytes);
		// Convert encrypted data to byte array.
		int len = encrypted.length() / 2;
		byte[] encData = new byte[len];
		// Each pair of characters is one byte: "FF" parses to 255 and byteValue wraps it to -1,
		// undoing toHex; a trailing odd character is dropped by the integer division above, and a
		// non-hex pair throws NumberFormatException.
		for (int i = 0; i < len; ++i)
			encData[i] = Integer.valueOf(encrypted.substring(i * 2, i * 2 + 2), 16).byteValue();
		// Decrypt encrypted data using the application generated encryption key.
		SecretKey secret = new SecretKeySpec(encKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secret);
		byte[] decData = cipher.doFinal(encData);
		// Convert decrypted data to a string representation.
		decrypt = new String(decData);
		return decrypt;
	}
	
	private static String toHex(byte[] bytes)
	{
		if (bytes != null)
		{
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			final String hex = "0123456789ABCDEF"; 
			for (byte b : bytes)
				sb.append(hex.charAt((b >> 4) & 0x0F)).append(hex.charAt(b & 0x0F));
			return sb.toString();
		}
		return "";
	}
}
