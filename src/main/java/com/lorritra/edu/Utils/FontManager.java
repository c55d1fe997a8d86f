/*
 * Caches Typeface objects by asset file name, so each font file is read from assets only once.
 */
package com.lorritra.edu.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in assets once each.
 */
public class FontManager {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String font) {
        // The first call for a file name reads the asset. Every later call with the same name
        // returns that same Typeface, whatever context is passed.
        Typeface typeface = cache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            cache.put(font, typeface);
        }
        return typeface;
    }
}
