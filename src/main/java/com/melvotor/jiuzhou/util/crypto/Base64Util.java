package com.melvotor.jiuzhou.util.crypto;

public class Base64Util {
    public static byte[] base64Decode(String input) throws Exception {
        byte[] bytes = input.getBytes();

        return d.a.a.a_2.c(bytes);
    }

    public static String base64Encode(byte[] bytes) throws Exception {
        return new String(d.a.a.a_2.e(bytes));
    }
}
