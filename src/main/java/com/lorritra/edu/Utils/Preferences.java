/*
 * Wraps one SharedPreferences file that holds the session and the language setting, and gives
 * typed getters and setters for it. A single shared instance is kept and built on the application
 * context. It is rebuilt only when a different application context is passed in. Writes are
 * committed at once, so a value set here can be read back on the next line.
 */
package com.lorritra.edu.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The stored session and settings: user id, access token and the app's language.
 */
public class Preferences {

    private static Preferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("lorritra_edu", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        // The application context is preferred so that the shared instance does not keep an
        // activity alive. The given context is used only when it has no application context.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The instance is rebuilt when the context differs, so the preferences always match the
        // context in use.
        if (instance == null || instance.context != application) {
            instance = new Preferences(application);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getAccessToken() {
        // An absent token reads as the empty string. isLoggedIn treats that, like any empty token,
        // as logged out.
        return preferences.getString("access_token", "");
    }

    public void setAccessToken(String token) {
        // commit writes to storage before returning.
        preferences.edit().putString("access_token", token).commit();
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public AppLang getAppLang() {
        // English is the stored default. Any stored code that AppLang does not know also maps to
        // English in fromValue.
        return AppLang.fromValue(preferences.getString("app_lang", AppLang.english.getValue()));
    }

    public void setAppLang(AppLang lang) {
        preferences.edit().putString("app_lang", lang.getValue()).commit();
    }
}
