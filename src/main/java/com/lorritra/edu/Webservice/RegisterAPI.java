/*
 * Sends a registration request as soon as the object is built, provided NetworkReceiver reports a
 * connection; otherwise it only shows a no-internet Snackbar on root. registerAPI posts the first
 * and last name, username, email, password and stored device id to SIGN_UP_API_URL. A "true"
 * status with a complete result object opens SigninActivity as a fresh task with the extra
 * from_page set to "register"; nothing about the new account is stored locally. A non-"true"
 * status resets the button without a message. A failed request shows the server's joined error
 * messages. The context must be an Activity, since it is cast to one.
 */
package com.lorritra.edu.Webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ScrollView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.SigninActivity;
import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAPI {
    /**
     * Holds the same object as context; the cast throws ClassCastException at once for a
     * non-Activity context.
     */
    Activity act;
    private Context context;
    String f_name,l_name,user_name,email,password;
    ActionProcessButton signup_btn;
    SharedPreferences prefs;
    ScrollView root;
    Boolean isInternetPresent = false;

    /**
     * No further call is needed, because construction starts the request; when offline the button
     * is left unchanged.
     */
    public RegisterAPI(Context context, String f_name, String l_name, String user_name, String email, String password, ActionProcessButton signup_btn, ScrollView root) {
        this.act = (Activity) context;
        this.context = context;
        this.f_name = f_name;
        this.l_name = l_name;
        this.password = password;
        this.user_name = user_name;
        this.email = email;
        this.signup_btn = signup_btn;
        this.root = root;
        this.prefs = App.preference().getPreferences();
        isInternetPresent = NetworkReceiver.isOnline();
        if(!isInternetPresent){
            Util.showMessage(root, context.getResources().getString(R.string.err_no_internet));
        }else {
            // Progress 1 puts ActionProcessButton into its loading state until a callback sets
            // 100, -1 or 0.
            signup_btn.setProgress(1);
            registerAPI();
        }
    }

    public void registerAPI() {

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 300000 ms is five minutes.
        client.setTimeout(300000);
        RequestParams params = new RequestParams();
        params.put("first_name", f_name);
        params.put("last_name", l_name);
        params.put("username",user_name);
        params.put("email",email);
        params.put("password", password);
        // Sends "" if no device id was ever stored. Unlike sign-in, no device_type is sent.
        params.put("device_id", SharedPreferencesData.getDeviceId(context));
        // The callbacks run on the looper of the thread that created the handler, which lets them
        // change the button and views directly from the main thread.
        client.post(Constants.SIGN_UP_API_URL,params ,new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                long progress = bytesWritten*100/totalSize;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset.
                String response = new String(responseBody);
                // The success state is set before the status is checked; the else branch below
                // undoes it when the status is not "true".
                signup_btn.setProgress(100);
                AppLog.d("SIGN UP response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString converts the value to text, so both a JSON true and the string
                    // "true" match.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        String result = jsonObject.getString("result");

                        // fails with JSONException if any of these fields is missing
                        JSONObject obj = new JSONObject(result);
                        obj.getString("id");
                        obj.getString("email");
                        obj.getString("username");
                        obj.getString("user_image");

                        // The user is sent to sign in instead of being logged in; from_page =
                        // "register" is passed for SigninActivity to read.
                        Intent i = new Intent(context, SigninActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops the registration screens from
                        // the back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("from_page", "register");
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(
                                R.anim.open_next, R.anim.close_main);
                        ((Activity) context).finish();
                    }else {
                        // Error state, then normal and re-enabled, so the user can resubmit. No
                        // message is shown here; server errors are displayed only in onFailure.
                        signup_btn.setProgress(-1);
                        signup_btn.setEnabled(true);
                        signup_btn.setProgress(0);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing result field is only logged, and the button
                    // stays in the success state set above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // no body when the request fails before the server answers
                String response = responseBody != null ? new String(responseBody) : "";
                // Error state, then normal and re-enabled, so the form can be sent again.
                signup_btn.setProgress(-1);
                signup_btn.setEnabled(true);
                signup_btn.setProgress(0);
                try {
                    // An empty body (no server answer) fails to parse, so only the log line below
                    // is written.
                    JSONObject  obj = new JSONObject(response);

                    if(obj.getString("status").equalsIgnoreCase("false")){
                        // Each inner array of "errors" contributes its first string, joined by
                        // newlines; e.g. [["Email taken"],["Username taken"]] gives "Email
                        // taken\nUsername taken".
                        JSONArray array = new JSONArray(obj.getString("errors"));
                        String err = "";
                        for(int i=0 ;i < array.length();i++) {
                            JSONArray another_arr=array.getJSONArray(i);
                            err += (i == 0 ? "" : "\n") + another_arr.getString(0);
                        }
                        Util.showMessage(root, err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logged after the parse attempt, whether or not it succeeded.
                AppLog.d("SIGN UP response", "onFailure" + response);
            }
        });
    }
}
