/*
 * Activity that fetches business packages and lists them. onCreate styles the toolbar, status bar,
 * heading and progress bar with Constants theme colours, binds a RecyclerView adapter to
 * packageList, then calls getPackageList. getPackageList issues a GET, turns each entry of the
 * result array into a BusinessPackage_List, appends it to packageList and notifies the adapter.
 * The progress bar is hidden on success, on error or on timeout. attachBaseContext applies the
 * saved app language, and both back paths finish with the same enter/exit transition.
 */
package com.lorritra.edu.business_package;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.lorritra.edu.business_package.BP_adapter.BusinessPackageAdapter;
import com.lorritra.edu.model.BusinessPackage_List;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists business packages fetched from Constants.BUSINESS_PACKAGE through the app's Volley queue
 * rather than through ApiBase.
 */
public class BusinessPackage extends AppCompatActivity {
    /**
     * The app-wide queue, assigned in getPackageList.
     */
    RequestQueue queue;
    private Toolbar mToolbar;
    RelativeLayout root_layout;
    LinearLayout upper_layout;
    private RecyclerView mRecyclerView;
    private BusinessPackageAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so rows appended here show up after
     * notifyDataSetChanged.
     */
    private List<BusinessPackage_List> packageList = new ArrayList<>();
    TextView business_package_txt;
    MaterialProgressBar loading_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_package_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Window window = BusinessPackage.this.getWindow();

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Same transition as onBackPressed, so the toolbar back button and the system back
                // button animate alike.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        root_layout = findViewById(R.id.root_layout);
        upper_layout = findViewById(R.id.upper_layout);
        upper_layout.setBackgroundColor(Constants.THEME_VALUE);
        mRecyclerView = findViewById(R.id.business_recycler_list);
        business_package_txt = (TextView) findViewById(R.id.business_package_txt);
        business_package_txt.setTextColor(Constants.THEME_VALUE);
        business_package_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);

        /*Progress Bar*/
        loading_progress = findViewById(R.id.loading_progress);
        // setIndeterminateTintList needs API 21; older devices tint the indeterminate drawable
        // with a colour filter instead, if that drawable exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null) {
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }
        // root_layout is passed to the adapter along with the shared list.
        mAdapter = new BusinessPackageAdapter(this, packageList, root_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // The fetch starts on every onCreate, so a recreated activity loads the list again into
        // its own new list.
        getPackageList();
    }

    public void getPackageList() {
        // Shown until the response listener, the error listener or the retry policy hides it.
        loading_progress.setVisibility(View.VISIBLE);
        String url = Constants.BUSINESS_PACKAGE;
        StringRequest firstpost = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading_progress.setVisibility(View.GONE);
                        AppLog.e("get_total_friends", response);
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            String status = responseobj.getString("status");
                            // Only a status reading "true" loads rows. Any other status, or a
                            // parse exception caught below, leaves the list as it was and shows no
                            // message.
                            if (status.equals("true")) {

                                JSONArray package_array = responseobj.getJSONArray("result");

                                for (int i = 0; i < package_array.length(); i++) {

                                    // The keys must match the response exactly as written here; a
                                    // missing key throws JSONException, which the catch below
                                    // handles.
                                    String pakcage_type = package_array.getJSONObject(i).getString("pakcage_type");
                                    String pakcage_name = package_array.getJSONObject(i).getString("pakcage_name");
                                    String pakcage_description = package_array.getJSONObject(i).getString("pakcage_description");
                                    String pakcage_currency = package_array.getJSONObject(i).getString("pakcage_currency");
                                    String pakcage_price = package_array.getJSONObject(i).getString("pakcage_price");
                                    String pakcage_id = package_array.getJSONObject(i).getString("pakcage_id");

                                    packageList.add(new BusinessPackage_List(pakcage_type, pakcage_name, pakcage_description, pakcage_currency, pakcage_price,pakcage_id));

                                }
                                // One notify call after the loop refreshes the whole list.
                                mAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_progress.setVisibility(View.GONE);
                        // The error is only logged; the user sees just the progress bar disappear.
                        AppLog.e("VOLLEY", "get_total_userlist ERROR");
                    }
                });
        final int socketTimeout = 10000;
        firstpost.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Every attempt waits up to 10000 ms.
                return socketTimeout;
            }

            @Override
            public int getCurrentRetryCount() {
                return socketTimeout;
            }

            // Volley calls retry on its network thread, so the progress bar is hidden through
            // runOnUiThread. Rethrowing the error at once means a timeout is not retried and goes
            // to the error listener.
            @Override
            public void retry(VolleyError error) throws VolleyError {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_progress.setVisibility(View.GONE);
                        AppLog.e("VOLLEY", "get_total_users_list TimeOut");
                    }
                });
                throw error;
            }
        });
        // Uses the shared queue from App rather than ApiBase, so none of ApiBase's headers,
        // logging or processing guard apply here.
        queue = App.instance().getRequestQueue();
        queue.add(firstpost);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same enter/exit animation as the toolbar back button.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = newBase;
        // On API 24 and above the base context is wrapped with the language saved in Preferences;
        // older versions use newBase unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Preferences preferences = Preferences.getInstance(newBase);
            String languageToLoad = preferences.getAppLang().getValue();
            context = MyContextWrapper.wrap(newBase, languageToLoad);
        }

        super.attachBaseContext(context);
    }

}
