/*
 * Reads and writes a few string values in the app-wide SharedPreferences returned by
 * App.preference().getPreferences(): a first-launch flag, notes, membership status and plan id,
 * and a device id. Every setter saves with commit(), so the value is written to storage before the
 * method returns. The getters return "" for a missing key, except the first-launch getter, which
 * returns null. The Context parameters are never used, because all access goes through that one
 * shared preferences object.
 */
package com.lorritra.edu.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorritra.edu.App;

public class SharedPreferencesData {

    /**
     * Returns the stored "isFirstLaunch" string, or null if it was never written, so callers must
     * check for null before comparing it.
     */
    public static String getBooleanFromSharedPreference(Context context) {
        SharedPreferences settings = App.preference().getPreferences();
        return settings.getString("isFirstLaunch",null);
    }

    /**
     * The flag is kept as a String rather than a boolean, so readers must compare it against
     * whatever text the caller stored here.
     */
    public static void storeFirstTimeBoolean(Context context, String is_first_time) {
        SharedPreferences settings = App.preference().getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isFirstLaunch",is_first_time);
        editor.commit();
    }


    public static void setNotes(Context activity,String notes) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notes", notes);
        editor.commit();
    }

    public static String getNotes(Context activity) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        return sharedPreferences.getString("notes", "");
    }

    /**
     * Membership status and plan id sit under separate keys and are written independently, so
     * updating one leaves the other as it was.
     */
    public static void setisMembershipPurchased(Context activity,String status) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isMembershipPurchased", status);
        editor.commit();
    }

    public static String getisMembershipPurchased(Context activity) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        return sharedPreferences.getString("isMembershipPurchased", "");
    }

    public static void setisMembershipPurchasedId(Context activity,String plan_id) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isMembershipPurchasedId", plan_id);
        editor.commit();
    }

    /**
     * Returns "" when no plan id has been stored.
     */
    public static String getisMembershipPurchasedId(Context activity) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        return sharedPreferences.getString("isMembershipPurchasedId", "");
    }

    public static void setDeviceId(Context activity,String device_id) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("device_id", device_id);
        editor.commit();
    }
    /**
     * Returns "" until setDeviceId has run; the sign-in and registration requests post this value
     * as device_id, so they send an empty string in that case.
     */
    public static String getDeviceId(Context activity) {
        SharedPreferences sharedPreferences = App.preference().getPreferences();
        return sharedPreferences.getString("device_id", "");
    }

}
