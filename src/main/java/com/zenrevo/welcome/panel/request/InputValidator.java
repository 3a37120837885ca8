package com.zenrevo.welcome.panel.request;

import java.util.regex.Pattern;

/**
 * Checks of the names and passwords typed for a Wi-Fi panel. The characters refused are those
 * the app's input filter (LengthLimitFilter) refuses, plus the backslash.
 */
public class InputValidator {

    private static final Pattern ILLEGAL_CHARS = Pattern.compile("[/#?!~^*;:”|%$(){}=#<>,+‘&¥€£•\"'\\\\]");

    public static boolean containsIllegalChars(String input) {
        return input != null && ILLEGAL_CHARS.matcher(input).find();
    }

    /**
     * Empty, blank or holding a refused character.
     */
    public static boolean isInvalid(String input) {
        return input == null || input.trim().isEmpty() || containsIllegalChars(input);
    }
}
