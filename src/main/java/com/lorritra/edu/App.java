/*
 * Keeps the one application object in a static field and serves it, on demand, to the rest of the
 * app. It creates the Volley request queue and the Picasso instance the first time each is asked
 * for. It also passes through the stored preferences, the cached Open Sans typeface and a locale
 * switch for the app's resources. Every static accessor reads the field set in onCreate, so each
 * one needs the application to have been created first.
 */
package com.lorritra.edu;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.Utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * The application: holds the request queue, Picasso, the stored preferences and the Open Sans font.
 */
public class App extends Application {

    private static App instance;
    private RequestQueue requestQueue;
    private Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, instance is null, and every static accessor below would fail or return
        // null.
        instance = this;
    }

    public static App instance() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static Preferences preference() {
        return Preferences.getInstance(instance);
    }

    public static Preferences getPreferences() {
        return preference();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built with the application context so that it does not hold on to any
            // single screen.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes "App", so every queued request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? "App" : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, null);
    }

    public static Picasso getPicasso() {
        // The Picasso instance is built lazily on the stored application object and reused for all
        // later calls.
        if (instance.picasso == null) {
            instance.picasso = new Picasso.Builder(instance).build();
        }
        return instance.picasso;
    }

    public static Typeface getOpenSansRegular() {
        return FontManager.getTypeface(instance, "OpenSans-Regular.ttf");
    }

    /** Applies the locale to the application's resources; screens created after this use it. */
    public static void restartInLocale(Locale locale) {
        Locale.setDefault(locale);
        // The current configuration is copied and then changed, so only the locale differs from
        // what the resources already use.
        Configuration config = new Configuration(instance.getResources().getConfiguration());
        config.setLocale(locale);
        instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics());
    }
}
