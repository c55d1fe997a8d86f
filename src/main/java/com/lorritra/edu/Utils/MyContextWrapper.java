/*
 * Builds a context whose configuration carries a chosen locale, so resources looked up through it
 * come out in that language.
 */
package com.lorritra.edu.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources resolve in the given language.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the JVM-wide default locale as well, not just the returned context.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // createConfigurationContext returns a new context with the changed configuration and
        // leaves the base context as it was.
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
