package hk.com.evvabex.ecwork.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reversible cipher of the ids sent to the server and of the stored user info:
 * AES (ECB, PKCS5 padding) under the app's key, then standard Base64 (so a result may hold
 * '/', '+' and '='). The server decrypts the ids with the same key. Null in gives null out,
 * and so does text that does not decrypt.
 */
public class EncryptUtil {

    private static final byte[] KEY = "ecwork.evvabex.k".getBytes(StandardCharsets.UTF_8);
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
