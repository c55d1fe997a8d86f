/*
 * Sends a sign-in request as soon as the object is built, provided NetworkReceiver reports a
 * connection; otherwise it only shows a no-internet Snackbar on root. The constructor puts the
 * button into its loading state and calls loginAPI. loginAPI posts the credentials, the stored
 * device id and "android" to SIGN_IN_API_URL. When the status is "true", the success callback
 * stores the user's id, email, name and image URL in the shared preferences and opens HomeActivity
 * as a fresh task. The failure callback resets the button and shows the server's error messages
 * joined into one Snackbar. The context must be an Activity, since it is cast to one.
 */
package com.lorritra.edu.Webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.HomeActivity;
import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAPI {
    /**
     * Holds the same object as context; the cast in the constructor throws ClassCastException at
     * once if a non-Activity context is passed.
     */
    Activity act;
    private Context context;
    String email,password;
    ActionProcessButton signin_btn;
    SharedPreferences prefs;
    RelativeLayout root;
    Boolean isInternetPresent = false;

    /**
     * No further call is needed, because construction starts the request. When offline, the button
     * keeps its normal state.
     */
    public LoginAPI(Context context, String email, String password, ActionProcessButton signin_btn, RelativeLayout root) {
        this.act = (Activity) context;
        this.context = context;
        this.password = password;
        this.email = email;
        this.signin_btn = signin_btn;
        this.root = root;
        this.prefs = App.preference().getPreferences();
        isInternetPresent = NetworkReceiver.isOnline();
        if(!isInternetPresent){
            Util.showMessage(root, context.getResources().getString(R.string.err_no_internet));
        }else {
            // In ActionProcessButton, progress 1 shows the loading state; the callbacks later use
            // 100 for success, -1 for error and 0 for normal.
            signin_btn.setProgress(1);
            loginAPI();
        }
    }

    public void loginAPI() {

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 300000 ms is five minutes.
        client.setTimeout(300000);
        RequestParams params = new RequestParams();
        params.put("email",email);
        params.put("password", password);
        // Sends "" if SharedPreferencesData.setDeviceId has never been called.
        params.put("device_id", SharedPreferencesData.getDeviceId(context));
        params.put("device_type", "android");
        // AsyncHttpResponseHandler posts its callbacks to the looper of the thread that created
        // it, which lets them update the button and views directly when created on the main
        // thread.
        client.post(Constants.SIGN_IN_API_URL,params ,new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset.
                String response = new String(responseBody);
                AppLog.d("SIGN IN response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString converts the value to text, so both a JSON true and the string
                    // "true" pass. Any other status leaves the button in its loading state and
                    // shows nothing.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        signin_btn.setProgress(100);
                        // getString returns a nested object as its JSON text, which is parsed
                        // again on the next line.
                        String result = jsonObject.getString("result");

                        JSONObject obj = new JSONObject(result);
                        String user_id = obj.getString("id");
                        String email = obj.getString("email");
                        String userName = obj.getString("username");
                        String userImage = obj.getString("user_image");

                        // These four keys are saved together with a synchronous commit before
                        // HomeActivity starts, so they are in storage when it reads them.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("user_id", user_id);
                        edit.putString("email", email);
                        edit.putString("userName", userName);
                        edit.putString("IMAGE_URL", userImage);
                        edit.commit();

                        Intent i = new Intent(context, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the sign-in screens from the
                        // back stack, so Back from the home screen does not return here.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(
                                R.anim.open_next, R.anim.close_main);
                        ((Activity) context).finish();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field is only logged, and the button stays in
                    // its loading state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // no body when the request fails before the server answers
                String response = responseBody != null ? new String(responseBody) : "";
                // Shows the error state and then returns to normal, re-enabling the button so the
                // user can try again.
                signin_btn.setProgress(-1);
                signin_btn.setEnabled(true);
                signin_btn.setProgress(0);
                try {
                    // An empty body (no server answer) fails to parse here, so only the log line
                    // below is written.
                    JSONObject  obj = new JSONObject(response);

                    if(obj.getString("status").equalsIgnoreCase("false")){
                        // "errors" is read as an array of arrays. The first string of each inner
                        // array is taken and joined with newlines; e.g. [["Email is
                        // required"],["Wrong password"]] gives "Email is required\nWrong
                        // password".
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
                AppLog.d("SIGN in response", "onFailure" + response);
            }
        });
    }
}
