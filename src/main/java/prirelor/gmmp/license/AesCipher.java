/*
 * Encrypts strings with AES into single-line Base64 text, decrypts them back, and creates fresh
 * 256-bit AES keys. A round trip succeeds only when encrypt and decrypt get the same key.
 */
package prirelor.gmmp.license;

import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.codec.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AesCipher
{ 
	public static String encrypt(SecretKey key, String text)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Plain "AES" uses the provider's default mode and padding, so both methods must ask for
		// the same string to stay compatible.
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.ENCRYPT_MODE, key);

		// This uses the platform default charset, as does new String in decrypt, so text
		// round-trips only when both sides share that charset.
		byte[] textBytes = text.getBytes();
		textBytes = aesCipher.doFinal(textBytes);

		String encodedText = Base64.encode(textBytes);

		// Line breaks the encoder may insert are removed so each result fits on one line of the
		// trial file.
		encodedText = encodedText.replace("\r\n", "");

		return encodedText;
	}

	public static String decrypt(SecretKey key, String encText)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		if (encText == null)
            throw new NullPointerException("Decryption failed. Encrypted text is null.");

		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, key);

		byte[] encTextBytes;

		try {
            encTextBytes = aesCipher.doFinal(Base64.decode(encText));

			String clearText = new String(encTextBytes);

			return clearText;
		}
		catch (Exception e) {
			// The failure is logged together with the input and then rethrown, so callers still
			// get the original exception, such as BadPaddingException for a wrong key.
			Logger.error("AESEncryption", "Error decrypting: " + encText);

			throw e;
		}
	}

	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		SecureRandom random = new SecureRandom();

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, random);
		return keyGenerator.generateKey();
	}
}
