/*
 * Converts between bytes and Base64 text with Apache Commons Codec; encoding gives a single line
 * with no line breaks.
 */
package com.melvotor.jiuzhou.util.crypto;

public class Base64Util {
    public static byte[] base64Decode(String input) throws Exception {
        byte[] bytes = input.getBytes();

        return org.apache.commons.codec.binary.Base64.decodeBase64(bytes);
    }

    public static String base64Encode(byte[] bytes) throws Exception {
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(bytes));
    }
}
