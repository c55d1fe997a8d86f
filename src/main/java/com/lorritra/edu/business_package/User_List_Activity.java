/*
 * Lists the users of a business account page by page from the LIST_BUSINESS_USERS endpoint, with
 * search, an add-user button and a tap-through to each user's details. onCreate sets up the views
 * and an endless scroll listener, then asks for page 0 with getUsersList. Each response parses a
 * JSON "result" array into User_List entries, appends them to the static user_list and refreshes
 * the static madapter that draws that same list. searchUsers clears the list, resets paging and
 * requests page 0 again with the new search text, while the scroll listener asks for later pages
 * as the user scrolls.
 */
package com.lorritra.edu.business_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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
import com.lorritra.edu.Utils.EndlessRecyclerViewScrollListener;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.User_List;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class User_List_Activity extends AppCompatActivity {

    SharedPreferences prefs;
    public SearchView search_txtview;
    /**
     * Reset to 0 by searchUsers and set one past the page index on each load-more; the error
     * listener reads it to decide whether to show a message.
     */
    int page_number = 0;
    /**
     * Sent URL-encoded as the "search" parameter of every page request.
     */
    String search_text = "";
    RelativeLayout root_layout;
    /**
     * Static, so the list, the adapter and the views below are reachable without an instance of
     * this activity.
     */
    public static ArrayList<User_List> user_list;
    public static TextView no_users_txt;
    RequestQueue queue;

    MaterialProgressBar loading_progress, bottom_progress;
    FloatingActionButton add_user_btn;

    private Toolbar mToolbar;
    public static RecyclerView users_recycler_list;
    public static User_List_Adapter madapter;
    public EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.added_users_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        mToolbar.setNavigationIcon(R.drawable.btn_back);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


        // Each onCreate starts from a new, empty list before the first page arrives.
        user_list = new ArrayList<>();
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        prefs = App.preference().getPreferences();
        search_txtview = (SearchView) findViewById(R.id.search_txt);
        // Hidden until the search menu action shows it.
        search_txtview.setVisibility(View.GONE);
        search_txtview.setSubmitButtonEnabled(true);
        add_user_btn = (FloatingActionButton) findViewById(R.id.add_user_btn);
        add_user_btn.setColorNormal(Constants.ALTERNATE_COLOR);
        add_user_btn.setColorPressed(Constants.ALTERNATE_COLOR);

        no_users_txt = (TextView) findViewById(R.id.no_users_txt);
        bottom_progress = (MaterialProgressBar) findViewById(R.id.bottom_progress);

        // Tint lists need Lollipop; older versions tint the indeterminate drawable with a color
        // filter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottom_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (bottom_progress.getIndeterminateDrawable() != null)
                bottom_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }


        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        users_recycler_list = (RecyclerView) findViewById(R.id.users_recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        users_recycler_list.setLayoutManager(layoutManager);
        users_recycler_list.setHasFixedSize(true);
        users_recycler_list.setNestedScrollingEnabled(false);
        no_users_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);

        // The listener calls onLoadMore with a page index; that index is requested as given, with
        // the bottom spinner shown.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                bottom_progress.setVisibility(View.VISIBLE);
                page_number = page + 1;
                getUsersList(page, false, true);
            }
        };

        users_recycler_list.addOnScrollListener(scrollListener);


        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_txtview.getWindowToken(), 0);


        // Closing the search hides the field and reloads the unfiltered list from page 0.
        search_txtview.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                search_txtview.setVisibility(View.GONE);
                searchUsers("");
                return false;
            }
        });
        search_txtview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit handled, so SearchView takes no default action.
                searchUsers(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means typing never searches; only a submit does.
                return false;
            }
        });

        add_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(User_List_Activity.this, AddUsersActivity.class);
                // The "from" value "add" tells AddUsersActivity it was opened to add a user.
                intent.putExtra("from", "add");
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Overrides the earlier normal color with THEME_VALUE; the pressed color stays
        // ALTERNATE_COLOR.
        add_user_btn.setColorNormal(Constants.THEME_VALUE);

        // Volley delivers responses on the main thread after onCreate returns, so madapter is
        // assigned below before onResponse uses it.
        getUsersList(0, false, false);
        madapter = new User_List_Adapter(User_List_Activity.this, user_list);
        users_recycler_list.setAdapter(madapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_users_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            search_txtview.setVisibility(View.VISIBLE);
            // setIconified(false) expands the field so the user can type at once.
            search_txtview.setIconified(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the users matching the text from page 0 again; an empty text lists them all.
     */
    public void searchUsers(String text) {
        search_text = text;
        // Clearing and notifying first removes old rows at once, so page 0 of the new search is
        // not appended to them.
        user_list.clear();
        madapter.notifyDataSetChanged();
        page_number = 0;
        getUsersList(0, false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws rows from the current list each time the screen comes back to the front.
        madapter.notifyDataSetChanged();
    }

    /**
     * Shows the full-screen spinner for page 0 and the bottom spinner for later pages, then
     * appends the parsed rows of the requested page to user_list.
     */
    public void getUsersList(final int Page_number, boolean is_pull_to_refresh, final boolean load_more) {

        if (Page_number == 0) {
            loading_progress.setVisibility(View.VISIBLE);
            bottom_progress.setVisibility(View.GONE);

        } else {
            loading_progress.setVisibility(View.GONE);
            bottom_progress.setVisibility(View.VISIBLE);
        }


        // For example, business_id 42, page 3 and no search give LIST_BUSINESS_USERS +
        // "?business_id=42&page_no=3&search=".
        String users_list_url = Constants.LIST_BUSINESS_USERS + "?business_id=" + prefs.getString("user_id", "") + "&page_no=" + Page_number + "&search=" + Uri.encode(search_text);
        AppLog.e("getUsersList ", " " + users_list_url);
        StringRequest firstpost = new StringRequest(Request.Method.GET, users_list_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppLog.e("get_total_users", "***" + response);
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

                try {
                    JSONObject responseobj = new JSONObject(response);
                    // Only the string "true" counts as success; any other status follows the
                    // failure branch below.
                    if (responseobj.getString("status").equals("true")) {


                        JSONArray result_array = responseobj.getJSONArray("result");
                        // An empty result shows the "no users" text only on page 0; an empty later
                        // page leaves the list as it is.
                        if (result_array.length() > 0) {
                            no_users_txt.setVisibility(View.GONE);
                            users_recycler_list.setVisibility(View.VISIBLE);

                            for (int i = 0; i < result_array.length(); i++) {
                                // getString throws if a key is missing, which jumps to the catch
                                // block; rows added before that stay in the list but the adapter
                                // is not notified.
                                String user_id = result_array.getJSONObject(i).getString("user_id");
                                String user_name = result_array.getJSONObject(i).getString("user_name");
                                String user_image = result_array.getJSONObject(i).getString("user_image");
                                String email = result_array.getJSONObject(i).getString("email");
                                String status = result_array.getJSONObject(i).getString("status");

                                user_list.add(new User_List(user_id, user_name, user_image, email, status));
                            }
                            // One notify after the whole page is appended, rather than one per
                            // row.
                            madapter.notifyDataSetChanged();

                        } else {
                            if (Page_number == 0) {
                                no_users_txt.setVisibility(View.VISIBLE);
                                users_recycler_list.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        loading_progress.setVisibility(View.GONE);
                        bottom_progress.setVisibility(View.GONE);
                        AppLog.d("mycourse response", "onFailure" + response);

                        // A failed status on page 0 replaces the list with the "no users" text.
                        if (Page_number == 0) {
                            no_users_txt.setVisibility(View.VISIBLE);
                            users_recycler_list.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Both spinners are already hidden, so a parse error only leaves a stack
                    // trace.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                bottom_progress.setVisibility(View.GONE);
                loading_progress.setVisibility(View.GONE);
                AppLog.e("VOLLEY", "get_total_userlist ERROR");

                // The message shows only while the page_number field is 0, that is before any
                // load-more has run or after searchUsers reset it.
                if (page_number == 0) {
                    Util.showMessage(root_layout,getResources().getString(R.string.pls_try));
                }

            }
        });
        // Each attempt waits up to 10000 ms; since retry always throws, a failed attempt goes
        // straight to the error listener.
        RetryPolicy mRetryPolicy = new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            // Logs the timeout on a new thread, then rethrows the error so the error listener runs.
            @Override
            public void retry(final VolleyError error)

                            throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.e("VOLLEY", "get_total_users_list" + " " + "TimeOut");
                    }
                }).start();
                throw error;
            }
        };
        // Requests go to the one shared queue from App.
        queue = App.instance().getRequestQueue();
        queue.add(firstpost).setRetryPolicy(mRetryPolicy);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()) : newBase);
    }

    /**
     * Holds the same list reference that onCreate passes in, so rows appended by getUsersList
     * appear after notifyDataSetChanged.
     */
    public class User_List_Adapter extends RecyclerView.Adapter<CustomViewHolder> {
        Context context;
        ArrayList<User_List> users_list;
        CustomViewHolder custom_holder;

        public User_List_Adapter(Activity user_list_activity, ArrayList<User_List> list) {
            this.context = user_list_activity;
            users_list = list;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.users_list_repeat_item, null);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {
            // Keeps only the most recently bound holder.
            custom_holder = holder;

            if (!TextUtils.isEmpty(users_list.get(position).getUser_name())) {
                String user_name = users_list.get(position).getUser_name();
                // Capitalizes the first letter and lowercases the rest, so "aLICE" shows as
                // "Alice" and "a" as "A".
                holder.user_name.setText(user_name.substring(0, 1).toUpperCase() + user_name.substring(1).toLowerCase());
            } else {
                holder.user_name.setText("");
            }
            holder.user_email.setText(users_list.get(position).getEmail());

            // A status of "0" shows the inactive label; any other value shows active.
            if (users_list.get(position).getStatus().equalsIgnoreCase("0")) {
                holder.active_status.setText(getResources().getString(R.string.in_active_txt));
            } else {
                holder.active_status.setText(getResources().getString(R.string.active_txt));
            }

            // An empty image URL shows the default picture; otherwise Picasso loads the URL with
            // that picture as placeholder.
            if (TextUtils.isEmpty(users_list.get(position).getUser_image())) {
                holder.user_img.setImageResource(R.drawable.defaul_user_img);
            } else {
                App.getPicasso().load(users_list.get(position).getUser_image()).placeholder(R.drawable.defaul_user_img).into(holder.user_img);
            }

            holder.user_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(User_List_Activity.this, User_Detail_Activity.class);
                    // Passes the signed-in user's id as business_id along with the tapped user's
                    // id and list position; the id is read from the static user_list at click
                    // time.
                    intent.putExtra("business_id", prefs.getString("user_id", ""));
                    intent.putExtra("business_userid", user_list.get(position).getUser_id());
                    intent.putExtra("pass_position", position);
                    AppLog.e("position clicked on is", "***" + position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users_list.size();
        }


    }

    /**
     * Finds each row's views once and applies the theme color and fonts when the holder is
     * created, not on every bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout user_main_layout;
        public ImageView user_img;
        public TextView active_status, user_email, user_name, status_txt;


        public CustomViewHolder(View itemView) {
            super(itemView);
            user_main_layout = (RelativeLayout) itemView.findViewById(R.id.user_main_layout);
            user_img = (ImageView) itemView.findViewById(R.id.user_img);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_email = (TextView) itemView.findViewById(R.id.user_email);

            active_status = (TextView) itemView.findViewById(R.id.active_status);
            status_txt = (TextView) itemView.findViewById(R.id.status_txt);

            active_status.setTextColor(Constants.THEME_VALUE);


            user_name.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            user_email.setTypeface(App.getOpenSansRegular());
            active_status.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            status_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);

        }

    }
}
