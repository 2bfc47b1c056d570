// Stand-in for the app's crypto helper: it decodes nothing, because the encrypted page script
// (masterSelection.jsf) stays hidden. decrypt always throws; the reader's catch tolerates that.
package com.talmetia.vachnamrut;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptLib {

	public CryptLib() {
	}

	public String decrypt(String cipherText, String key, String iv) throws Exception {
		throw new UnsupportedOperationException("CryptLib stand-in: nothing is decrypted");
	}

	/**
	 * The first length hex characters of the SHA-256 digest of text.
	 */
	public static String SHA256(String text, int length) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.substring(0, Math.min(length, hex.length()));
	}
}
