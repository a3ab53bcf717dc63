/*
 * Turns strings into Base64 text encrypted with DES under a fixed static key, and back again.
 * encrypt takes the string's bytes, passes them through encryptBytes, and Base64-encodes the
 * result. decrypt Base64-decodes its input, runs decryptBytes, and builds a string from the bytes.
 * Both log any exception and return null instead of throwing.
 */
package net.brasalia.crypto;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    /**
     * The key is turned into bytes with the platform default charset each time it is used.
     */
    private static String key = "CHANGEME";
    private static String algorithm = "DES";

    public static String encrypt(String content) {
        // flag records success, so on failure null is returned rather than an encoding of an empty
        // array.
        boolean flag = false;

        byte[] encryptedBytes;
        try {
            // A null content throws NullPointerException here, which the catch below logs before
            // encrypt returns null.
            encryptedBytes = encryptBytes(content.getBytes(), key.getBytes(), algorithm);
            flag = true;
        } catch (Exception e) {
            Log.d("Encrypt", e.toString());
            encryptedBytes = new byte[0];
        }

        // 编码
        if(flag)
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        else
            return null;
    }

    public static byte[] encryptBytes(byte[] content, byte[] key, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        // The transformation names no mode or padding, so the provider's defaults apply.
        // decryptBytes stays compatible only because it is given the same algorithm string.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(content);
    }

    public static String decrypt(String content) {
        boolean flag = false;
        byte[] decryptedBytes = new byte[0];

        try {
            // 先解码
            byte[] decoded = Base64.decode(content, Base64.DEFAULT);

            // Malformed Base64, a wrong key or corrupted data all throw here, and the catch below
            // turns them into a null result.
            decryptedBytes = decryptBytes(decoded, key.getBytes(), algorithm);
            flag = true;
        } catch (Exception e) {
            Log.d("Encrypt", e.toString());
        }

        String ret = null;
        // The plaintext is decoded with the default charset, matching the getBytes() call in
        // encrypt.
        if(flag)
            ret = new String(decryptedBytes);
        return ret;
    }

    public static byte[] decryptBytes(byte[] content, byte[] key, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(content);
    }
}
