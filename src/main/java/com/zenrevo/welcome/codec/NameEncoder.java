package com.zenrevo.welcome.codec;

/**
 * Names shown in lists and sent to devices (displayName, authorization name): control characters
 * and characters outside the Basic Multilingual Plane (emoji ...) are dropped, since the devices
 * store names as plain BMP text.
 */
public class NameEncoder {

    public static String encode(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isISOControl(c) || Character.isSurrogate(c)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
