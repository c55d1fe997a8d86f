package com.lorritra.edu.Utils;

/**
 * The languages the app can be shown in: the locale code and the name shown to the user.
 */
public enum AppLang {
    english("en", "English"),
    chinese("zh", "中文");

    private final String value;
    private final String formatted;

    AppLang(String value, String formatted) {
        this.value = value;
        this.formatted = formatted;
    }

    public String getValue() {
        return value;
    }

    public String getFormatted() {
        return formatted;
    }

    public static AppLang fromValue(String value) {
        for (AppLang lang : values()) {
            if (lang.value.equals(value)) return lang;
        }
        return english;
    }
}
