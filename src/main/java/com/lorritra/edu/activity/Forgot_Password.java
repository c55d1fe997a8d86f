/*
 * Takes an email address, posts it to the FORGOT_PWD endpoint through Common_API on the app's
 * shared Volley queue, and reports the outcome as messages on the root layout. The send button
 * validates the trimmed text, switches itself to endless progress and disables itself, and then
 * calls APICallForgotPassword. Both callbacks re-enable the button and set its progress to 100 on
 * success or 0 otherwise. Failure details, whether in a normal answer whose status is not true or
 * in an HTTP error body, go through showErrors.
 */
package com.lorritra.edu.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.dd.processbutton.iml.ActionProcessButton;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset link to the account's email and shows its answer.
 */
public class Forgot_Password extends AppCompatActivity {

    EditText email;
    ActionProcessButton send_btn;
    RelativeLayout root;
    ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        email = (EditText) findViewById(R.id.forgot_email);
        send_btn = (ActionProcessButton) findViewById(R.id.forgot_btn);
        root = (RelativeLayout) findViewById(R.id.root_layout);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The header colour comes from the runtime theme constant rather than the layout, so every
        // screen shares one colour.
        findViewById(R.id.upper_layout).setBackgroundColor(Constants.THEME_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email_id = email.getText().toString().trim();
                // Only text that is empty after trimming is rejected here; no format check is made
                // before the request.
                if (email_id.isEmpty()) {
                    Util.showMessage(root, getResources().getString(R.string.err_msg_email_value));
                } else {
                    // ENDLESS mode with progress 1 shows the spinning state. Disabling the button
                    // blocks a second request until one of the callbacks re-enables it.
                    send_btn.setMode(ActionProcessButton.Mode.ENDLESS);
                    send_btn.setProgress(1);
                    send_btn.setEnabled(false);
                    APICallForgotPassword(email_id);
                }
            }
        });
    }

    public void APICallForgotPassword(String email_id) {
        // The trimmed address is the only argument, and the request is sent as POST with the root
        // layout as the message anchor.
        Common_API api = new Common_API("FORGOT_PWD", email_id);
        api.setSnackBarRoot(root);
        api.setRequestMethod(Request.Method.POST);

        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // Re-enabled before parsing, so the button is usable again even when the answer
                // cannot be parsed.
                send_btn.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status arrives as text and is compared with "true" ignoring case. A missing
                    // status or result key throws JSONException, which is only printed.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        send_btn.setProgress(100);
                        Util.showMessage(root, jsonObject.getString("result"));
                    } else {
                        send_btn.setProgress(0);
                        showErrors(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                send_btn.setEnabled(true);
                send_btn.setProgress(0);
                NetworkResponse response = error.networkResponse;
                // A ServerError with a response means the server answered with an error status.
                // Its body is decoded with the charset named in the headers (utf-8 when none is
                // named) and parsed for the errors array. Timeouts, no connection and other
                // failures show the generic retry text instead.
                if (error instanceof ServerError && response != null) {
                    try {
                        showErrors(new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"))));
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Util.showMessage(root, getResources().getString(R.string.pls_try));
                }
            }
        });
    }

    private void showErrors(JSONObject jsonObject) throws JSONException {
        // The errors value is taken as text and parsed again as a JSON array, and each element is
        // passed to Util.showMessage on its own. For example, two entries produce two calls in
        // array order.
        JSONArray array = new JSONArray(jsonObject.getString("errors"));
        for (int i = 0; i < array.length(); i++) {
            Util.showMessage(root, array.getString(i));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps the same exit animation as the on-screen back arrow.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored app language applies only from N on; earlier versions keep the base context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
