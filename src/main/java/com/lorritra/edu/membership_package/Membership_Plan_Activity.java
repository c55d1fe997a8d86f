/*
 * Lists the membership plans returned by the server and opens the purchase screen for a plan the
 * user can buy. onCreate must run initializeViews before it creates the adapter, and it sets prefs
 * before calling getMembershipPlans. That method parses each "result" entry into a
 * Membership_Arraylist, appends it to the list shared with the adapter, then refreshes the adapter
 * once. The inner Membership_Adapter shows price, name and description for each row. It picks the
 * Continue button background from the plan's status and routes the click to a login prompt,
 * BuyMembership, or a current-subscription message.
 */
package com.lorritra.edu.membership_package;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorritra.edu.model.Membership_Arraylist;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plan picker screen; the adapter below is an inner class that reads this activity's prefs and
 * parent_relative directly.
 */
public class Membership_Plan_Activity extends AppCompatActivity
{
    RecyclerView membership_recyclerview;
    SharedPreferences prefs;
    ImageView back_btn;
    RelativeLayout parent_relative;
    RequestQueue queue;
    private Toolbar mToolbar;
    RelativeLayout action_bar_layout;
    TextView membership_txt;
    MaterialProgressBar loading_progress;
    /**
     * Static, so it points at the adapter of the most recently created instance of this activity.
     */
    public static Membership_Adapter membership_adapter;
    /**
     * Passed by reference to the adapter, so items appended here become visible after
     * notifyDataSetChanged.
     */
    public ArrayList<Membership_Arraylist> membership_arraylist;
    View mem_div;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_plan_main);
        action_bar_layout=(RelativeLayout)findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        loading_progress=(MaterialProgressBar)findViewById(R.id.loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        else
        {
            if (loading_progress.getIndeterminateDrawable() != null){
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Must run before setAdapter further down, because it is what assigns
        // membership_recyclerview.
        initializeViews();
        // Needed before getMembershipPlans, which reads user_id from these preferences.
        prefs = App.preference().getPreferences();
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }
        // The view the adapter passes to Util.showMessage for its login and subscription messages.
        parent_relative=(RelativeLayout)findViewById(R.id.parent_relative);

        back_btn=(ImageView)findViewById(R.id.back_btn);

        membership_arraylist=new ArrayList<>();
        membership_adapter = new Membership_Adapter(this,membership_arraylist);
        membership_recyclerview.setAdapter(membership_adapter);

        loading_progress.setVisibility(View.VISIBLE);
        // Starts the only load of plans for this activity; the spinner stays until one of its
        // listeners hides it.
        getMembershipPlans();

        membership_txt=(TextView)findViewById(R.id.membership_txt);
        membership_txt.setTextColor(Constants.THEME_VALUE);

        mem_div=findViewById(R.id.mem_div);
        mem_div.setBackgroundColor(Constants.THEME_VALUE);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }


    /**
     * Configures the list as a vertical LinearLayoutManager inside a parent scroll, with nested
     * scrolling off so the outer container does the scrolling.
     */
    public void initializeViews() {
        membership_recyclerview = (RecyclerView) findViewById(R.id.membership_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membership_recyclerview.setLayoutManager(layoutManager);
        // Declares that adapter changes do not resize the RecyclerView itself, which lets it skip
        // a layout pass.
        membership_recyclerview.setHasFixedSize(true);
        membership_recyclerview.smoothScrollToPosition(0);
        membership_recyclerview.setNestedScrollingEnabled(false);
    }

    private void getMembershipPlans()
    {
        // An absent user_id becomes "", so plans are still requested for a user who is not logged
        // in.
        String url = Constants.API_URL+"membership?user_id="+prefs.getString("user_id","");
        StringRequest request=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        AppLog.e("mem res "," "+response);
                        try
                        {
                            // Hidden first, so the spinner disappears even if parsing throws
                            // below.
                            loading_progress.setVisibility(View.GONE);
                            JSONArray resultarray=new JSONArray();
                            JSONObject responseobj=new JSONObject(response);
                            // Compared as text, so a JSON true and the string "true" both pass;
                            // any other status leaves the list empty.
                            if(responseobj.getString("status").equalsIgnoreCase("true"))
                            {
                                resultarray=responseobj.getJSONArray("result");
                                // Appends to the existing list; for example, three result entries
                                // add three rows after any already held.
                                for(int i=0;i<resultarray.length();i++)
                                {
                                    String membership_type=resultarray.getJSONObject(i).getString("membership_type");
                                    String membership_id=resultarray.getJSONObject(i).getString("membership_id");

                                    // Each entry nests its display fields under the key
                                    // "membership info", with a space, while type and id sit at
                                    // the top level.
                                    JSONObject jobj=resultarray.getJSONObject(i).getJSONObject("membership info");
                                    String membership_name=jobj.getString("membership_name"),
                                            membership_description=jobj.getString("membership_description"),
                                            membership_sub_id=jobj.getString("membership_sub_id"),
                                            membership_price=jobj.getString("membership_price"),
                                            membership_status=jobj.getString("membership_status");
                                    // Constructor order is type, id, name, description, sub id,
                                    // price, status, matching the local variables above.
                                    membership_arraylist.add(new Membership_Arraylist(
                                            membership_type,
                                            membership_id,
                                            membership_name,
                                            membership_description,
                                            membership_sub_id,
                                            membership_price,
                                            membership_status
                                    ));
                                }
                                // Runs once after the loop; if an entry lacks a key, the exception
                                // jumps to the catch and this refresh is skipped for that
                                // response.
                                membership_adapter.notifyDataSetChanged();
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.e("VOLLEY", "currentleader ERROR");
                        loading_progress.setVisibility(View.GONE);
                        Toast toast=Toast.makeText(Membership_Plan_Activity.this,getResources().getString(R.string.pls_try),Toast.LENGTH_SHORT);
                        // Centres the toast horizontally, offset 20 px on x and 30 px on y.
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 20, 30);
                        toast.show();
                    }
                });
        // Uses the application queue. Each attempt times out after 10000 ms.
        queue= App.instance().getRequestQueue();
        // Each attempt times out after 10000 ms; the retry method below decides whether anything
        // is retried.
        queue.add(request).setRetryPolicy(new RetryPolicy()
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
            public void retry(VolleyError volleyError) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.e("VOLLEY", "currentleader TimeOut");
                    }
                }).start();
                throw volleyError;
            }
        });


    }

        /**
         * Non-static inner class, so each adapter holds the activity and can call its getResources
         * and overridePendingTransition.
         */
        public class Membership_Adapter extends RecyclerView.Adapter<Membership_Adapter.ViewHolder>
        {
            Context context;
            Membership_Plan_Activity membership_plan_activity;
            ArrayList<Membership_Arraylist> membership_arraylist;
            /**
             * Overwritten with the header of the last row inflated; it shadows the activity field
             * of the same name.
             */
            LinearLayout  action_bar_layout;

            public Membership_Adapter(Membership_Plan_Activity membership_plan_activity,
                                      ArrayList<Membership_Arraylist> list)
            {

                context=membership_plan_activity;
                membership_arraylist=list;

            }

            @Override
            public long getItemId(int position)
            {
                // Uses the position as the id, so an id only identifies a row while the list order
                // stays the same.
                return position;
            }
            @Override
            public Membership_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // attachToRoot is false because RecyclerView adds the row itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_plan_repeat_item, parent, false);
                action_bar_layout=(LinearLayout)v.findViewById(R.id.linear_basic) ;
                // Every new row gets the theme colour on its header block.
                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                return new Membership_Adapter.ViewHolder(v);
            }
            public class ViewHolder extends RecyclerView.ViewHolder
            {
                TextView money_text,text_below_money,text_content,head_for_basic;
                TextView text_below_money_right,text_content_right,money_text_two;
                TextView Continue_text,Continue_text_right;
                Button Continue_btn;
                public ViewHolder(View itemView) {
                    super(itemView);
                    money_text=(TextView)itemView.findViewById(R.id.money_text);
                    text_below_money=(TextView)itemView.findViewById(R.id.text_below_money);
                    text_content=(TextView)itemView.findViewById(R.id.text_content);
                    Continue_btn=(Button)itemView.findViewById(R.id.Continue_btn);

                    head_for_basic=(TextView)itemView.findViewById(R.id.head_for_basic);

                    money_text.setTypeface(App.getOpenSansRegular());
                    text_below_money.setTypeface(App.getOpenSansRegular());
                    text_content.setTypeface(App.getOpenSansRegular());
                    Continue_btn.setTypeface(App.getOpenSansRegular());
                }
            }
            @Override
            public void onBindViewHolder(final Membership_Adapter.ViewHolder holder, final int position)
            {
                // Captured final so the click listener uses the id of the plan bound at this
                // position.
                final String membership_id=membership_arraylist.get(position).getMembership_id();
                // Status "0" means the plan can be bought and gets the normal background; any
                // other value, including a current plan, gets the grey one.
                if(membership_arraylist.get(position).getMembership_status().equalsIgnoreCase("0"))
                {
                    holder.Continue_btn.setBackgroundResource(R.drawable.continue_bg);
                }
                else
                {
                    holder.Continue_btn.setBackgroundResource(R.drawable.continue_bg_grey);
                }

                holder.Continue_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // The login check comes first, so a logged-out user sees the login message
                        // whatever the plan's status.
                        if(TextUtils.isEmpty(prefs.getString("user_id", "")))
                            Util.showMessage(parent_relative, getResources().getString(R.string.msg_pls_login));
                        else if(membership_arraylist.get(position).getMembership_status().equalsIgnoreCase("0"))
                        {
                            // BuyMembership receives the plan's membership_id under the extra
                            // "pkgID".
                            Intent ii=new Intent(context, BuyMembership.class);
                            ii.putExtra("pkgID",membership_id);
                            context.startActivity(ii);
                            // Calls the outer activity's overridePendingTransition, since the
                            // adapter's context is that activity.
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        }
                        else
                            Util.showMessage(parent_relative,getResources().getString(R.string.current_subscription));
                    }
                });

                // Currency and price are joined with one space; a price of "499" with currency
                // value C shows as "C 499".
                holder.money_text.setText(Constants.CURRENCY_VALUE+" "+membership_arraylist.get(position).getMembership_price());
                holder.text_content.setText(membership_arraylist.get(position).getMembership_description());
                holder.head_for_basic.setText(membership_arraylist.get(position).getMembership_name());
            }

            @Override
            public int getItemCount() {
                return membership_arraylist.size();
            }
        }

    @Override
    public void onBackPressed() {
        // Leaves with the same enter and exit animations used elsewhere in these screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 resources use the stored app language through MyContextWrapper; older
        // versions keep the original context.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue())
                : newBase);
    }
}
