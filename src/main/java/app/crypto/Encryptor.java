/*
 * encrypt draws a fresh random IV on every call, so the same text and key give different output
 * each time. secretKey is package-visible so that Decryptor derives the identical AES key.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of text under a key string: the key is the first 16 bytes of the string's
 * SHA-256, a random IV leads the cipher text, and the whole is Base64 text.
 */
public class Encryptor {
    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the cipher text. A 5-byte text pads to one 16-byte
        // block, which gives 32 bytes before Base64.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static SecretKeySpec secretKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 hash bytes are kept, so the cipher runs as AES-128.
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
