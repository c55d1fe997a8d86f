/*
 * Sends a "SOCIAL_CHECK" POST through Common_API from the constructor, using a social account's
 * id, type, names, email and user name. The loader listener builds a dimmed, non-cancelable
 * progress dialog when transmission starts and dismisses it when it stops. If the device is
 * offline, a message appears on the FlipView instead of the dialog. When the response status is
 * "true", the user fields from "result" are saved to shared preferences, the access token is
 * stored, and HomeActivity replaces the current task. A server error with status "false" shows
 * each error message as a toast.
 */
package com.lorritra.edu.Webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;

/**
 * Each instance starts its request in the constructor, so creating one is the call. The anonymous
 * listener and callback share the context, prefs and progress_dialog fields.
 */
public class SocialCheck {

    /**
     * Refreshed from NetworkReceiver.isOnline() each time transmission starts. It is a Boolean
     * object, so it is compared with equals(false).
     */
    Boolean isInternetPresent = false;
    Activity act;
    private Context context;

    String fb_user_name;
    String user_name;
    InputStream in;
    InputStream is;
    String webservice_reply, user_id, f_name;
    String google_firstname,google_lastname,google_id,google_email;
    /**
     * Static, so all instances share one reference. Each constructor reassigns it before APICall,
     * and onResponse writes through it.
     */
    static SharedPreferences prefs;
    AlertDialog.Builder internet_alert_dialog;
    ArrayList<NameValuePair> nameValuePairs;
    String fb_first_name;
    String fb_last_name;
    /**
     * Created in onStartTransmission and dismissed in onStopTransmission, so the stop callback
     * depends on start having run first on the same instance.
     */
    Dialog progress_dialog;
    String fb_id;
    String fb_email;
    Long twitter_id;
    String twitter_user_name, type;
    FlipView flip;

    /**
     * ctx is cast to Activity, so a non-Activity context throws ClassCastException here. from is
     * kept as type and sent as the social type. The google_* values become the request's social
     * id, email and names.
     */
    public SocialCheck(Context ctx, String google_id, String google_email, String google_firstname,
                       String google_lastname, String from, String user_name,FlipView flip) {

        this.act = (Activity) ctx;
        this.context = ctx;
        this.google_email = google_email;
        this.google_id = google_id;
        this.google_firstname = google_firstname;
        this.google_lastname = google_lastname;
        this.user_name = user_name;
        this.type = from;
        this.flip = flip;
        // Assigned before APICall because the response handler writes through prefs.
        prefs = App.preference().getPreferences();
        APICall(google_id, google_email, google_firstname, google_lastname);
    }

    public void APICall(String social_id, String email_id, String firstname, String lastname) {

        // Common_API takes its values by position: service name, social id, type, first name, last
        // name, email, user name, then an empty string.
        Common_API api = new Common_API("SOCIAL_CHECK", social_id, type, firstname, lastname, email_id, user_name, "");
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                progress_dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progress_dialog.setContentView(R.layout.social_loader_layout);
                MaterialProgressBar loading_progress = (MaterialProgressBar) progress_dialog.findViewById(R.id.loading_progress);
                // From API 21 the indeterminate tint is set with a ColorStateList. Older versions
                // tint the drawable with an SRC_IN color filter, which is guarded because the
                // drawable can be null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                } else if (loading_progress.getIndeterminateDrawable() != null) {
                    loading_progress.getIndeterminateDrawable()
                            .setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                }
                loading_progress.setVisibility(View.VISIBLE);
                // The dialog fills the screen and dims what is behind it by 70%. It is not
                // cancelable, so the user cannot dismiss it while the request runs.
                progress_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progress_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                progress_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progress_dialog.setCancelable(false);


                // When offline, the dialog is built but never shown, and onStopTransmission still
                // calls dismiss on it.
                isInternetPresent = NetworkReceiver.isOnline();
                if (isInternetPresent.equals(false)) {
                    Util.showMessage(flip, context.getResources().getString(R.string.err_no_internet));

                } else {
                    progress_dialog.show();
                }
            }

            @Override
            public void onStopTransmission() {
                progress_dialog.dismiss();
            }
        });

        api.execute(context, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status, including "false" inside a successful response, leaves the
                    // user on this screen with no message.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        final String RESULT = jsonObject.getString("result");
                        // "result" is read as a string and parsed again as one object. A missing
                        // key throws JSONException before anything is saved.
                        JSONObject obj = new JSONObject(RESULT);
                        String user_id = obj.getString("id");
                        String email = obj.getString("email");
                        String userName = obj.getString("username");
                        String user_image = obj.getString("user_image");
                        String access_token=obj.getString("access_token");

                        // Four profile fields go into the shared preferences. The access token
                        // goes through App.preference() separately. commit writes synchronously
                        // before the screen change.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("user_id", user_id);
                        edit.putString("email", email);
                        edit.putString("userName", userName);
                        edit.putString("IMAGE_URL", user_image);
                        App.preference().setAccessToken(access_token);
                        edit.commit();

                        Intent i = new Intent(context, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task,
                        // removing the current screens from the back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        ((Activity) context).finish();
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing field is only logged, and the user sees nothing.
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                // Only a ServerError that carries a response body is handled. Timeouts,
                // no-connection and other Volley errors produce no feedback here.
                if (error instanceof ServerError && response != null) {
                    try {
                        // The body is decoded with the charset named in the response headers,
                        // falling back to UTF-8.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                        JSONObject jsonObject = new JSONObject(res);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("false")) {
                            // "errors" is an array of arrays, and the first string of each inner
                            // array becomes one toast. For example, [["Email taken"],["Bad id"]]
                            // gives two toasts in that order.
                            JSONArray array = new JSONArray(jsonObject.getString("errors"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray another_arr = array.getJSONArray(i);
                                String err = another_arr.getString(0);
                                Toast.makeText(context, err, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }


                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        // returned data is not JSONObject?
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
