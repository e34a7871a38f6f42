/*
 * AES in CBC mode with PKCS5 padding, converting between UTF-8 text and Base64 strings; both
 * directions use the same IV, so text encrypted here decrypts here with the same key.
 */
package com.melvotor.jiuzhou.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String decrypt(String secretKey, String encrypted) throws Exception {
        byte[] content2 = Base64Util.base64Decode(encrypted);

        byte[] enCodeFormat = secretKey.getBytes();
        // The key's bytes, in the platform default charset, must number 16, 24 or 32, or init
        // throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");

        byte[] iv = "16-Bytes--String".getBytes();
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        byte[] result = cipher.doFinal(content2);
        // A wrong key or damaged input makes doFinal throw, and the exception reaches the caller.
        return new String(result, "UTF-8");
    }

    public static String encrypt(String secretKey, String content) {

        try {
            byte[] input = content.getBytes("UTF-8");

            byte[] enCodeFormat = secretKey.getBytes();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");

            byte[] iv = "16-Bytes--String".getBytes();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] result = cipher.doFinal(input);

            return Base64Util.base64Encode(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
