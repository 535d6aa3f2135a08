/*
 * Gives the time in whole Unix seconds and seals bytes with AES-GCM, using the 32-byte SHA-256
 * digest of the caller's key as the AES key, so a key of any length works. encrypt and decrypt
 * share one cipher setup, so a blob opens only with the key bytes it was sealed with. It also
 * builds sorted, URL-encoded query strings and hex digests.
 */
package games.my.mrgs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's time source (Unix seconds) and its at-rest encryption of stored data (AES-GCM, key from SHA-256 of the given key).
 */
public final class Clock {
    /**
     * Each encrypt call draws a fresh random 12-byte nonce and puts it in front of its output.
     */
    private static final int IV_LENGTH = 12;

    private Clock() {
    }

    public static long now() {
        // Integer division drops the milliseconds, so 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000L;
    }

    /** IV followed by the ciphertext. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            byte[] sealed = cipher.doFinal(data);
            // copyOf pads with zeros to the full length, so the IV fills the first 12 bytes and
            // the sealed bytes, tag included, follow. Five data bytes give 12 + 5 + 16 = 33 bytes.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Couldn't encrypt data", e);
        }
    }

    /** Null when the data is too short, was changed or was sealed with another key. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        // Twelve bytes or fewer can't hold an IV and ciphertext. Longer blobs that are still
        // shorter than the 16-byte tag fail in doFinal instead.
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            MRGSLog.error("Clock#decrypt failed, cause: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, so any changed byte fails authentication in doFinal.
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** The params as a URL query, "k=v" pairs joined by '&' in key order, each part URL-encoded. */
    public static String buildQuery(java.util.Map<?, ?> params, String prefix) {
        StringBuilder query = new StringBuilder();
        // The TreeMap sorts keys by their string form, so keys 10 and 9 come out as "10" then "9".
        // Each entry's value is the original key used to read params. Keys with equal string forms
        // keep only one entry.
        for (java.util.Map.Entry<String, Object> entry : new java.util.TreeMap<>(stringKeys(params)).entrySet()) {
            if (query.length() > 0) query.append('&');
            String key = entry.getKey();
            Object value = params.get(entry.getValue());
            // With prefix "p", key "a" and value 1, the pair is p%5Ba%5D=1. A null value gives an
            // empty right side, as in "a=".
            query.append(android.net.Uri.encode(prefix == null ? String.valueOf(key) : prefix + "[" + key + "]"))
                    .append('=').append(android.net.Uri.encode(value == null ? "" : String.valueOf(value)));
        }
        return query.toString();
    }

    /** The SHA-256 of the text, as lowercase hex. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each byte gives two digits and the result is 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.Map<String, Object> stringKeys(java.util.Map<?, ?> params) {
        java.util.Map<String, Object> keys = new java.util.HashMap<>();
        for (Object key : params.keySet()) keys.put(String.valueOf(key), key);
        return keys;
    }
}
