/*
 * Shows a form to add a user to the signed-in business account or to edit one, then posts it with
 * Volley. In edit mode onCreate first loads the user's current details through getUserDetail. The
 * save button checks the fields in order and calls saveUser, which picks the add or edit endpoint
 * from the same mode. On success the returned row goes directly into the static list, adapter and
 * views of User_List_Activity, so that screen must already be set up, and this activity closes.
 * The mode, user id and list position are read from the starting intent only in onCreate.
 */
package com.lorritra.edu.business_package;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.User_List;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a user to the signed-in business account ("from" = "add") or edits one ("from" = "edit",
 * with business_userid and pass_position, the user's row in User_List_Activity.user_list). The
 * saved user is put straight into that shared list.
 */
public class AddUsersActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    RelativeLayout root_layout;
    EditText first_name_edt, last_name_edt, user_name_edt, email_edt, password_edt;
    Button save_btn;
    MaterialProgressBar loading_progress;
    /**
     * Shared preferences from App; saveUser reads the signed-in account's id from the key
     * "user_id".
     */
    SharedPreferences prefs;
    RequestQueue queue;
    Intent getData;
    /**
     * Stays "add" unless the intent carries a "from" extra; any value other than "edit" in any
     * letter case behaves as adding.
     */
    String from = "add";
    String business_userid = "";
    /**
     * Index of the edited user's row in User_List_Activity.user_list; it is 0 when the extra is
     * missing.
     */
    int pass_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_users_page);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        prefs = App.preference().getPreferences();
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        getData = getIntent();
        // The user id and position are read only when "from" is present, so an intent without it
        // keeps the add defaults.
        if (getData != null && getData.getStringExtra("from") != null) {
            from = getData.getStringExtra("from");
            business_userid = getData.getStringExtra("business_userid");
            pass_position = getData.getIntExtra("pass_position", 0);
        }
        root_layout = findViewById(R.id.root_layout);
        first_name_edt = findViewById(R.id.first_name_edt);
        last_name_edt = findViewById(R.id.last_name_edt);
        user_name_edt = findViewById(R.id.user_name_edt);
        email_edt = findViewById(R.id.email_edt);
        password_edt = findViewById(R.id.password_edt);
        save_btn = findViewById(R.id.save_btn);
        save_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
        save_btn.setTypeface(App.getOpenSansRegular());
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        // Lollipop and later tint the indeterminate spinner directly; older versions recolour its
        // drawable with SRC_IN, which keeps the drawable's shape but replaces its colour, and skip
        // this if there is no drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        // Editing keeps the stored password unless a new one is typed, so only adding asks for it.
        if (from.equalsIgnoreCase("edit")) {
            setTitle(getResources().getString(R.string.business_edit_user));
            password_edt.setHint(getResources().getString(R.string.business_password_keep));
            getUserDetail();
        } else {
            setTitle(getResources().getString(R.string.business_add_user));
        }

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first empty field is named in the message and nothing is sent.
                if (TextUtils.isEmpty(first_name_edt.getText().toString().trim())) {
                    // Checks run top to bottom, so with both last name and email empty only the
                    // last-name message appears.
                    Util.showMessage(root_layout, getResources().getString(R.string.err_msg_first_name));
                } else if (TextUtils.isEmpty(last_name_edt.getText().toString().trim())) {
                    Util.showMessage(root_layout, getResources().getString(R.string.err_msg_last_name));
                } else if (TextUtils.isEmpty(user_name_edt.getText().toString().trim())) {
                    Util.showMessage(root_layout, getResources().getString(R.string.err_msg_usre_name));
                } else if (TextUtils.isEmpty(email_edt.getText().toString().trim())) {
                    Util.showMessage(root_layout, getResources().getString(R.string.err_msg_email_value));
                } else if (!from.equalsIgnoreCase("edit") && TextUtils.isEmpty(password_edt.getText().toString())) {
                    // Reached only when adding; the password is not trimmed, so a value of two
                    // spaces counts as filled.
                    Util.showMessage(root_layout, getResources().getString(R.string.err_msg_password));
                } else {
                    saveUser();
                }
            }
        });
    }

    /**
     * Fills the form with the user's current details (API_URL + "profileinfo").
     */
    public void getUserDetail() {
        loading_progress.setVisibility(View.VISIBLE);
        // The user id goes in the query string of a GET request.
        String URL = Constants.API_URL + "profileinfo?user_id=" + business_userid;
        AppLog.e("getUserDetail ", " " + URL);
        StringRequest firstpost = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading_progress.setVisibility(View.GONE);
                try {
                    JSONObject responseobj = new JSONObject(response);
                    // Fields are filled only when status is the string "true"; any other status
                    // leaves the form empty without a message, and a body that isn't JSON or lacks
                    // a key is only printed as a stack trace.
                    if (responseobj.getString("status").equals("true")) {
                        JSONObject result_object = responseobj.getJSONObject("result");
                        first_name_edt.setText(result_object.getString("first_name"));
                        last_name_edt.setText(result_object.getString("last_name"));
                        user_name_edt.setText(result_object.getString("username"));
                        email_edt.setText(result_object.getString("email"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_progress.setVisibility(View.GONE);
                Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
            }
        });
        // Queued through App's helper with no retry policy set here, unlike the request in
        // saveUser.
        App.instance().addToRequestQueue(firstpost);
    }

    /**
     * Sends the form. On success the returned row is added to the user list, or replaces the
     * edited user's row, and this screen closes.
     */
    public void saveUser() {
        loading_progress.setVisibility(View.VISIBLE);
        // Disabled until a response or error arrives so a second tap can't post the form twice;
        // both listeners enable it again.
        save_btn.setEnabled(false);
        // The same mode decides both the endpoint and whether user_id is sent in getParams.
        String url = from.equalsIgnoreCase("edit") ? Constants.EDIT_BUSINESS_USERS : Constants.ADD_BUSINESS_USERS;
        AppLog.e("saveUser ", " " + url);
        StringRequest saveuser = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading_progress.setVisibility(View.GONE);
                        save_btn.setEnabled(true);
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            if (responseobj.getString("status").equals("true")) {
                                JSONObject row = responseobj.getJSONObject("result");
                                // The list row is built from the server's reply, not from the
                                // form, so it holds the values the server returned.
                                User_List user = new User_List(row.getString("user_id"), row.getString("user_name"),
                                        row.getString("user_image"), row.getString("email"), row.getString("status"));
                                // Editing replaces the row at pass_position; adding appends, e.g.
                                // a list of 3 rows becomes 4 with the new user at index 3.
                                if (from.equalsIgnoreCase("edit")) {
                                    User_List_Activity.user_list.set(pass_position, user);
                                } else {
                                    User_List_Activity.user_list.add(user);
                                }
                                User_List_Activity.madapter.notifyDataSetChanged();
                                // After a save the list has at least one row, so the empty-list
                                // text is hidden and the list is shown.
                                User_List_Activity.no_users_txt.setVisibility(View.GONE);
                                User_List_Activity.users_recycler_list.setVisibility(View.VISIBLE);
                                finish();
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            } else {
                                // A reply whose status isn't "true" keeps the screen open with the
                                // generic retry message.
                                Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_progress.setVisibility(View.GONE);
                save_btn.setEnabled(true);
                // The server names what it refused (a taken username or email, a full package).
                String message = getResources().getString(R.string.pls_try);
                // An error body such as {"errors":["Username taken"]} shows its first entry,
                // "Username taken"; with no response, as on a timeout or no connection, or a body
                // that fails to parse, the generic message set above is kept.
                NetworkResponse response = error.networkResponse;
                try {
                    if (response != null && response.data != null) {
                        JSONArray errors = new JSONObject(new String(response.data, "UTF-8")).getJSONArray("errors");
                        message = errors.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.showMessage(root_layout, message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The owning business is the signed-in account's id from preferences, or an empty
                // string if none is stored.
                params.put("business_id", prefs.getString("user_id", ""));
                if (from.equalsIgnoreCase("edit")) {
                    params.put("user_id", business_userid);
                }
                params.put("first_name", first_name_edt.getText().toString().trim());
                params.put("last_name", last_name_edt.getText().toString().trim());
                params.put("username", user_name_edt.getText().toString().trim());
                params.put("email", email_edt.getText().toString().trim());
                // Sent untrimmed, and while editing it may be an empty string because the password
                // check applies only to adding.
                params.put("password", password_edt.getText().toString());
                return params;
            }
        };
        queue = App.instance().getRequestQueue();
        // Custom policy: a 10000 ms timeout and zero retries, and retry() rethrows at once, so a
        // slow or failed POST goes straight to the error listener instead of being sent again.
        queue.add(saveuser).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the toolbar back arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Nougat the context is wrapped with the saved app language; earlier versions pass it
        // through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newBase = MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue());
        }
        super.attachBaseContext(newBase);
    }
}
