/*
 * Splits Encryptor's Base64 output into a 16-byte IV and the cipher text behind it. The AES key is
 * derived by Encryptor.secretKey, so both sides hash the key string the same way.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reverses Encryptor. Answers null when the text does not decrypt under the key.
 */
public class Decryptor {
    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, Encryptor.secretKey(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure becomes null, including bad Base64, input shorter than 16 bytes and bad
            // padding.
            return null;
        }
    }
}
