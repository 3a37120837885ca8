package com.zenrevo.welcome.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 当前系统语言的两位代码, 如 "zh", "de", "en"
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
