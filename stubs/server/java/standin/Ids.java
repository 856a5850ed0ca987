// Stand-in for the app's backend: the id cipher, the server's own copy of the app's EncryptUtil
// (AES/ECB/PKCS5 under the app's key, then standard Base64).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Ids {
	private static final SecretKeySpec KEY = new SecretKeySpec("ecwork.evvabex.k".getBytes(StandardCharsets.UTF_8), "AES");

	/** The plain id, or null when the text does not decrypt. */
	static String dec(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
