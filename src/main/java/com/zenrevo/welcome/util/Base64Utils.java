package com.zenrevo.welcome.util;

import android.util.Base64;

/**
 * Base64 for RsaUtils: encoded on one line, decoded ignoring line breaks.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
