/*
 * Shows the signed-in user's current membership and lets them cancel it or move on to choosing
 * another plan. onCreate themes and binds the views, then calls MemberPaln_api_call, which fetches
 * the details for the stored user_id and fills the value views from the first entry of "result".
 * That response also stores membership_plan_id, which cancel_apicall later puts into the cancel
 * request. So a cancel only carries a real plan id after a successful details load. A successful
 * cancel records "0" as the purchased membership id and restarts HomeActivity as a fresh task.
 */
package com.lorritra.edu.membership_package;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.activity.HomeActivity;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one membership record; all network work goes through the application-wide Volley
 * queue from App.instance().
 */
public class Membership_Details_Activity extends AppCompatActivity {
    /**
     * Label views such as member_plan and price only get the theme colour, while value views such
     * as memberview and priceview get the server text; renew_date and Renewview are bound to the
     * same view id.
     */
    TextView memberview,memberid,statusview,priceview,purchaseview,Renew_plan,Renewview,member_plan,member_id,member_sttaus,price,purchase_date,renew_date;
    SharedPreferences prefs;
    RequestQueue queue;
    private Toolbar mToolbar;
    MaterialProgressBar loading_progress;
    ImageView back_btn;
    String GET_URL = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RelativeLayout action_bar_layout;
    /**
     * Null until the details response sets it from "membership_plan_id"; cancel_apicall reads it
     * when building its query.
     */
    String membership_plan_id;
    Button change_member,cancel_member;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_details);
        action_bar_layout=(RelativeLayout)findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        loading_progress=(MaterialProgressBar)findViewById(R.id.loading_progress);
        // API 21+ can tint the indeterminate drawable directly; older versions colour the drawable
        // with a SRC_IN filter, guarded because the drawable may be absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        }
        else
        {
            if (loading_progress.getIndeterminateDrawable() != null){
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Stays visible until the details response or error arrives. Their listeners are what hide
        // it.
        loading_progress.setVisibility(View.VISIBLE);

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar colour can only be set from API 21 onward, so older devices keep the
            // default.
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }
        back_btn=(ImageView)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means the screen was opened from the drawer, so closing it returns to the
                // previous activity; otherwise there may be nothing useful behind it, so Home is
                // started instead.
                if(getIntent().getExtras().getBoolean("mem_details_drawer")){
                    finish();
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else{
                    // NEW_TASK together with CLEAR_TASK empties the back stack, leaving
                    // HomeActivity as the only activity.
                    startActivity(new Intent(Membership_Details_Activity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    finish();
                }
            }
        });
        member_plan=(TextView)findViewById(R.id.member_plan);
        member_plan.setTextColor(Constants.THEME_VALUE);

        member_id=(TextView)findViewById(R.id.member_id);
        member_id.setTextColor(Constants.THEME_VALUE);

        member_sttaus=(TextView)findViewById(R.id.staus_plan);
        member_sttaus.setTextColor(Constants.THEME_VALUE);

        price=(TextView)findViewById(R.id.price_plan);
        price.setTextColor(Constants.THEME_VALUE);

        purchase_date=(TextView)findViewById(R.id.purchase_plan);
        Renew_plan =(TextView)findViewById(R.id.Renew_plan);
        Renew_plan.setTextColor(Constants.THEME_VALUE);
        purchase_date.setTextColor(Constants.THEME_VALUE);

        renew_date=(TextView)findViewById(R.id.Renewview);
        prefs = App.preference().getPreferences();

        memberview=(TextView)findViewById(R.id.memberview);
        memberid=(TextView)findViewById(R.id.memberid);
        statusview=(TextView)findViewById(R.id.statusview);
        priceview=(TextView)findViewById(R.id.priceview);
        purchaseview=(TextView)findViewById(R.id.purchaseview);
        Renewview=(TextView)findViewById(R.id.Renewview);
        change_member=(Button)findViewById(R.id.change);
        change_member.setBackgroundColor(Constants.ALTERNATE_COLOR);

        cancel_member=(Button)findViewById(R.id.cancel);
        cancel_member.setBackgroundColor(Constants.ALTERNATE_COLOR);

        // Runs before the button listeners are attached; the response is delivered later on the
        // main thread, so the views it fills are already bound.
        MemberPaln_api_call();

        cancel_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Membership_Details_Activity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.cancel_mem));
                alertDialogBuilder.setMessage(getResources().getString(R.string.sure_to_cancel)).setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id){
                       // Passes the text shown in memberid, which is empty until the details
                       // response has filled it.
                       cancel_apicall(memberid.getText().toString());
                    }
                }).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id){
                        // Hides the spinner when the user declines the cancel.
                        loading_progress.setVisibility(View.GONE);
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        change_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Membership_Details_Activity.this,Membership_Plan_Activity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same two exits as the toolbar back button, chosen by the same "mem_details_drawer"
        // extra.
        if(getIntent().getExtras().getBoolean("mem_details_drawer")){
            finish();
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            startActivity(new Intent(Membership_Details_Activity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        }
    }

    /**
     * Sends the cancel request; the query is built from the stored user_id and membership_plan_id,
     * not from the membership_id argument.
     */
    private void cancel_apicall(final String membership_id)
    {
        loading_progress.setVisibility(View.VISIBLE);
        queue = App.instance().getRequestQueue();

        AppLog.e("cancel "," "+Constants.CANCEL_MEMBERSHIP+"?user_id="+prefs.getString("user_id", "")+"&membership_id="+membership_plan_id);
        // A missing user_id falls back to "", so the request is still sent with an empty user_id
        // value.
        StringRequest stringreq=new StringRequest(Request.Method.GET, Constants.CANCEL_MEMBERSHIP+"?user_id="+prefs.getString("user_id", "")+"&membership_id="+membership_plan_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                AppLog.e("json", "hai"+response);

                loading_progress.setVisibility(View.GONE);
                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(response);
                    // getString turns a JSON boolean into "true", so both true and "true" pass;
                    // any other status leaves the user on this screen with the spinner hidden.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        startActivity(new Intent(Membership_Details_Activity.this,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // "0" marks that no membership is currently purchased.
                        SharedPreferencesData.setisMembershipPurchasedId(Membership_Details_Activity.this, "0");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Toast.makeText(Membership_Details_Activity.this, getResources().getString(R.string.pls_try), Toast.LENGTH_LONG).show();
            }
        });
        // Goes through App's addToRequestQueue with no custom RetryPolicy, unlike the details
        // request below.
        App.instance().addToRequestQueue(stringreq);
    }

    /**
     * Loads the membership details for the stored user_id and fills the value views.
     */
    private void MemberPaln_api_call() {
        AppLog.e("membership url",Constants.MEMBERSHIP_DETAILS+"?user_id="+prefs.getString("user_id", ""));
        queue = App.instance().getRequestQueue();
        StringRequest stringreq=new StringRequest(Request.Method.GET,Constants.MEMBERSHIP_DETAILS+"?user_id="+prefs.getString("user_id", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                AppLog.e("json", "hai"+response);
                // Hidden before parsing, so the spinner goes away even when the JSON is malformed.
                loading_progress.setVisibility(View.GONE);
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(response);
                    // getBoolean also accepts the strings "true" and "false"; a false status
                    // leaves every value view at its layout text.
                    if (jsonObject.getBoolean("status"))
                    {
                        // Only the first element of "result" is shown; an empty array changes
                        // nothing.
                        if(jsonObject.getJSONArray("result").length()>0){
                            memberview.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_name"));
                            memberid.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_id"));
                            statusview.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_status"));
                            priceview.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_price"));
                            Renewview.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_renewed_at"));
                            purchaseview.setText(jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_purchased_at"));
                            membership_plan_id = jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_plan_id");
                            // Persists the membership_id from this response so other screens can
                            // tell that a membership is held.
                            SharedPreferencesData.setisMembershipPurchasedId(Membership_Details_Activity.this, jsonObject.getJSONArray("result").getJSONObject(0).getString("membership_id"));
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                loading_progress.setVisibility(View.GONE);
                Toast.makeText(Membership_Details_Activity.this, getResources().getString(R.string.pls_try), Toast.LENGTH_LONG).show();
            }
        });
        // Each attempt times out after 10000 ms; retry rethrows the error at once, so Volley
        // reports it to the error listener and makes no second attempt, and the thread only writes
        // a log line.
        queue.add(stringreq).setRetryPolicy(new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.e("VOLLEY", "CheckFirstPost TimeOut");
                    }
                }).start();
                throw error;
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 the base context is wrapped with the stored app language so resources
        // resolve in that locale; earlier versions use the context unchanged.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue())
                : newBase);
    }
}
