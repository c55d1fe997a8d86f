/*
 * Signs a user in with email and password. The button handler checks that both fields are filled
 * and sends a LOGIN request through Common_API. On a true status it stores the id, email, username
 * and image URL in shared preferences and the access token through App.preference(), then opens
 * HomeActivity as a new task. Server refusals, whether in a normal response or a ServerError body,
 * are read as an errors array and shown one message at a time. The from_page extra sets the exits:
 * for "register", a success snackbar shows and back leads to a fresh StartupActivity task with
 * page "logout"; otherwise back simply closes.
 */
package com.lorritra.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends AppCompatActivity {

	/**
	 * Hold the last submitted email and password, copied from the fields when sign-in is tapped.
	 */
	String password, email_address;
	EditText email, pwd;
	ActionProcessButton signin_btn;
	TextView forgot_pwd;
	Typeface openSans;
	RelativeLayout root;
	SharedPreferences prefs;
	/**
	 * Built once with indefinite length, so it stays visible until the sign-in tap dismisses it.
	 */
	Snackbar snackbar;
	ImageView back_btn;
	TextView dummy,heading,privacyTxt2, privacyTxt4 ;
	RelativeLayout action_bar_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");


		prefs = App.preference().getPreferences();
		signin_btn = (ActionProcessButton) findViewById(R.id.signin_btn);
		email = (EditText) findViewById(R.id.signin_email);
		pwd = (EditText) findViewById(R.id.signin_pwd);
		heading = (TextView) findViewById(R.id.heading1);
		forgot_pwd = (TextView) findViewById(R.id.forgot_pwd);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		root = (RelativeLayout) findViewById(R.id.root_layout);
		dummy = (TextView) findViewById(R.id.dummy);

		action_bar_layout = (RelativeLayout) findViewById(R.id.upper_layout);
		action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

		privacyTxt2 = (TextView) findViewById(R.id.privacyTxt2);
		privacyTxt4 = (TextView) findViewById(R.id.privacyTxt4);
		privacyTxt2.setPaintFlags(privacyTxt2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyTxt4.setPaintFlags(privacyTxt4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Constants.THEME_VALUE_DARK);
		}
		email.setTypeface(openSans);
		pwd.setTypeface(openSans);
		heading.setTypeface(openSans);
		forgot_pwd.setTypeface(openSans);
		signin_btn.setTypeface(openSans);
		dummy.setTypeface(openSans);

		// from_page must be present, because getString returns null for a missing extra and
		// equalsIgnoreCase on null throws. When coming from registration, the task is cleared and
		// StartupActivity starts, so back cannot return to the registration screens.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(getIntent().getExtras().getString("from_page").equalsIgnoreCase("register")){
					Intent in = new Intent(SigninActivity.this,StartupActivity.class);
					in.putExtra("page","logout");
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
							Intent.FLAG_ACTIVITY_NEW_TASK );
					startActivity(in);
					overridePendingTransition( R.anim.enter, R.anim.exit );
					finish();
				}else{
					finish();
					overridePendingTransition( R.anim.enter, R.anim.exit );
				}

			}
		});

		// The success message gets the theme colour with white text, and it is shown only when the
		// screen was opened after registration.
		snackbar = Snackbar.make(root, getResources().getString(R.string.msg_register_success), Snackbar.LENGTH_INDEFINITE);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(Constants.THEME_VALUE);
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		if (getIntent().getExtras().getString("from_page").equalsIgnoreCase("register")) {
			snackbar.show();
		}


		signin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Sending IME_ACTION_DONE to both fields lets the platform close the soft keyboard
				// before the request starts.
				email.onEditorAction(EditorInfo.IME_ACTION_DONE);
				pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
				email_address = email.getText().toString();
				password = pwd.getText().toString();
				snackbar.dismiss();

				// Only emptiness is checked, so input made only of whitespace is still sent. The
				// button switches to endless progress and is disabled after the call starts, and
				// every failure path below enables it again.
				if (!email.getText().toString().isEmpty() && !pwd.getText().toString().isEmpty()) {
					APICallLogin(email_address, password);
					signin_btn.setMode(ActionProcessButton.Mode.ENDLESS);
					signin_btn.setProgress(1);
					signin_btn.setEnabled(false);
				} else {
					Util.showMessage(root, getResources().getString(R.string.err_pls_enter_all));
				}

			}
		});
		
		forgot_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SigninActivity.this, Forgot_Password.class));
				overridePendingTransition( R.anim.enter, R.anim.exit );
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Routes the back key the same way as back_btn, according to from_page.
		super.onBackPressed();
		if(getIntent().getExtras().getString("from_page").equalsIgnoreCase("register")){
			Intent in = new Intent(SigninActivity.this,StartupActivity.class);
			in.putExtra("page","logout");
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity(in);
			overridePendingTransition( R.anim.enter, R.anim.exit );
			finish();
		}else{
			finish();
			overridePendingTransition( R.anim.enter, R.anim.exit );
		}

	}

	/**
	 * Builds a POST LOGIN request from the email, the password and this activity; the success and
	 * refusal handling happens in the callbacks below.
	 */
	public void APICallLogin(final String email, final String password) {
		Common_API api = new Common_API("LOGIN",email,password,this);
		api.setSnackBarRoot(root);
		api.setRequestMethod(Request.Method.POST);

		api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
			@Override
			public void onResponse(String response) {
				// the response carries the access token, so it is not logged
				AppLog.d("SIGN IN response", "received");
				try {
					JSONObject jsonObject = new JSONObject(response);
					//Login Procedure

					if(jsonObject.getString("status").equalsIgnoreCase("true")){

						// Progress 100 marks the button as complete before the screen leaves.
						// result is read as text and parsed again, and id, email, username,
						// user_image and access_token must all exist, or a JSONException sends
						// control to the catch, which enables the button again.
						signin_btn.setProgress(100);
						String result = jsonObject.getString("result");
						JSONObject obj = new JSONObject(result);
						String user_id = obj.getString("id");
						String email = obj.getString("email");
						String userName = obj.getString("username");
						String userImage = obj.getString("user_image");
						String access_token = obj.getString("access_token");

						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("user_id", user_id);
						edit.putString("email", email);
						edit.putString("userName", userName);
						edit.putString("IMAGE_URL", userImage);
						// commit() writes synchronously, so HomeActivity and later screens see the
						// new values as soon as they start, including the quiz results screen that
						// reads user_id.
						edit.commit();
						App.preference().setAccessToken(access_token);
						Intent i = new Intent(SigninActivity.this, HomeActivity.class);
						// Clearing the task removes this screen and everything before it, so back
						// from the home screen does not return to sign-in.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity(i);
						overridePendingTransition( R.anim.open_next, R.anim.close_main );
						finish();
					}else{ 
						// Setting -1 and then 0 moves the button through its error state back to
						// normal, and the button is enabled again. errors is JSON array text, and
						// each entry is passed to Util.showMessage in turn.
						signin_btn.setProgress(-1);
						signin_btn.setEnabled(true);
						signin_btn.setProgress(0);
						JSONArray array = new JSONArray(jsonObject.getString("errors"));
						for(int i=0; i<array.length();i++){
							String err = array.getString(i);
							Util.showMessage(root, err);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					signin_btn.setProgress(-1);
					signin_btn.setEnabled(true);
					signin_btn.setProgress(0);
					Util.showMessage(root, getResources().getString(R.string.pls_try));
				}
			}

			@Override
			public void onError(VolleyError error) {
				signin_btn.setProgress(-1);
				signin_btn.setEnabled(true);
				signin_btn.setProgress(0);
				// Only a ServerError that carries a response is decoded, using the charset from
				// its headers or UTF-8 by default. A false status in that body yields the errors
				// array, shown one message at a time. Other error types only reset the button
				// here.
				NetworkResponse response = error.networkResponse;
				if(error instanceof ServerError && response!=null){
					try {
						String res = new String(response.data,HttpHeaderParser.parseCharset(response.headers, "utf-8"));
						JSONObject responseobj = new JSONObject(res);
						signin_btn.setProgress(-1);
						signin_btn.setEnabled(true);
						signin_btn.setProgress(0);
						if(responseobj.getString("status").equalsIgnoreCase("false")){
							JSONArray array = new JSONArray(responseobj.getString("errors"));
							for(int i=0; i<array.length();i++){
								String err = array.getString(i);
								Util.showMessage(root, err);
							}
						}
					} catch (UnsupportedEncodingException e1) {
						// Couldn't properly decode data to string
						e1.printStackTrace();
					} catch (JSONException e2) {
						// returned data is not JSONObject?
						e2.printStackTrace();
					}
				}
			}
		});
	}



	@Override
	protected void attachBaseContext(Context newBase) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			super.attachBaseContext(MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()));
		} else {
			super.attachBaseContext(newBase);
		}
	}
}
