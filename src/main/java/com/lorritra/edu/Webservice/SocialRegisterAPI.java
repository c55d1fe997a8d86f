/*
 * Registers a user from social-login details with a "SOCIAL_REGISTER" POST through Common_API,
 * starting from either constructor. The posted social id comes from the String social_id for
 * "facebook" and "google +", and from the Long twitter_id for "twitter". A "Registering..."
 * progress dialog shows while the request runs, or a no-internet message appears on the ScrollView
 * when offline. On a "true" status the user fields and access token are saved and HomeActivity
 * replaces the task. On a server error the register button is re-enabled and all error messages
 * are shown together, one per line.
 */
package com.lorritra.edu.Webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ScrollView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.dd.processbutton.iml.ActionProcessButton;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor fires the request, and the listener and callback share dialog, prefs, signup_btn
 * and root.
 */
public class SocialRegisterAPI {
	
	Boolean isInternetPresent = false;
    Activity act;
    private Context context;
    
    InputStream in;
	InputStream is;
	String webservice_reply, user_id, f_name,password;
	/**
	 * Static and shared across instances. Each constructor reassigns it before APICall.
	 */
	static SharedPreferences prefs;
	AlertDialog.Builder internet_alert_dialog;
	ArrayList<NameValuePair> nameValuePairs;
	String l_name;
	String u_name;
    String email;
    Long twitter_id;
    String social_id;
    String type;
    ProgressDialog dialog;
    ActionProcessButton signup_btn;
    ScrollView root;
    
    /**
     * Twitter form: the id arrives as a Long and social_id stays null. ctx must be an Activity or
     * the cast throws.
     */
    public SocialRegisterAPI(Context ctx, String fname, String lname, String username, String email, String password,ActionProcessButton btn_register, Long twitter_id, String types,ScrollView root){
    this.act =(Activity) ctx;
    this.context = ctx;
  	this.email = email;
  	this.twitter_id = twitter_id;
  	this.f_name = fname;
  	this.l_name = lname;
  	this.u_name = username;
  	this.password = password;
  	this.signup_btn = btn_register;
  	this.type = types;
  	this.root = root;
    	prefs=App.preference().getPreferences();
    	APICall();
    }
    
    /**
     * Form for Facebook or Google: the id arrives as a String and twitter_id stays null.
     */
    public SocialRegisterAPI(Context ctx, String fname, String lname, String username, String email, String password,ActionProcessButton btn_register, String social_id, String types,ScrollView root){
        this.act =(Activity) ctx;
        this.context = ctx;
  	this.email = email;
  	this.social_id = social_id;
  	this.f_name = fname;
  	this.l_name = lname;
  	this.u_name = username;
  	this.password = password;
  	this.signup_btn = btn_register;
  	this.type = types;
        this.root = root;
        prefs = App.preference().getPreferences();
        APICall();
    }

     public void APICall() {
         Common_API api = null;
         // Spaces are sent encoded as %20
         String fname = f_name.replace(" ", "%20");
         // Names must be non-null, since replace is called on them. For example, "Ann Marie"
         // becomes "Ann%20Marie".
         String lname = l_name.replace(" ", "%20");
         // type is compared ignoring case. For "google +", the space is also encoded, giving
         // "google%20+".
         if (type.equalsIgnoreCase("facebook") || type.equalsIgnoreCase("google +")) {
             String  uname = u_name.replace(" ", "%20");
             String social_type =  type.replace(" ", "%20");

             api = new Common_API("SOCIAL_REGISTER", email, fname, lname, uname, password, social_id, social_type, SharedPreferencesData.getDeviceId(context));
         } else if (type.equalsIgnoreCase("twitter")) {
             String uname = u_name.replace(" ", "%20");

             // In this branch type is sent without encoding, and twitter_id + "" gives the id's
             // decimal text, or "null" when it is null.
             api = new Common_API("SOCIAL_REGISTER", email, fname,lname,uname, password, twitter_id+"", type, SharedPreferencesData.getDeviceId(context));
         }
         api.setRequestMethod(Request.Method.POST);
         api.setOnLoaderListener(new OnLoaderListener() {
             @Override
             public void onStartTransmission() {
                 // Built fresh on each start and not cancelable, so it stays until
                 // onStopTransmission dismisses it.
                 dialog = new ProgressDialog(act);
                 dialog.setCancelable(false);
                 dialog.setMessage("Registering...");
                 isInternetPresent = NetworkReceiver.isOnline();
                 // When offline, the message goes to root and the dialog is not shown, though it
                 // is still dismissed on stop.
                 if (isInternetPresent.equals(false)) {
                     Util.showMessage(root, context.getResources().getString(R.string.err_no_internet));
                 }
                 else{
                     dialog.show();
                 }
             }

             @Override
             public void onStopTransmission() {
                 dialog.dismiss();
             }
         });

         api.execute(context, App.instance().getRequestQueue(), new OnApiCallback() {
             @Override
             public void onResponse(String response) {
                 try {
                     JSONObject jsonObject = new JSONObject(response);
                     // Any other status keeps the user here with no message, and signup_btn is not
                     // re-enabled on this path.
                     if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                         String res = jsonObject.getString("result");
                         // "result" is a string parsed again as a single object. Any missing key
                         // throws before anything is saved.
                         JSONObject obj = new JSONObject(res);
                         String user_id = obj.getString("id");
                         String email = obj.getString("email");
                         String userName = obj.getString("username");
                         String userImage = obj.getString("user_image");
                         String accessToken = obj.getString("access_token");


                         SharedPreferences.Editor edit = prefs.edit();
                         edit.putString("user_id", user_id);
                         edit.putString("email", email);
                         edit.putString("userName", userName);
                         edit.putString("IMAGE_URL", userImage);
                         // apply writes to disk in the background, but the new values are visible
                         // at once to readers of the same preferences.
                         edit.apply();

                         App.preference().setAccessToken(accessToken);

                         Intent i = new Intent(context, HomeActivity.class);
                         // Clears the current task so HomeActivity becomes its root.
                         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                         context.startActivity(i);
                         ((Activity) context).overridePendingTransition(R.anim.open_next, R.anim.close_main);
                         ((Activity) context).finish();
                     }

                 } catch (JSONException e) {
                     // Parse failures are only logged.
                     e.printStackTrace();

                 }

             }

             @Override
             public void onError(VolleyError error) {

                 NetworkResponse response = error.networkResponse;
                 // Only a ServerError that carries a body is handled. Other failures leave the
                 // button state unchanged.
                 if (error instanceof ServerError && response != null) {
                     try {
                         String res = new String(response.data,
                                 HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                         JSONObject jsonObject = new JSONObject(res);
                         // Re-enabled only once the body parses as JSON. A non-JSON body leaves
                         // the button in its current state.
                         signup_btn.setEnabled(true);
                         JSONArray array = new JSONArray(jsonObject.getString("errors"));
                         String err = "";
                         for (int i = 0; i < array.length(); i++) {
                             JSONArray another_arr = array.getJSONArray(i);
                             // Messages are joined with newlines. For example, [["a"],["b"]] gives
                             // "a\nb", and an empty array gives an empty message.
                             err += (i == 0 ? "" : "\n") + another_arr.getString(0);
                         }
                         Util.showMessage(root, err);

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
