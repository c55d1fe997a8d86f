/*
 * Shows a splash screen and, when the device is online, loads the currency and theme colours into
 * Constants before opening the next screen. If there is no connection, a toast is shown and
 * nothing else happens, so the splash stays open. When online, APICallCurrencyType sends the
 * request, and its onResponse fills Constants either from the JSON or with fixed defaults. It then
 * chooses StartupActivity or HomeActivity from the stored first-time value and user_id, records
 * the first-time value, and finishes. onError passes null to onResponse, so failures take the
 * default path.
 */
package com.lorritra.edu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher_Screen extends Activity {
    RelativeLayout root_lay;
    SharedPreferences prefs;
    MaterialProgressBar loading_progress;
    String is_first_time;
    Intent main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_screen);

        isInternetPresent = NetworkReceiver.isOnline();
        // get the below layout resource
        root_lay = (RelativeLayout) findViewById(R.id.root_lay);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        // set the progress bar color according to sdk version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tint list needs API 21; older versions put a colour filter on the indeterminate
            // drawable instead, if there is one.
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#158d8e")));
        } else if (loading_progress.getIndeterminateDrawable() != null)
            loading_progress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#158d8e"), PorterDuff.Mode.SRC_IN);
        //get the shared preferences
        prefs = App.preference().getPreferences();
        if (!NetworkReceiver.isOnline()) {
            Toast.makeText(this, getResources().getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
        } else {
            APICallCurrencyType();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    Boolean isInternetPresent = false;

    // Fetch the currency and theme colors, then open the next screen
    public void APICallCurrencyType() {


        final Common_API api = new Common_API("CURRENCY");
        // Both loader callbacks are empty, so the request shows no progress of its own beyond the
        // spinner already on screen.
        api.setOnLoaderListener(new OnLoaderListener() {

            @Override
            public void onStartTransmission() {

            }

            @Override
            public void onStopTransmission() {


            }
        });

        api.execute(Launcher_Screen.this, App.instance().getRequestQueue(), new OnApiCallback() {

            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status field is read as a string and compared without case, so both
                        // "true" and "TRUE" count as success.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            String currency_code = jsonObject.getString("currency_code");
                            String color_code = jsonObject.getString("color_code");
                            // Colours are built as #AARRGGBB by putting an alpha byte before the
                            // server colour. For example, "#158d8e" gives the value "158d8e", a
                            // dark shade of "#99158d8e" (alpha 0x99, about 60%) and accent and
                            // light shades of "#B3158d8e" (alpha 0xB3, about 70%), the same values
                            // the default branches use.
                            String color_value = color_code.replace("#", "");
                            Constants.THEME_VALUE = Color.parseColor(color_code);
                            Constants.THEME_VALUE_DARK = Color.parseColor("#99" + color_value);
                            Constants.THEME_VALUE_ACCENT = Color.parseColor("#B3" + color_code.replace("#", ""));
                            Constants.THEME_VALUE_LIGHT = Color.parseColor("#B3" + color_code.replace("#", ""));

                            Constants.CURRENCY_VALUE = currency_code;
                            Constants.ALTERNATE_COLOR = Color.parseColor("#e6985a");
                        } else {
                            // A status that is not true falls back to USD and the default teal
                            // palette.
                            Constants.CURRENCY_VALUE = "USD";
                            Constants.THEME_VALUE = Color.parseColor("#158d8e");
                            Constants.THEME_VALUE_DARK = Color.parseColor("#99158d8e");
                            Constants.THEME_VALUE_ACCENT = Color.parseColor("#B3158d8e");
                            Constants.THEME_VALUE_LIGHT = Color.parseColor("#B3158d8e");
                            Constants.ALTERNATE_COLOR = Color.parseColor("#e6985a");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no response, the same defaults are set, but ALTERNATE_COLOR is not
                    // assigned and keeps its earlier value.
                    Constants.CURRENCY_VALUE = "USD";
                    Constants.THEME_VALUE = Color.parseColor("#158d8e");
                    Constants.THEME_VALUE_DARK = Color.parseColor("#99158d8e");
                    Constants.THEME_VALUE_ACCENT = Color.parseColor("#B3158d8e");
                    Constants.THEME_VALUE_LIGHT = Color.parseColor("#B3158d8e");
                }

                // A null stored value sends the user to StartupActivity with an empty "page"
                // extra. Otherwise, a missing user_id (read with the default "none") sends them to
                // StartupActivity with "logout", and a stored user_id opens HomeActivity.
                if (SharedPreferencesData.getBooleanFromSharedPreference(Launcher_Screen.this) == null) {
                    main = new Intent(Launcher_Screen.this, StartupActivity.class);
                    main.putExtra("page", "");
                } else if (SharedPreferencesData.getBooleanFromSharedPreference(Launcher_Screen.this) != null) {

                    if (prefs.getString("user_id", "none").equals("none")) {
                        main = new Intent(Launcher_Screen.this, StartupActivity.class);
                        main.putExtra("page", "logout");
                    } else {
                        main = new Intent(Launcher_Screen.this, HomeActivity.class);

                    }

                }

                // The value is stored only after the routing choice, so this launch was decided by
                // the value stored before it.
                is_first_time = "true";
                SharedPreferencesData.storeFirstTimeBoolean(Launcher_Screen.this, is_first_time);
                startActivity(main);
                // The transition animations must be set right after startActivity to apply to this
                // switch.
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();

            }

            // On a request error the default currency and colours are set and the next screen
            // opens, as for an empty answer.
            @Override
            public void onError(VolleyError error) {
                onResponse(null);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // apply the saved app language on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // As in the other activities, the saved language is read from newBase, because this
            // activity's context is not attached yet.
            Preferences pref = Preferences.getInstance(newBase);
            newBase = MyContextWrapper.wrap(newBase, pref.getAppLang().getValue());
        }

        super.attachBaseContext(newBase);

    }
}
