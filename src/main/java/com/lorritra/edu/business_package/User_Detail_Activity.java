/*
 * Shows one business user's profile, the paged list of courses assigned to them, and lets the
 * signed-in account assign another course or remove the user. The intent extras supply the user
 * id, the business id and the row position in User_List_Activity. onCreate wires the views and
 * fetches the profile, and each onResume clears the assigned-course list and reloads page 0 and
 * the profile. Scrolling appends further pages to that same list, which the adapter displays. The
 * floating button opens a dialog that fetches the business's courses, and tapping one posts an
 * assignment and then reloads page 0.
 */
package com.lorritra.edu.business_package;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lorritra.edu.Utils.EndlessRecyclerViewScrollListener;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.Assigned_Course_List;
import com.lorritra.edu.model.Course_list_toAssign;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network calls go through the app-wide Volley queue, and their listeners run on the main
 * thread, so they update these view fields directly.
 */
public class User_Detail_Activity extends AppCompatActivity {
    private Toolbar mToolbar;
    public ImageView user_img;
    /**
     * edit_btn and delete_btn are TextViews used as buttons; both get the alternate colour and
     * their click handlers in onCreate.
     */
    public TextView user_name, user_email, active_status, status_txt, assigned_groups_txt, edit_btn, delete_btn;
    public RelativeLayout user_main_layout;
    RelativeLayout root_layout,upper_layout;
    public ImageView back_btn;
    RequestQueue queue;
    Intent getData;
    SharedPreferences prefs;
    SharedPreferences sharedPreferences;
    /**
     * The two ids start empty and are replaced by intent extras. getAssignedCourses parses both as
     * integers, and business_userid is also sent in every profile, delete and assign request.
     */
    String business_userid = "";
    String business_id = "";
    /**
     * Index of this user's row in User_List_Activity.user_list; a successful delete removes
     * exactly this index from that list.
     */
    int pass_position;
    FloatingActionButton assign_course_btn;
    MaterialProgressBar loading_progress,bottom_progress,loading_progress_course;
    SharedPreferences.Editor editor;
    /**
     * This list object is handed to madapter once, so later loads clear and append to it rather
     * than replacing it; replacing it would leave the adapter showing the old list.
     */
    ArrayList<Assigned_Course_List> assigned_course_list;
    RecyclerView assigned_course_recycler_list, business_recycler_list;
    /**
     * Holds the page after the last one requested by scrolling, and stays 0 until the first
     * load-more. The response handlers check this field, not the page they asked for, to decide
     * whether an empty or failed result is shown to the user.
     */
    int page_number = 0;
    User_Detail_Adapter madapter;
    CourseList_Adapter course_list_adapter;
    /**
     * Replaced with a new list on every getCourseList call; the dialog's adapter captures
     * whichever list exists when it is built.
     */
    ArrayList<Course_list_toAssign> course_list_toAssign;
    TextView no_courses_txt;
    /**
     * Rebuilt on each showCourseListDialog call; the assign request's listeners dismiss whatever
     * dialog this field holds at that moment.
     */
    Dialog courseListDialog;
    RelativeLayout parent_relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail_page);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        prefs = App.preference().getPreferences();
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tint the status bar with the dark theme colour
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationIcon(R.drawable.btn_back);

        // The toolbar back arrow closes the screen with the same enter/exit animation used by the
        // system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // The list must exist before madapter is built below, because the adapter keeps this
        // reference for its whole life.
        assigned_course_list = new ArrayList<>();
        getData = getIntent();
        // Missing string extras leave these fields null. getAssignedCourses would then throw while
        // parsing, before any request is sent.
        if (getData != null) {
            business_id = getData.getStringExtra("business_id");
            business_userid = getData.getStringExtra("business_userid");
            // With no "pass_position" extra the position defaults to 1, and delete then removes
            // the second row of the user list.
            pass_position = getData.getIntExtra("pass_position", 1);
        }
        user_main_layout = findViewById(R.id.user_main_layout);
        root_layout = findViewById(R.id.root_layout);
        user_img = findViewById(R.id.user_img);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.user_email);
        active_status = findViewById(R.id.active_status);
        status_txt = findViewById(R.id.status_txt);
        assigned_groups_txt = findViewById(R.id.assigned_groups_txt);
        assign_course_btn = (FloatingActionButton) findViewById(R.id.assign_course_btn);
        edit_btn = findViewById(R.id.edit_btn);
        edit_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
        delete_btn = findViewById(R.id.delete_btn);
        delete_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        // On API 21 and above the spinner is tinted through a tint list. Older versions instead
        // get a colour filter on the indeterminate drawable, and only when that drawable exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        bottom_progress = (MaterialProgressBar) findViewById(R.id.bottom_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottom_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (bottom_progress.getIndeterminateDrawable() != null)
                bottom_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        no_courses_txt = findViewById(R.id.no_courses_txt);
        active_status.setTextColor(Constants.THEME_VALUE);
        assigned_groups_txt.setTextColor(Constants.THEME_VALUE);
        assign_course_btn.setBackgroundColor(Constants.THEME_VALUE);
        assigned_groups_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        user_name.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        user_email.setTypeface(App.getOpenSansRegular());
        active_status.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        status_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        edit_btn.setTypeface(App.getOpenSansRegular());
        delete_btn.setTypeface(App.getOpenSansRegular());
        assigned_course_recycler_list = findViewById(R.id.assigned_course_recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        assigned_course_recycler_list.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter changes don't resize the list view itself, so
        // it can skip re-measuring on each notify.
        assigned_course_recycler_list.setHasFixedSize(true);
        madapter = new User_Detail_Adapter(this, assigned_course_list);
        assigned_course_recycler_list.setAdapter(madapter);
        assign_course_btn.setColorNormal(Constants.THEME_VALUE_ACCENT);
        assign_course_btn.setColorPressed(Constants.THEME_VALUE_DARK);
        // Each load-more trigger shows the bottom spinner and records page+1 in page_number before
        // requesting that page. Results are appended, so earlier pages stay on screen.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                bottom_progress.setVisibility(View.VISIBLE);
                page_number = page + 1;
                getAssignedCourses(page, false, true);
            }
        };
        assigned_course_recycler_list.addOnScrollListener(scrollListener);
        // The button is visible only when the profile reports an active user (see getUserDetail),
        // so assignment is reachable only for active users.
        assign_course_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCourseListDialog();
            }
        });
        // Opens AddUsersActivity in edit mode with the same user id and list position. Coming back
        // runs onResume, which reloads the profile and courses to show any changes.
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(User_Detail_Activity.this, AddUsersActivity.class);
                i.putExtra("from", "edit");
                i.putExtra("business_userid", business_userid);
                i.putExtra("pass_position", pass_position);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
        // Deletion starts immediately on tap, with no confirmation step.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteBusinessUser();
            }
        });
        // The profile is requested here and again in onResume, so it is fetched twice when the
        // screen first opens.
        getUserDetail();
    }

    /**
     * Posts a removal of business_userid under the signed-in account. On a "true" status it
     * removes the row from User_List_Activity's static list, updates that screen's empty state and
     * closes this screen. Any other status or a network error only shows the retry message.
     */
    public void DeleteBusinessUser() {
        loading_progress.setVisibility(View.VISIBLE);
        String url = Constants.REMOVE_BUSINESS_USERS;
        AppLog.e("Dleete ", " " + url);
        StringRequest deleteuser = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading_progress.setVisibility(View.GONE);
                        AppLog.e("DeleteBusinessUser", "response ===" + response);
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            String status = responseobj.getString("status");
                            // The status is compared as text, so only the exact string "true"
                            // counts as success; a JSON boolean true also reads as "true" through
                            // getString.
                            if (status.equals("true")) {
                                String message = responseobj.getString("message");
                                Util.showMessage(root_layout, message);
                                // This assumes User_List_Activity's list still has this user at
                                // pass_position. If that list changed since this screen opened,
                                // another row would be removed, or an IndexOutOfBoundsException
                                // would be thrown and caught below.
                                User_List_Activity.user_list.remove(pass_position);
                                User_List_Activity.madapter.notifyDataSetChanged();
                                // The user-list screen swaps its recycler for the "no users" text
                                // when the last user is removed, so it is correct when it comes
                                // back into view.
                                if (User_List_Activity.user_list.size() > 0) {
                                    User_List_Activity.no_users_txt.setVisibility(View.GONE);
                                    User_List_Activity.users_recycler_list.setVisibility(View.VISIBLE);

                                } else {
                                    User_List_Activity.no_users_txt.setVisibility(View.VISIBLE);
                                    User_List_Activity.users_recycler_list.setVisibility(View.GONE);
                                }
                                finish();
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            } else {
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
                Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
            }
        }) {
            // Volley calls getParams when it builds the POST body; business_id is the "user_id"
            // saved in preferences, meaning the signed-in account, not the intent's business_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", prefs.getString("user_id", ""));
                params.put("user_id", business_userid);
                return params;
            }
        };
        queue = App.instance().getRequestQueue();
        // Each attempt waits up to 10000 ms. Because retry rethrows the error, Volley stops after
        // the first failure and calls the error listener, whatever the retry count says.
        queue.add(deleteuser).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(final VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * Fetches the profile with a GET and fills the name, email, status and photo. Nothing is shown
     * to the user on a network error or a non-"true" status.
     */
    public void getUserDetail() {
        loading_progress.setVisibility(View.VISIBLE);
        // The user id goes into the query string as it is, without URL encoding.
        String URL = Constants.API_URL + "profileinfo?user_id=" + business_userid;
        AppLog.e("getUserDetail ", " " + URL);
        StringRequest firstpost = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.e("getuser_detail", response);
                try {
                    JSONObject responseobj = new JSONObject(response);
                    String status = responseobj.getString("status");
                    if (status.equals("true")) {
                        JSONObject result_object = responseobj.getJSONObject("result");
                        // These values are discarded, but getString still throws if any key is
                        // missing, which skips every view update that follows.
                        result_object.getString("id");
                        result_object.getString("first_name");
                        result_object.getString("last_name");
                        String name = result_object.getString("username");
                        String mail = result_object.getString("email");
                        String image = result_object.getString("user_image");
                        String active_s = result_object.getString("active_status");
                        // The name is shown with only its first letter upper case, e.g. "eDITOR"
                        // becomes "Editor". An empty name clears the field instead, since
                        // substring(0, 1) would throw on it.
                        if (!TextUtils.isEmpty(name)) {
                            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                            user_name.setText(name);
                        } else {
                            user_name.setText("");
                        }
                        user_email.setText(mail);
                        // Only the value "1", compared ignoring case, counts as active, and it
                        // also shows the assign button. Any other value, including an empty
                        // string, shows "Inactive" and hides the button.
                        if (active_s.equalsIgnoreCase("1")) {
                            active_status.setText("Active");
                            assign_course_btn.setVisibility(View.VISIBLE);
                        } else {
                            active_status.setText("Inactive");
                            assign_course_btn.setVisibility(View.GONE);
                        }
                        // An empty image URL shows the default avatar directly. Otherwise Picasso
                        // shows the default as a placeholder until the remote image loads.
                        if (!TextUtils.isEmpty(image)) {
                            App.getPicasso().load(image).placeholder(R.drawable.defaul_user_img).into(user_img);
                        } else {
                            user_img.setImageResource(R.drawable.defaul_user_img);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.instance().addToRequestQueue(firstpost);
    }

    /**
     * Loads one page of assigned courses and appends it to assigned_course_list. Page_number
     * selects which spinner shows and is sent as page_no; the two boolean flags are not read by
     * this method.
     */
    public void getAssignedCourses(final int Page_number, final boolean is_pull_to_refresh, final boolean load_more) {
        // Page 0 uses the central spinner and later pages use the bottom one, so a load-more does
        // not cover the list already on screen.
        if (Page_number == 0) {
            loading_progress.setVisibility(View.VISIBLE);
            bottom_progress.setVisibility(View.GONE);
        } else {
            loading_progress.setVisibility(View.GONE);
            bottom_progress.setVisibility(View.VISIBLE);
        }
        // Integer.parseInt requires both ids to be plain decimal strings. For example "12" and
        // "34" on page 0 give "?business_id=12&user_id=34&page_no=0", while null or "abc" throws
        // NumberFormatException.
        String URL = Constants.ASSIGNED_COURSE + "?business_id=" + Integer.parseInt(business_id) + "&user_id=" + Integer.parseInt(business_userid) + "&page_no=" + Page_number;
        AppLog.e("assignedcourse ", " " + URL);
        StringRequest firstpost = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.e("get_assigned_courses", response);
                // Both spinners are hidden before parsing, so they also clear when the body is not
                // valid JSON.
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);
                try {
                    JSONObject responseobj = new JSONObject(response);
                    String status = responseobj.getString("status");
                    if (status.equals("true")) {
                        JSONArray result_array = responseobj.getJSONArray("result");
                        // Rows are appended rather than replacing the list; callers that want a
                        // fresh list, such as onResume and a successful assignment, clear it
                        // first.
                        if (result_array.length() > 0) {
                            assigned_course_recycler_list.setVisibility(View.VISIBLE);
                            no_courses_txt.setVisibility(View.GONE);
                            for (int i = 0; i < result_array.length(); i++) {
                                String course_id = result_array.getJSONObject(i).getString("course_id");
                                String course_title = result_array.getJSONObject(i).getString("course_title");
                                String course_image = result_array.getJSONObject(i).getString("course_image");
                                String course_percentage = result_array.getJSONObject(i).getString("course_percentage");
                                String assigned_date = result_array.getJSONObject(i).getString("assigned_date");
                                String course_sub_title = result_array.getJSONObject(i).getString("course_sub_title");
                                assigned_course_list.add(new Assigned_Course_List(course_id, course_title, course_image, course_percentage, assigned_date, course_sub_title));
                            }
                            madapter.notifyDataSetChanged();
                        } else {
                            // An empty page shows the "no courses" text only while page_number is
                            // still 0. An empty later page therefore just ends the scrolling and
                            // keeps the list visible.
                            if (page_number == 0) {
                                assigned_course_recycler_list.setVisibility(View.GONE);
                                no_courses_txt.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A non-"true" status shows the retry message only while page_number is 0,
                        // so failures on later pages stay silent.
                        loading_progress.setVisibility(View.GONE);
                        bottom_progress.setVisibility(View.GONE);
                        if (page_number == 0) {
                            Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);
                // Network failures follow the same rule as a non-"true" status: a message only
                // while page_number is 0.
                if (page_number == 0) {
                    Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
                }
            }
        });
        queue = App.instance().getRequestQueue();
        // Same policy as the delete request: a 10000 ms timeout per attempt, and the first failure
        // goes straight to the error listener.
        queue.add(firstpost).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(final VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
                throw error;
            }
        });

    }

    /**
     * Kept as a field so it stays attached to the recycler for the life of the activity; it is
     * created in onCreate.
     */
    public EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and notifying before the reload empties the screen first, so rows from before
        // an edit or assignment are not duplicated when page 0 is appended again.
        assigned_course_list.clear();
        madapter.notifyDataSetChanged();
        getAssignedCourses(0, false, false);
        getUserDetail();
    }

    /**
     * Builds a new dimmed dialog on each tap, starts fetching the business's courses, and shows
     * the dialog with its spinner running until the list arrives.
     */
    public void showCourseListDialog() {
        courseListDialog = new Dialog(this, R.style.NewDialog);
        Window window = courseListDialog.getWindow();
        // 0.7 dims the activity behind the dialog to 70% black; FLAG_DIM_BEHIND is what makes the
        // dim amount take effect.
        courseListDialog.getWindow().getAttributes().dimAmount = 0.7f;
        courseListDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        courseListDialog.setContentView(R.layout.course_list_popup);
        business_recycler_list = courseListDialog.findViewById(R.id.business_recycler_list);
        parent_relative=courseListDialog.findViewById(R.id.parent_relative);
        upper_layout = courseListDialog.findViewById(R.id.upper_layout);
        upper_layout.setBackgroundColor(Constants.THEME_VALUE);
        // The cast requires the popup's parent_relative background to be a GradientDrawable; any
        // other drawable throws ClassCastException here. The stroke is set 2 px wide in the theme
        // colour.
        GradientDrawable myGrad = (GradientDrawable)parent_relative.getBackground();
        myGrad.setStroke(2,Constants.THEME_VALUE);
        loading_progress_course = (MaterialProgressBar) courseListDialog.findViewById(R.id.loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress_course.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress_course.getIndeterminateDrawable() != null)
                loading_progress_course.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        loading_progress_course.setVisibility(View.VISIBLE);
        // getCourseList must run before the adapter is built, because it swaps in the new
        // course_list_toAssign that the adapter then captures. Its response arrives later on the
        // main thread, fills that same list and attaches the adapter.
        getCourseList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        business_recycler_list.setLayoutManager(layoutManager);
        course_list_adapter = new CourseList_Adapter(User_Detail_Activity.this, course_list_toAssign);
        back_btn = courseListDialog.findViewById(R.id.back_btn);
        // back_btn is looked up before show() and its listener set just after; the dialog can only
        // be closed through it or by a successful or failed assignment.
        courseListDialog.show();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseListDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the courses of the signed-in business account and fills course_list_toAssign, then
     * attaches the dialog's adapter to show them.
     */
    public void getCourseList() {
        // A new list is created on every call, so opening the dialog again never shows courses
        // from the previous fetch.
        course_list_toAssign = new ArrayList<>();
        RequestQueue requestQueue = App.instance().getRequestQueue();
        String URL = Constants.GET_BUSINESS_COURSE_LIST + "?business_id=" + prefs.getString("user_id", "");
        AppLog.e("URL of the My questions", URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog spinner is hidden before parsing, so it also clears when
                            // the response is malformed.
                            loading_progress_course.setVisibility(View.GONE);
                            JSONObject resObj = new JSONObject(response);
                            // The course array is nested as result.result. Any other shape throws
                            // JSONException, which is caught, and the dialog list stays empty.
                            JSONObject innerResObj = resObj.getJSONObject("result");
                            JSONArray resArray = innerResObj.getJSONArray("result");
                            for (int i = 0; i < resArray.length(); i++) {
                                String course_id = resArray.getJSONObject(i).getString("course_id");
                                String course_name = resArray.getJSONObject(i).getString("course_title");
                                String course_img = resArray.getJSONObject(i).getString("course_image");
                                course_list_toAssign.add(new Course_list_toAssign(course_id, course_name, course_img));
                            }
                            // The adapter is attached only after the list is filled, so the rows
                            // appear in one pass with no separate notify call.
                            business_recycler_list.setAdapter(course_list_adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_progress_course.setVisibility(View.GONE);
                Util.showMessage(root_layout, getResources().getString(R.string.pls_try));
            }
        });
        // A retry count of 0 together with the rethrow means one 10000 ms attempt, after which the
        // error listener shows the retry message.
        requestQueue.add(request).setRetryPolicy(new RetryPolicy() {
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

    /**
     * Binds assigned_course_list rows to the course title, progress, assignment date, subtitle and
     * image. It reads the activity's list directly, so every clear or append must be followed by a
     * notify call.
     */
    public class User_Detail_Adapter extends RecyclerView.Adapter<CustomViewHolder> {
        Context context;
        ArrayList<Assigned_Course_List> assigned_course_lists;
        CustomViewHolder custom_holder;

        public User_Detail_Adapter(Activity activity, ArrayList<Assigned_Course_List> assigned_course_list) {
            this.context = activity;
            assigned_course_lists = assigned_course_list;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Inflating with a null parent means the item root's layout_width and layout_height
            // attributes are not applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_course_list_repeat_item, null);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            holder.course_name.setText(assigned_course_lists.get(position).getCourse_title());
            // The percentage is shown with a percent sign appended, e.g. "75" becomes "75%".
            holder.progress_value.setText(assigned_course_lists.get(position).getCourse_percentage() + "%");
            holder.assigned_time_value.setText(assigned_course_lists.get(position).getAssigned_date());
            holder.description_txt.setText(assigned_course_lists.get(position).getCourse_sub_title());
            // Courses without an image URL show the default user image, and the same drawable
            // serves as Picasso's placeholder while a remote image loads.
            if (TextUtils.isEmpty(assigned_course_lists.get(position).getCourse_image())) {
                holder.course_img.setImageResource(R.drawable.defaul_user_img);
            } else {
                App.getPicasso().load(assigned_course_lists.get(position).getCourse_image()).placeholder(R.drawable.defaul_user_img).into(holder.course_img);
            }

        }

        @Override
        public int getItemCount() {
            return assigned_course_lists.size();
        }
    }

    /**
     * Finds the views of one assigned-course row and applies the theme colour and fonts once per
     * holder, so onBindViewHolder only has to set text and images.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView course_img;
        public TextView course_name_txt, course_name, progress_txt, progress_value, assigned_time_txt, assigned_time_value, description_txt;
        public RelativeLayout user_main_layout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            user_main_layout = (RelativeLayout) itemView.findViewById(R.id.user_main_layout);
            course_img = (ImageView) itemView.findViewById(R.id.course_img);
            course_name_txt = (TextView) itemView.findViewById(R.id.course_name_txt);
            course_name = (TextView) itemView.findViewById(R.id.course_name);
            progress_txt = (TextView) itemView.findViewById(R.id.progress_txt);
            progress_value = (TextView) itemView.findViewById(R.id.progress_value);
            assigned_time_txt = (TextView) itemView.findViewById(R.id.assigned_time_txt);
            assigned_time_value = (TextView) itemView.findViewById(R.id.assigned_time_value);
            description_txt = (TextView) itemView.findViewById(R.id.description_txt);
            progress_txt.setTextColor(Constants.THEME_VALUE);
            progress_value.setTextColor(Constants.THEME_VALUE);
            assigned_time_txt.setTextColor(Constants.THEME_VALUE);
            assigned_time_value.setTextColor(Constants.THEME_VALUE);
            course_name_txt.setTypeface(App.getOpenSansRegular());
            course_name.setTypeface(App.getOpenSansRegular());
            progress_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            progress_value.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            assigned_time_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            assigned_time_value.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
            description_txt.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        }

    }

    /**
     * The system back button uses the same exit animation as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Lists the courses that can be assigned in the dialog; tapping a row shows the dialog spinner
     * and posts that course's id through CourseListSelection.
     */
    public class CourseList_Adapter extends RecyclerView.Adapter<CouseListHolder> {
        Context context;
        ArrayList<Course_list_toAssign> course_list_toAssign;
        CouseListHolder custom_holder;

        public CourseList_Adapter(Activity activity, ArrayList<Course_list_toAssign> course_list_toAssign) {
            this.context = activity;
            this.course_list_toAssign = course_list_toAssign;
        }

        @Override
        public CouseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courselist_popup_items, null);
            return new CouseListHolder(view);
        }

        @Override
        public void onBindViewHolder(CouseListHolder holder, final int position) {
            holder.course_name_txt.setText(course_list_toAssign.get(position).getCourse_title());
            if (TextUtils.isEmpty(course_list_toAssign.get(position).getCourse_img())) {
                holder.course_img.setImageResource(R.drawable.defaul_user_img);
            } else {
                // Unlike the assigned-course rows, no placeholder is set, so a recycled row can
                // show the previous course's image until the new one loads.
                App.getPicasso().load(course_list_toAssign.get(position).getCourse_img()).into(holder.course_img);
            }

            // position is captured when the row is bound; this list does not change while the
            // dialog is open, so the captured index still points at the same course.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loading_progress_course.setVisibility(View.VISIBLE);
                    CourseListSelection(course_list_toAssign.get(position).getCourse_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return course_list_toAssign.size();
        }
    }

    /**
     * Finds the views of one dialog row; item_layout is the tap target wired in onBindViewHolder.
     */
    public class CouseListHolder extends RecyclerView.ViewHolder {
        public ImageView course_img;
        public TextView course_name_txt;
        public RelativeLayout item_layout;

        public CouseListHolder(View itemView) {
            super(itemView);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            course_img = (ImageView) itemView.findViewById(R.id.course_img);
            course_name_txt = (TextView) itemView.findViewById(R.id.course_title_txt);
            course_name_txt.setTypeface(App.getOpenSansRegular());

        }

    }

    /**
     * Posts an assignment of course_id to business_userid under the signed-in account. On a "true"
     * status it reloads the assigned courses from page 0 and closes the dialog. Any other status
     * only hides the spinner and leaves the dialog open.
     */
    private void CourseListSelection(final String course_id) {
        String url = Constants.ASSIGN_COURSE;
        AppLog.e("CourseListSelection ", " " + url);
        StringRequest assigncourse = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("assign_course_details", response);
                        try {
                            loading_progress_course.setVisibility(View.GONE);
                            JSONObject response_obj = new JSONObject(response);
                            String status_str = response_obj.getString("status");
                            if (status_str.equals("true")) {
                                // The list is cleared before requesting page 0 so the reload
                                // replaces the old rows instead of appending to them; the notify
                                // below shows the empty list until the new page arrives.
                                assigned_course_list.clear();
                                getAssignedCourses(0, false, false);
                                madapter.notifyDataSetChanged();
                                courseListDialog.dismiss();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure closes the dialog with no message, and the dialog spinner is
                // left as it was.
                courseListDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same identity fields as the delete request plus the chosen course_id, sent as
                // the form-encoded POST body.
                Map<String, String> params = new HashMap<>();
                params.put("business_id", prefs.getString("user_id", ""));
                params.put("user_id", business_userid);
                params.put("course_id", course_id);
                return params;
            }
        };
        queue = App.instance().getRequestQueue();
        // Again a 10000 ms timeout per attempt, and the rethrow sends the first failure to the
        // error listener.
        queue.add(assigncourse).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(final VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        courseListDialog.dismiss();
                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * On API 24 and above the base context is wrapped with the stored app language before super
     * attaches it, so resources resolve through the wrapped context. Earlier versions attach the
     * context unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newBase = MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue());
        }
        super.attachBaseContext(newBase);
    }
}
