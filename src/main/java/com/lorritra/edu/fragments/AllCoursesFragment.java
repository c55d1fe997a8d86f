/*
 * Shows one scrollable course list in one of seven modes chosen by the "which_list" argument:
 * wishlist, a category, the user's own courses, a course type, a search, a named course group, or
 * recommended courses. onCreateView picks the mode, requests page 1 and installs a scroll listener
 * that asks for the next page once the last row is on screen. Each request method parses the JSON
 * reply into the static course_array_list, then builds a fresh adapter for page 1 or refreshes the
 * current one for later pages. The paging counters are shared by every listener, so each list
 * switch resets them together.
 */
package com.lorritra.edu.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.api.ApiRecommended;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.api.abstracts.ApiCallback;
import com.lorritra.edu.model.Course_list;
import com.lorritra.edu.model.RecommendedCourse;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesFragment extends Fragment {

    /**
     * Static, so every instance of this fragment fills and reads the same list. Both adapters are
     * built over this one list, and the request methods clear it for page 1 and append to it for
     * later pages.
     */
    public static ArrayList<Course_list> course_array_list = new ArrayList<>();
    /**
     * Set again from scratch each time a page-1 reply of an all-courses style list arrives. The
     * scroll listeners test it for null so they don't page before anything has loaded.
     */
    public static AllCourseListAdapter courseListAdapter;
    /**
     * Built only from the my-courses replies. APICallsetFeaturedUnfeatured refreshes it after a
     * featured flag changes.
     */
    public static MyCourseListAdapter myCourseListAdapter;
    ListView view_all_course_lv;
    MaterialProgressBar loading_progress, bottom_progress;
    TextView empty_text;
    TextView title_bar;
    private Toolbar mToolbar;
    Spinner course_type;
    Intent intent;
    /**
     * selected_price, instruction_level and sort hold the codes picked in the filter dialog and
     * are sent with every later page of the filtered list. Empty means no filter for that field.
     */
    String selected_category, selected_category_id, selected_price = "", instruction_level = "", courseType, sort = "", type = "";
    SharedPreferences prefs;
    Typeface openSans;
    public DisplayMetrics metrics_;
    ArrayList<String> course_type_data = new ArrayList<>();
    /**
     * refine_page_no is the last page asked for. refine_PreviousTotalCount is the row count at
     * which that request was fired, so the same count can't trigger a second request.
     */
    int refine_PreviousTotalCount = 0, refine_page_no = 1;
    /**
     * Set when a later page is requested. Every reply handler clears it again.
     */
    boolean refine_loadmore = false;
    FloatingActionButton sort_filter;
    CoordinatorLayout root;
    Dialog filterDialog;
    TextView price_txt, ins_level_txt, sort_by_txt, apply_filter, clear_filter;
    LinearLayout price, ins_level, sort_by, price_layout, ins_layout, sort_layout, bottom_layout;
    ImageView back_btn, price_icon, ins_icon, sort_icon;
    RelativeLayout action_bar_layout;

    RadioButton free, lessthan_fifty, fifty, hundred, two_hundred, four_hundred,
            all, beginner, intermediate, advanced, featured,
            free_courses, top_rating, top_free, top_paid, most_viewed;

    View div3;
    /**
     * Starts as an empty list, so a fragment made without newInstance falls through to
     * apiCallRecommended in recommended mode.
     */
    List<RecommendedCourse> recommandedList = new ArrayList<>();
    String search_txt;
    Animation animation;
    Random mRandom;
    /**
     * Keeps the given list for the recommended mode. The "which_list" arguments that onCreateView
     * needs must still be set by the caller.
     */
    public static AllCoursesFragment newInstance(final List<RecommendedCourse> recommandedList) {
        AllCoursesFragment frag = new AllCoursesFragment();
        frag.recommandedList = recommandedList;
        return frag;
    }

    /**
     * Loads the shared preferences, the OpenSans typeface from assets and the screen metrics once
     * per fragment. getActivity() is already attached here, so these calls have an activity to
     * use.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = App.preference().getPreferences();
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        metrics_ = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics_);
        mRandom = new Random();
    }

    /**
     * Builds the view, styles the progress bars and the spinner, and wires the filter button. It
     * then branches on the "which_list" argument to make the first request and install that mode's
     * paging listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.view_all_courses, container, false);

        view_all_course_lv = (ListView) rootView.findViewById(R.id.all_courses);
        sort_filter = (FloatingActionButton) rootView.findViewById(R.id.sort_filter);

        loading_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        // The tint list API exists only from Lollipop. Older releases tint the indeterminate
        // drawable with a colour filter, and only when the bar has one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        bottom_progress = (MaterialProgressBar) rootView.findViewById(R.id.bottom_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottom_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (bottom_progress.getIndeterminateDrawable() != null)
                bottom_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        // Relies on HomeActivity's static search view being set before this fragment builds its
        // view.
        HomeActivity.search_txtview.setVisibility(View.GONE);
        empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        root = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        div3 = rootView.findViewById(R.id.div3);
        title_bar = (TextView) rootView.findViewById(R.id.title_bar);

        empty_text.setTypeface(openSans);
        title_bar.setTypeface(openSans, Typeface.BOLD);

        course_type = (Spinner) rootView.findViewById(R.id.course_type);
        // The field list survives when the view is rebuilt for the same instance, so it is emptied
        // first to avoid listing the two choices twice.
        course_type_data.clear();
        course_type_data.add(getResources().getString(R.string.all_courses));
        course_type_data.add(getResources().getString(R.string.compl_courses));

        sort_filter.setColorNormal(Constants.ALTERNATE_COLOR);
        sort_filter.setColorPressed(Constants.ALTERNATE_COLOR);

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, course_type_data);
        // Drop down layout style - list view with radio button
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner

        course_type.setAdapter(spinnerArrayAdapter);

        // Matches by the displayed string rather than by index, comparing against the same two
        // resources the list was built from.
        course_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String spin_value = parent.getSelectedItem().toString();
                // The rows shown are cleared, so that they page nothing of the list asked for.
                course_array_list.clear();
                if (myCourseListAdapter != null)
                    myCourseListAdapter.notifyDataSetChanged();
                if (spin_value.equalsIgnoreCase(getResources().getString(R.string.all_courses))) {
                    // A Spinner also reports its initial selection after layout, so this can run
                    // without a tap. Switching back from completed courses restarts at page 1.
                    APICallMycourseList("all", 1);
                    refine_page_no = 1;
                    refine_PreviousTotalCount = 0;
                } else if (spin_value.equalsIgnoreCase(getResources().getString(R.string.compl_courses))) {
                    // Switching to completed courses restarts at page 1. The listener installed
                    // here keeps paging through whichever list the spinner shows, so it also
                    // serves a later switch back to all courses.
                    APICallMycourseList("completed", 1);
                    refine_page_no = 1;
                    refine_PreviousTotalCount = 0;
                    view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(final AbsListView view, final int
                                scrollState) {

                        }

                        @Override
                        public void onScroll(final AbsListView view, final int
                                firstVisibleItem, final int visibleItemCount,
                                             final int totalItemCount) {

                            // No rows or no adapter means no page has loaded yet, so there is
                            // nothing to page from.
                            if (totalItemCount == 0 || myCourseListAdapter == null) {
                                return;
                            }
                            if (refine_PreviousTotalCount == totalItemCount) {
                                return;
                            }
                            // lastItem counts the rows up to the bottom of the screen, e.g. first
                            // 3 plus 7 visible gives 10. When this equals a total of 10, the last
                            // row is showing.
                            int lastItem = firstVisibleItem + visibleItemCount;
                            if (lastItem == totalItemCount) {
                                refine_PreviousTotalCount = totalItemCount;
                                refine_page_no++;
                                refine_loadmore = true;
                                // Position 0 is the all-courses entry added first to
                                // course_type_data. Any other position asks for completed courses.
                                APICallMycourseList(course_type.getSelectedItemPosition() == 0 ? "all" : "completed", refine_page_no);
                            }

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.appear_bottom_right_in);
        // Each tap builds a new full-screen dialog and inflates filter_layout into it, so no radio
        // choice from an earlier opening is kept.
        sort_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterDialog = new Dialog(getActivity(), R.style.DialogAnimation);
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                Window window = filterDialog.getWindow();

                // status bar color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setStatusBarColor exists only from Lollipop. Earlier releases keep the
                    // default status bar colour.
                    window.setStatusBarColor(Constants.THEME_VALUE_DARK);
                }
                // The layout size is set before setContentView, and the dialog fills the screen so
                // the side menu and the option panel sit side by side.
                filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                filterDialog.setContentView(R.layout.filter_layout);
                filterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                filterDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

                TextView action_bar_txt = (TextView) filterDialog.findViewById(R.id.action_bar_txt);
                action_bar_txt.setTypeface(openSans);

                final RelativeLayout rightlayout = (RelativeLayout) filterDialog.findViewById(R.id.rightLayout);
                // The same loaded animation is replayed on the option panel at opening and on
                // every tab switch.
                rightlayout.startAnimation(animation);

                LinearLayout menu = (LinearLayout) filterDialog.findViewById(R.id.menu);
                menu.setBackgroundColor(Constants.THEME_VALUE_DARK);

                price = (LinearLayout) filterDialog.findViewById(R.id.price);
                ins_level = (LinearLayout) filterDialog.findViewById(R.id.ins_level);
                sort_by = (LinearLayout) filterDialog.findViewById(R.id.sort_by);

                price_txt = (TextView) filterDialog.findViewById(R.id.price_txt);
                ins_level_txt = (TextView) filterDialog.findViewById(R.id.ins_level_txt);
                sort_by_txt = (TextView) filterDialog.findViewById(R.id.sort_by_txt);

                apply_filter = (TextView) filterDialog.findViewById(R.id.apply);
                clear_filter = (TextView) filterDialog.findViewById(R.id.clear);

                back_btn = (ImageView) filterDialog.findViewById(R.id.back_btn);
                price_layout = (LinearLayout) filterDialog.findViewById(R.id.price_layout);
                ins_layout = (LinearLayout) filterDialog.findViewById(R.id.ins_layout);
                sort_layout = (LinearLayout) filterDialog.findViewById(R.id.sort_layout);

                action_bar_layout = (RelativeLayout) filterDialog.findViewById(R.id.action_bar_layout);
                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                bottom_layout = (LinearLayout) filterDialog.findViewById(R.id.bottom_layout);

                price_icon = (ImageView) filterDialog.findViewById(R.id.price_icon);
                ins_icon = (ImageView) filterDialog.findViewById(R.id.ins_icon);
                sort_icon = (ImageView) filterDialog.findViewById(R.id.sort_by_icon);

                apply_filter.setBackgroundColor(Constants.THEME_VALUE);
                clear_filter.setBackgroundColor(Constants.THEME_VALUE);

                // The codes are cleared at every opening, to match the freshly inflated, unchecked
                // buttons. Applying with nothing checked therefore leaves all three empty.
                selected_price = "";
                instruction_level = "";
                sort = "";

                //Filter fields
                free = (RadioButton) filterDialog.findViewById(R.id.free);
                lessthan_fifty = (RadioButton) filterDialog.findViewById(R.id.lessthan_fifty);
                fifty = (RadioButton) filterDialog.findViewById(R.id.fifty);
                hundred = (RadioButton) filterDialog.findViewById(R.id.hundred);
                two_hundred = (RadioButton) filterDialog.findViewById(R.id.two_hundred);
                four_hundred = (RadioButton) filterDialog.findViewById(R.id.four_hundred);
                all = (RadioButton) filterDialog.findViewById(R.id.appropriate);
                beginner = (RadioButton) filterDialog.findViewById(R.id.beginner);
                intermediate = (RadioButton) filterDialog.findViewById(R.id.intermediate);
                advanced = (RadioButton) filterDialog.findViewById(R.id.advanced);
                featured = (RadioButton) filterDialog.findViewById(R.id.featured);
                free_courses = (RadioButton) filterDialog.findViewById(R.id.free_courses);
                top_rating = (RadioButton) filterDialog.findViewById(R.id.top_rating);
                top_free = (RadioButton) filterDialog.findViewById(R.id.top_free);
                top_paid = (RadioButton) filterDialog.findViewById(R.id.top_paid);
                most_viewed = (RadioButton) filterDialog.findViewById(R.id.most_viewed);

                price_txt.setTypeface(openSans);
                ins_level_txt.setTypeface(openSans);
                sort_by_txt.setTypeface(openSans);
                apply_filter.setTypeface(openSans);
                clear_filter.setTypeface(openSans);
                free.setTypeface(openSans);
                lessthan_fifty.setTypeface(openSans);
                fifty.setTypeface(openSans);
                hundred.setTypeface(openSans);
                two_hundred.setTypeface(openSans);
                four_hundred.setTypeface(openSans);
                all.setTypeface(openSans);
                beginner.setTypeface(openSans);
                intermediate.setTypeface(openSans);
                advanced.setTypeface(openSans);
                featured.setTypeface(openSans);
                free_courses.setTypeface(openSans);
                top_rating.setTypeface(openSans);
                top_free.setTypeface(openSans);
                top_paid.setTypeface(openSans);
                most_viewed.setTypeface(openSans);

                // The labels show the ranges that apply_filter turns into codes, e.g. the "50 -
                // 99" button gives "50-99".
                lessthan_fifty.setText(getResources().getString(R.string.less_than) + " " + Constants.CURRENCY_VALUE + " 50");
                fifty.setText(Constants.CURRENCY_VALUE + " 50" + " - " + Constants.CURRENCY_VALUE + " 99");
                hundred.setText(Constants.CURRENCY_VALUE + " 100" + " - " + Constants.CURRENCY_VALUE + " 199");
                two_hundred.setText(Constants.CURRENCY_VALUE + " 200" + " - " + Constants.CURRENCY_VALUE + " 299");
                four_hundred.setText(Constants.CURRENCY_VALUE + " 400" + " - " + Constants.CURRENCY_VALUE + " 499");

                // The three tab handlers show one option group, hide the other two, and mark the
                // chosen tab by text colour and a coloured icon.
                price_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        price.setVisibility(View.VISIBLE);
                        ins_level.setVisibility(View.GONE);
                        sort_by.setVisibility(View.GONE);

                        // The chosen tab takes the orange colour and the others white. The same
                        // literal colours are used by all three handlers.
                        price_txt.setTextColor(Color.parseColor("#f4b044"));
                        ins_level_txt.setTextColor(Color.parseColor("#ffffff"));
                        sort_by_txt.setTextColor(Color.parseColor("#ffffff"));

                        price_icon.setImageResource(R.drawable.price_color);
                        ins_icon.setImageResource(R.drawable.ins_level_icon);
                        sort_icon.setImageResource(R.drawable.sort_by_icon);
                        rightlayout.startAnimation(animation);
                    }
                });

                ins_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        price.setVisibility(View.GONE);
                        ins_level.setVisibility(View.VISIBLE);
                        sort_by.setVisibility(View.GONE);

                        price_txt.setTextColor(Color.parseColor("#ffffff"));
                        ins_level_txt.setTextColor(Color.parseColor("#f4b044"));
                        sort_by_txt.setTextColor(Color.parseColor("#ffffff"));

                        price_icon.setImageResource(R.drawable.price_icon);
                        ins_icon.setImageResource(R.drawable.ins_color);
                        sort_icon.setImageResource(R.drawable.sort_by_icon);
                        rightlayout.startAnimation(animation);
                    }
                });

                sort_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        price.setVisibility(View.GONE);
                        ins_level.setVisibility(View.GONE);
                        sort_by.setVisibility(View.VISIBLE);

                        price_txt.setTextColor(Color.parseColor("#ffffff"));
                        ins_level_txt.setTextColor(Color.parseColor("#ffffff"));
                        sort_by_txt.setTextColor(Color.parseColor("#f4b044"));

                        price_icon.setImageResource(R.drawable.price_icon);
                        ins_icon.setImageResource(R.drawable.ins_level_icon);
                        sort_icon.setImageResource(R.drawable.sort_color);
                        rightlayout.startAnimation(animation);
                    }
                });

                // Reads the checked buttons into the three codes. It either shows the plain title
                // again or reloads the list with the filter applied.
                apply_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is dismissed first. The checks below still read the button
                        // states, which stay in memory after dismissal.
                        filterDialog.dismiss();

                        // The price tests run in order, so if more than one button reports
                        // checked, the last one wins, e.g. four_hundred over free. Free sends
                        // "0-0" and the first paid range starts at 1.
                        if (free.isChecked()) {
                            selected_price = "0-0";
                        }
                        if (lessthan_fifty.isChecked()) {
                            selected_price = "1-49";
                        }
                        if (fifty.isChecked()) {
                            selected_price = "50-99";
                        }
                        if (hundred.isChecked()) {
                            selected_price = "100-199";
                        }
                        if (two_hundred.isChecked()) {
                            selected_price = "200-299";
                        }
                        if (four_hundred.isChecked()) {
                            selected_price = "400-499";
                        }

                        //Instruction Level
                        if (beginner.isChecked()) {
                            instruction_level = "beginner";
                        }
                        // As with price, a later test in this group overrides an earlier one.
                        // "all" comes from the button with id appropriate.
                        if (all.isChecked()) {
                            instruction_level = "all";
                        }
                        if (intermediate.isChecked()) {
                            instruction_level = "intermediate";
                        }
                        if (advanced.isChecked()) {
                            instruction_level = "advanced";
                        }

                        //Sort By
                        if (featured.isChecked()) {
                            sort = "featured";
                        }
                        // The sort codes are single words sent as the sort_by parameter of
                        // APICallcourseList, e.g. top_rating gives "toprated".
                        if (free_courses.isChecked()) {
                            sort = "freecourses";
                        }
                        if (top_rating.isChecked()) {
                            sort = "toprated";
                        }
                        if (top_free.isChecked()) {
                            sort = "topfree";
                        }
                        if (top_paid.isChecked()) {
                            sort = "toppaid";
                        }
                        if (most_viewed.isChecked()) {
                            sort = "mostviewed";
                        }

                        // Filtering is skipped only when all three codes are still the empty
                        // strings assigned at dialog opening. In that case the title is shown and
                        // the current list is kept.
                        if (selected_price == "" && instruction_level == "" && sort == "") {
                            title_bar.setVisibility(View.VISIBLE);
                        } else {
                            title_bar.setVisibility(View.GONE);
                            // Filtered results are requested with an empty category and start
                            // again from page 1, the rows shown cleared so that they page nothing
                            // of them. The listener installed next makes further pages use the
                            // same filter values.
                            course_array_list.clear();
                            if (courseListAdapter != null)
                                courseListAdapter.notifyDataSetChanged();
                            // The category id of the list shown before is not sent. The filtered
                            // list always covers all categories.
                            APICallcourseList("", selected_price, instruction_level, sort, 1);
                            refine_page_no = 1;
                            refine_PreviousTotalCount = 0;
                            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(final AbsListView view, final int
                                        scrollState) {

                                }

                                @Override
                                public void onScroll(final AbsListView view, final int
                                        firstVisibleItem, final int visibleItemCount,
                                                     final int totalItemCount) {

                                    // Filtered pages are appended through courseListAdapter. Until
                                    // the first filtered page has built it, scrolling does
                                    // nothing.
                                    if (totalItemCount == 0 || courseListAdapter == null) {
                                        return;
                                    }
                                    if (refine_PreviousTotalCount == totalItemCount) {
                                        return;
                                    }
                                    int lastItem = firstVisibleItem + visibleItemCount;
                                    if (lastItem == totalItemCount) {
                                        refine_PreviousTotalCount = totalItemCount;
                                        refine_page_no++;
                                        refine_loadmore = true;
                                        // The filter codes are read from the fields at scroll
                                        // time, so reopening the dialog and applying changes the
                                        // codes later pages use.
                                        APICallcourseList("", selected_price, instruction_level, sort, refine_page_no);
                                    }

                                }
                            });
                        }
                    }
                });

                // Unchecks every button in the dialog. The codes themselves change only when Apply
                // is tapped.
                clear_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        free.setChecked(false);
                        lessthan_fifty.setChecked(false);
                        fifty.setChecked(false);
                        hundred.setChecked(false);
                        two_hundred.setChecked(false);
                        four_hundred.setChecked(false);
                        all.setChecked(false);
                        beginner.setChecked(false);
                        intermediate.setChecked(false);
                        advanced.setChecked(false);
                        featured.setChecked(false);
                        free_courses.setChecked(false);
                        top_rating.setChecked(false);
                        top_free.setChecked(false);
                        top_paid.setChecked(false);
                        most_viewed.setChecked(false);
                    }
                });

                // Dismissing drops the choices without applying them. The field then holds a
                // fresh, unconfigured dialog.
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                        filterDialog = new Dialog(getActivity(), R.style.DialogAnimation);
                    }
                });

                filterDialog.show();
            }
        });

        // The fragment needs arguments with a "which_list" string. Without it, getString returns
        // null and the call on it throws. The branches below compare case-insensitively.
        if (getArguments().getString("which_list").equalsIgnoreCase("wishlist")) {
            sort_filter.setVisibility(View.GONE);
            course_type.setVisibility(View.GONE);
            title_bar.setText(getArguments().getString("title"));
            // The wishlist hides the filter button and the spinner and pages through
            // APICallcourseWishlist.
            APICallcourseWishlist(1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || courseListAdapter == null) {
                        return;
                    }
                    // Example: page 1 gives 10 rows and the bottom is reached, so the count is
                    // stored as 10 and page 2 is asked for. Until page 2 adds rows the total stays
                    // 10 and this returns. A page with no rows leaves the total unchanged, so
                    // paging stops there.
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // The test also passes at once when the whole first page fits on screen, e.g.
                    // 4 rows all visible gives lastItem 4 equal to total 4. That asks for page 2
                    // without any scrolling.
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallcourseWishlist(refine_page_no);
                    }

                }
            });

        } else if (getArguments().getString("which_list").equalsIgnoreCase("all_courses")) {
            sort_filter.setVisibility(View.VISIBLE);
            course_type.setVisibility(View.GONE);
            title_bar.setText(getArguments().getString("title"));
            // The category id is kept in a field so the listener below can send it with every
            // later page.
            selected_category_id = (getArguments().getString("selected_category_id"));
            APICallcourseList(selected_category_id, "", "", "", 1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || courseListAdapter == null) {
                        return;
                    }
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallcourseList(selected_category_id, "", "", "", refine_page_no);
                    }

                }
            });

        } else if (getArguments().getString("which_list").equalsIgnoreCase("my_courses")) {
            sort_filter.setVisibility(View.GONE);
            // Only the my-courses mode shows the spinner. Its listener above switches between all
            // and completed courses.
            course_type.setVisibility(View.VISIBLE);
            title_bar.setText(getArguments().getString("title"));
            title_bar.setVisibility(View.GONE);
            // This listener always pages "all". Choosing completed in the spinner replaces it with
            // the listener that follows the spinner position.
            APICallMycourseList("all", 1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || myCourseListAdapter == null) {
                        return;
                    }
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallMycourseList("all", refine_page_no);
                    }

                }
            });
        } else if (getArguments().getString("which_list").equalsIgnoreCase("type_courses")) {
            sort_filter.setVisibility(View.GONE);
            course_type.setVisibility(View.GONE);
            // The type argument is sent in the sort_by slot of the filter request, with category,
            // price and level left empty.
            type = getArguments().getString("type");
            APICallcourseList("", "", "", type, 1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || courseListAdapter == null) {
                        return;
                    }
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallcourseList("", "", "", type, refine_page_no);
                    }

                }
            });
        } else if (getArguments().getString("which_list").equalsIgnoreCase("search")) {
            sort_filter.setVisibility(View.GONE);
            course_type.setVisibility(View.GONE);
            title_bar.setVisibility(View.VISIBLE);
            title_bar.setText("Search Courses");
            // The query is kept in a field so that every page sends the same text.
            search_txt = (getArguments().getString("search_txt"));
            APICallsearchcourseList(search_txt, 1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || courseListAdapter == null) {
                        return;
                    }
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallsearchcourseList(search_txt, refine_page_no);
                    }

                }
            });
        } else if (getArguments().getString("which_list").equalsIgnoreCase("courses")) {
            sort_filter.setVisibility(View.VISIBLE);
            course_type.setVisibility(View.GONE);
            title_bar.setText(getArguments().getString("title"));
            courseType = (getArguments().getString("type"));
            // The type is kept in courseType so later pages request the same course group.
            APICallCourse(courseType, 1);
            refine_page_no = 1;
            view_all_course_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int
                        scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int
                        firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    if (totalItemCount == 0 || courseListAdapter == null) {
                        return;
                    }
                    if (refine_PreviousTotalCount == totalItemCount) {
                        return;
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        refine_PreviousTotalCount = totalItemCount;
                        refine_page_no++;
                        refine_loadmore = true;
                        APICallCourse(courseType, refine_page_no);
                    }

                }
            });
        } else if (getArguments().getString("which_list").equalsIgnoreCase("recommended")) {
            sort_filter.setVisibility(View.GONE);
            course_type.setVisibility(View.GONE);
            title_bar.setText(getArguments().getString("title"));
            courseType = (getArguments().getString("type"));
            // A non-empty list from newInstance is shown directly without a request. A null or
            // empty list loads the recommendations from the network instead.
            if(recommandedList!=null && !recommandedList.isEmpty())
            {
                course_array_list.clear();
                for(RecommendedCourse item : recommandedList){
                    // Each recommended item is converted to the row model the all-courses adapter
                    // shows. No scroll listener is set, so this mode never pages.
                    course_array_list.add(item.toCourseList());
                }
                courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                view_all_course_lv.setAdapter(courseListAdapter);

            }else {
                apiCallRecommended();
            }

        }

        return rootView;
    }

    /**
     * Requests one page of courses, with optional category, price range, level and sort code.
     * Empty strings leave a filter out. The reply fills the shared list, and page 1 replaces the
     * adapter.
     */
    public void APICallcourseList(String category, String price, String ins_level, String sort_by, final int page_no) {

        // The user id is read from preferences on each call, with an empty string when none is
        // stored.
        Common_API api = new Common_API("FILTER_COURSELIST", prefs.getString("user_id", ""),
                category, price, ins_level, sort_by, "" + page_no);

        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // Page 1 shows the centred progress bar. Later pages show the bottom bar under the
                // list, so rows already loaded stay visible.
                if (page_no == 1) {
                    loading_progress.setVisibility(View.VISIBLE);
                    bottom_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.GONE);
                    bottom_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after the fragment has left its activity are ignored, since
                // getResources and the views below need it attached.
                if (isAdded()) {
                    // Either branch clears the flag, so it is false after every reply.
                    if (refine_loadmore)
                        refine_loadmore = false;
                    else
                        refine_loadmore = false;

                    AppLog.d("Cat list response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString turns a boolean status into text, so both true and "true" pass
                        // this test.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            String result = jsonObject.getString("result");
                            // The result is read as text and parsed again, which accepts either a
                            // JSON array or a string that holds one.
                            JSONArray course_list_array = new JSONArray(result);
                            if (course_list_array.length() == 0) {

                                // No rows on page 1 means an empty list, and the message is shown.
                                // No rows on a later page only means the end was reached, and the
                                // message stays hidden.
                                if (page_no == 1)
                                    empty_text.setVisibility(View.VISIBLE);
                                else
                                    empty_text.setVisibility(View.GONE);

                                empty_text.setText(getResources().getString(R.string.no_course));
                            } else {
                                empty_text.setVisibility(View.GONE);
                            }
                            if (page_no == 1)
                                course_array_list.clear();

                            // Every field is read with getString, so a row missing any key throws.
                            // That ends the loop, and the rows parsed before it stay in the list
                            // while the adapter refresh below is skipped.
                            for (int i = 0; i < course_list_array.length(); i++) {
                                JSONObject jsonObject1 = course_list_array.getJSONObject(i);
                                String course_id = jsonObject1.getString("course_id");
                                String course_name = jsonObject1.getString("course_name");
                                String course_image = jsonObject1.getString("course_image");
                                String rating = jsonObject1.getString("rating");
                                String price = jsonObject1.getString("price");
                                String author = jsonObject1.getString("author");
                                String is_subscribed = jsonObject1.getString("is_subscribed");
                                String is_wishlisted = jsonObject1.getString("is_wishlist");
                                String share_url = jsonObject1.getString("share_url");
                                String course_desc=jsonObject1.getString("course_description");

                                course_array_list.add(new Course_list(course_name, author, price,
                                        course_image, course_id, rating, is_subscribed, is_wishlisted, share_url,course_desc));
                            }

                            // Page 1 binds a new adapter. A later page only notifies, since the
                            // adapter already wraps course_array_list.
                            if (getActivity() != null) {
                                if (page_no == 1) {
                                    courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                                    view_all_course_lv.setAdapter(courseListAdapter);
                                } else
                                    courseListAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures only show a retry message. The page counter has already moved
                // on, and the stored total keeps the same rows from asking again.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });

    }



    /**
     * Each channel is (255 + a random 0–255) / 4 with integer division, so it falls between 63 and
     * 127. For example, a draw of 100 gives 355 / 4 = 88. Rows thus get a mid-dark random backdrop
     * until their image loads.
     */
    public int generateRandomColor() {
        int mred = 255;
        int mgreen = 255;
        int mblue = 255;
        int red = (mred + mRandom.nextInt(256)) / 4;
        int green = (mgreen + mRandom.nextInt(256)) / 4;
        int blue = (mblue + mRandom.nextInt(256)) / 4;

        return Color.rgb(red, green, blue);
    }

    /**
     * Requests one page of the user's wishlist. The parameter order here is page number then user
     * id, unlike the other requests.
     */
    public void APICallcourseWishlist(final int page_no) {

        Common_API api = new Common_API("COURSE_WISHLIST", "" + page_no, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                if (page_no == 1) {
                    loading_progress.setVisibility(View.VISIBLE);
                    bottom_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.GONE);
                    bottom_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

            }
        });

        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                if (isAdded()) {
                    if (refine_loadmore)
                        refine_loadmore = false;
                    else
                        refine_loadmore = false;

                    AppLog.d("wishlist response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                            String result = jsonObject.getString("result");
                            JSONArray course_list_array = new JSONArray(result);
                            if (course_list_array.length() == 0) {
                                if (page_no == 1)
                                    empty_text.setVisibility(View.VISIBLE);
                                else
                                    empty_text.setVisibility(View.GONE);

                                // The message text here is a literal rather than the no_course
                                // resource used by the other lists.
                                empty_text.setText("No courses");

                            } else {
                                empty_text.setVisibility(View.GONE);
                            }

                            if (page_no == 1)
                                course_array_list.clear();

                            for (int i = 0; i < course_list_array.length(); i++) {
                                JSONObject jsonObject1 = course_list_array.getJSONObject(i);
                                String course_id = jsonObject1.getString("course_id");
                                String course_name = jsonObject1.getString("course_name");
                                String course_image = jsonObject1.getString("course_image");
                                String rating = jsonObject1.getString("rating");
                                String price = jsonObject1.getString("price");
                                String author = jsonObject1.getString("author");
                                String is_subscribed = jsonObject1.getString("is_subscribed");
                                String share_url = jsonObject1.getString("share_url");
                                String course_desc=jsonObject1.getString("course_description");
                                // is_wishlisted is fixed to "1" because every row of this reply
                                // comes from the wishlist, so the detail screen opens already
                                // wishlisted.
                                course_array_list.add(new Course_list(course_name, author, price,
                                        course_image, course_id, rating, is_subscribed, "1", share_url,course_desc));
                            }

                            if (getActivity() != null) {
                                if (page_no == 1) {
                                    courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                                    view_all_course_lv.setAdapter(courseListAdapter);
                                } else
                                    courseListAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Binds course rows for every mode except my courses. getCount also updates the shared
     * empty-text view, so the list and the message stay in step.
     */
    public class AllCourseListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<Course_list> Course_List_Array;

        public AllCourseListAdapter(Context context, ArrayList<Course_list> Course_List_Array) {
            this.context = context;
            // The inflater is created only for a non-null context. getView uses it for every new
            // row.
            if (context != null)
                inflater = LayoutInflater.from(this.context);
            this.Course_List_Array = Course_List_Array;
        }

        @Override
        public int getCount() {

            // ListView calls getCount on each layout and data change, so the empty message follows
            // the list size, e.g. visible at 0 rows and gone at 1.
            if (Course_List_Array.size() == 0) {
                empty_text.setVisibility(View.VISIBLE);
                empty_text.setText(R.string.no_course);
            } else {
                empty_text.setVisibility(View.GONE);
            }
            return this.Course_List_Array.size();
        }

        @Override
        public Object getItem(int position) {
            return this.Course_List_Array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field is reassigned on every getView call. It points at the row most
         * recently bound.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // New rows inflate viewall_course_item and keep their looked-up views in a tag.
            // Recycled rows reuse that tag and skip the lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.viewall_course_item, parent, false);
                holder = new ViewHolder();

                holder.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                holder.course_title = (TextView) convertView.findViewById(R.id.course_title);
                holder.course_author = (TextView) convertView.findViewById(R.id.course_author);
                holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
                holder.course_cover_image = (ImageView) convertView.findViewById(R.id.course_cover_image);
                holder.course_rating = (SimpleRatingBar) convertView.findViewById(R.id.course_rating);
                holder.course_author.setTypeface(openSans);
                holder.course_title.setTypeface(openSans, Typeface.BOLD);
                holder.original_price.setTypeface(openSans);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.course_title.setText(Course_List_Array.get(position).getCourse_title());
            holder.course_author.setText(Course_List_Array.get(position).getCourse_desc());


            // Both "0" and "0.00" count as free. Any other string is shown after the currency,
            // e.g. "49" becomes CURRENCY_VALUE + " 49".
            if (!Course_List_Array.get(position).getPrice().equalsIgnoreCase("0") && !Course_List_Array.get(position).getPrice().equalsIgnoreCase("0.00")) {
                holder.original_price.setText(Constants.CURRENCY_VALUE + " " +Course_List_Array.get(position).getPrice());
            } else {
                holder.original_price.setText(R.string.free_txt);
            }
            // A rating that does not parse as a float is skipped, and the bar keeps the value it
            // already had.
            try {
                holder.course_rating.setRating(Float.parseFloat(course_array_list.get(position).getRating()));
            } catch (Exception e) {
            }

            // A random colour fills the image area until the picture arrives. The success callback
            // then clears it.
            int rgb = generateRandomColor();
            holder.course_cover_image.setBackgroundColor(rgb);

            // fit() scales the picture to the measured size of the image view.
            App.getPicasso().load(Course_List_Array.get(position).getCourse_img()).fit().into(holder.course_cover_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.course_cover_image.setBackground(null);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String course_name = Course_List_Array.get(position).getCourse_title();
                        String course_author = Course_List_Array.get(position).getCourse_author();
                        String course_image = Course_List_Array.get(position).getCourse_img();
                        String course_id = Course_List_Array.get(position).getCourse_id();
                        String is_subscribed = Course_List_Array.get(position).getIs_subscribed();
                        String is_wishlisted = Course_List_Array.get(position).getIs_wishlisted();
                        String share_url = Course_List_Array.get(position).getShare_url();
                        String price = Course_List_Array.get(position).getPrice();

                        // Subscribed courses ("1") open the enrolled detail screen. Every other
                        // value opens the purchase detail screen, which also gets the row position
                        // and the "others" origin tag.
                        if (is_subscribed.equalsIgnoreCase("1")) {
                            Intent i = new Intent(context, EnrolledCourseDetailActivity.class);
                            i.putExtra("course_name", course_name);
                            i.putExtra("course_author", course_author);
                            i.putExtra("course_image", course_image);
                            i.putExtra("course_id", course_id);
                            i.putExtra("is_wishlisted", is_wishlisted);
                            i.putExtra("share_url", share_url);
                            i.putExtra("price", price);
                            context.startActivity(i);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        } else {
                            Intent i = new Intent(context, CourseDetailActivity.class);
                            i.putExtra("is_wishlisted", is_wishlisted);
                            i.putExtra("course_id", course_id);
                            i.putExtra("share_url", share_url);
                            i.putExtra("course_name", course_name);
                            i.putExtra("course_author", course_author);
                            i.putExtra("course_image", course_image);
                            i.putExtra("price", price);
                            i.putExtra("pos", position);
                            i.putExtra("page_course", "others");
                            context.startActivity(i);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            RelativeLayout item;
            public TextView course_title, course_author, original_price;
            ImageView course_cover_image;
            SimpleRatingBar course_rating;
            MaterialProgressBar loading_progress;

        }
    }

    /**
     * Requests one page of the user's own courses. type is "all" or "completed", and the reply
     * fills the shared list for MyCourseListAdapter.
     */
    public void APICallMycourseList(String type, final int page_no) {

        Common_API api = new Common_API("MYCOURSE", type, prefs.getString("user_id", ""), "" + page_no);
        api.setSnackBarRoot(root);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                if (page_no == 1) {
                    loading_progress.setVisibility(View.VISIBLE);
                    bottom_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.GONE);
                    bottom_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

            }
        });
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                if (isAdded()) {
                    if (refine_loadmore)
                        refine_loadmore = false;
                    else
                        refine_loadmore = false;

                    AppLog.d("mycourse response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                            String result = jsonObject.getString("result");
                            JSONArray my_course_array = new JSONArray(result);
                            if (my_course_array.length() == 0) {
                                if (page_no == 1)
                                    empty_text.setVisibility(View.VISIBLE);
                                else
                                    empty_text.setVisibility(View.GONE);

                                empty_text.setText(R.string.no_course);

                            } else {
                                empty_text.setVisibility(View.GONE);
                            }
                            if (page_no == 1)
                                course_array_list.clear();

                            for (int i = 0; i < my_course_array.length(); i++) {
                                JSONObject jsonObject1 = my_course_array.getJSONObject(i);
                                String course_id = jsonObject1.getString("course_id");
                                String course_name = jsonObject1.getString("course_name");
                                String course_image = jsonObject1.getString("course_image");
                                // The key contains a space and a percent sign and must match the
                                // reply exactly.
                                String percent_completed = jsonObject1.getString("completed %");
                                String author = jsonObject1.getString("author");
                                String is_wishlist=jsonObject1.getString("is_wishlist");
                                String share_url=jsonObject1.getString("share_url");
                                String rating=jsonObject1.getString("rating");
                                String course_desc=jsonObject1.getString("course_description");
                                String is_featured=jsonObject1.getString("is_featured");
                                // This eleven-argument Course_list constructor carries the
                                // completion percentage and the featured flag. MyCourseListAdapter
                                // reads them back with getPercent_completed and getIs_featured.
                                course_array_list.add(new Course_list(course_name, author, percent_completed, course_image, course_id,is_wishlist,share_url,rating,course_desc,is_featured,""));
                            }
                            if (getActivity() != null) {
                                if (page_no == 1) {
                                    myCourseListAdapter = new MyCourseListAdapter(getActivity(), course_array_list);
                                    view_all_course_lv.setAdapter(myCourseListAdapter);
                                } else
                                    myCourseListAdapter.notifyDataSetChanged();
                            }

                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));


            }
        });
    }

    /**
     * Binds rows of the user's own courses, with a completion line and a button that toggles the
     * featured flag. Unlike the other adapter, it leaves the empty message alone.
     */
    public class MyCourseListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<Course_list> Course_List_Array;

        public MyCourseListAdapter(Context context, ArrayList<Course_list> Course_List_Array) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.Course_List_Array = Course_List_Array;
        }

        @Override
        public int getCount() {
            return Course_List_Array.size();
        }

        @Override
        public Object getItem(int position) {
            return Course_List_Array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.viewall_course_item, parent, false);
                holder = new ViewHolder();

                holder.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                holder.course_title = (TextView) convertView.findViewById(R.id.course_title);
                holder.course_author = (TextView) convertView.findViewById(R.id.course_author);
                holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
                holder.course_cover_image = (ImageView) convertView.findViewById(R.id.course_cover_image);
                holder.course_rating = (SimpleRatingBar) convertView.findViewById(R.id.course_rating);
                holder.completion_progress = (ProgressBar) convertView.findViewById(R.id.completion_progress);
                holder.completion_text = (TextView) convertView.findViewById(R.id.completion_text);
                holder.featured_text = (TextView) convertView.findViewById(R.id.featured_txt);
                holder.featured_loading = (MaterialProgressBar) convertView.findViewById(R.id.featured_loading);
                // Tints the per-row progress bar shown during a featured toggle, the same way as
                // the screen's bars.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                {
                    holder.featured_loading.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                }else {
                    if (holder.featured_loading.getIndeterminateDrawable() != null)
                        holder.featured_loading.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                }


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured so the click below uses this row's progress bar even after the holder field
            // moves on to another row.
            final ViewHolder finalHolder = holder;

            holder.featured_text.setVisibility(View.VISIBLE);
            // A flag of "1" shows the unfeature label, and any other value shows the feature
            // label. The text names the action a tap will take.
            if(course_array_list.get(position).getIs_featured().equalsIgnoreCase("1"))
            {
                holder.featured_text.setText(R.string.unfeatured);
            }else {
                holder.featured_text.setText(R.string.featured_txt);
            }
            // Sends the current flag. APICallsetFeaturedUnfeatured flips it on success and rebinds
            // the list, which changes this label.
            holder.featured_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APICallsetFeaturedUnfeatured(course_array_list.get(position).getCourse_id(),course_array_list.get(position).getIs_featured(),position,finalHolder.featured_loading);
                }
            });
            try {
                holder.course_rating.setRating(Float.parseFloat(course_array_list.get(position).getRating()));
            }catch (Exception e)
            {

            }

            // Exactly "100" shows the completed text. Any other value is shown as the number
            // followed by the percent_completed string, e.g. "40" plus that suffix.
            if (Course_List_Array.get(position).getPercent_completed().equalsIgnoreCase("100")) {
                holder.completion_text.setText(R.string.course_completed);
            } else {
                holder.completion_text.setText(Course_List_Array.get(position).getPercent_completed() + getResources().getString(R.string.percent_completed));
            }

            holder.completion_progress.setMax(100);

            holder.course_title.setText(Course_List_Array.get(position).getCourse_title());
            holder.course_author.setText(Course_List_Array.get(position).getCourse_desc());

            // Enrolled rows show a fixed label in the price slot instead of a price.
            holder.original_price.setText(R.string.enrolled);

            int rgb = generateRandomColor();
            holder.course_cover_image.setBackgroundColor(rgb);

            App.getPicasso().load(Course_List_Array.get(position).getCourse_img()).fit().into(holder.course_cover_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.course_cover_image.setBackground(null);
                }

                @Override
                public void onError(Exception e) {

                }
            });


            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String course_name = Course_List_Array.get(position).getCourse_title();
                    String course_author = Course_List_Array.get(position).getCourse_author();
                    String course_image = Course_List_Array.get(position).getCourse_img();
                    String course_id = Course_List_Array.get(position).getCourse_id();
                    String is_wishlisted = Course_List_Array.get(position).getIs_wishlisted();
                    String share_url = Course_List_Array.get(position).getShare_url();

                    // An empty percentage is sent as 0. Otherwise the text is parsed, e.g. "40"
                    // becomes 40.0f for progress_percentage.
                    float percent_completed;
                    if (Course_List_Array.get(position).getPercent_completed().length() == 0)
                        percent_completed = 0;
                    else
                        percent_completed = Float.parseFloat(Course_List_Array.get(position).getPercent_completed());
                    Intent i = new Intent(context, EnrolledCourseDetailActivity.class);
                    i.putExtra("course_name", course_name);
                    i.putExtra("course_author", course_author);
                    i.putExtra("course_image", course_image);
                    i.putExtra("course_id", course_id);
                    i.putExtra("is_wishlisted", is_wishlisted);
                    i.putExtra("share_url", share_url);
                    i.putExtra("progress_percentage", percent_completed);

                    context.startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                }
            });

            return convertView;
        }

        public class ViewHolder {
            RelativeLayout item;
            public TextView course_title, course_author, original_price, completion_text, featured_text;
            ImageView course_cover_image;
            ProgressBar completion_progress;
            SimpleRatingBar course_rating;
            MaterialProgressBar featured_loading;

        }
    }

    /**
     * Requests one page of search results for the query. The reply is handled the same way as the
     * filtered course list.
     */
    public void APICallsearchcourseList(String query, final int page_no) {

        Common_API api = new Common_API("SEARCH_COURSELIST", query, prefs.getString("user_id", ""), "" + page_no);

        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                if (page_no == 1) {
                    loading_progress.setVisibility(View.VISIBLE);
                    bottom_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.GONE);
                    bottom_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

            }
        });
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                if (isAdded()) {
                    if (refine_loadmore)
                        refine_loadmore = false;
                    else
                        refine_loadmore = false;

                    AppLog.d("search response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                            String result = jsonObject.getString("result");
                            JSONArray course_list_array = new JSONArray(result);
                            if (course_list_array.length() == 0) {
                                if (page_no == 1)
                                    empty_text.setVisibility(View.VISIBLE);
                                else
                                    empty_text.setVisibility(View.GONE);

                                empty_text.setText(R.string.no_course);

                            } else {
                                empty_text.setVisibility(View.GONE);
                            }
                            if (page_no == 1)
                                course_array_list.clear();

                            for (int i = 0; i < course_list_array.length(); i++) {
                                JSONObject jsonObject1 = course_list_array.getJSONObject(i);
                                String course_id = jsonObject1.getString("course_id");
                                String course_name = jsonObject1.getString("course_name");
                                String course_image = jsonObject1.getString("course_image");
                                String rating = jsonObject1.getString("rating");
                                String price = jsonObject1.getString("price");
                                String author = jsonObject1.getString("author");
                                String is_subscribed = jsonObject1.getString("is_subscribed");
                                String is_wishlisted = jsonObject1.getString("is_wishlist");
                                String share_url = jsonObject1.getString("share_url");
                                String course_desc=jsonObject1.getString("course_description");
                                course_array_list.add(new Course_list(course_name, author, price, course_image, course_id, rating, is_subscribed, is_wishlisted, share_url,course_desc));
                            }

                            if (getActivity() != null) {
                                if (page_no == 1) {
                                    courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                                    view_all_course_lv.setAdapter(courseListAdapter);
                                } else
                                    courseListAdapter.notifyDataSetChanged();
                            }

                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });

    }

    /**
     * Picasso transformation that copies the image onto a new bitmap with rounded corners only at
     * the top. The bottom half is drawn square over the full width.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        // radius is corner radius in pixels
        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader
                    .TileMode.CLAMP));

            // The output matches the source size and uses ARGB_8888, so the areas outside the
            // rounded corners stay transparent.
            final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            // The square bottom half covers the lower rounded corners, so only the top two corners
            // look rounded.
            final Rect bottomRect = new Rect(0, source.getHeight() / 2, source.getWidth(), source
                    .getHeight());
            canvas.drawRect(bottomRect, paint);

            // The rounded rectangle is inset by margin on every side, e.g. a 100 px wide source
            // with margin 4 is drawn from x 4 to 96.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source
                    .getHeight() - margin), radius, radius, paint);

            // Picasso expects a transformation that returns a new bitmap to recycle the source it
            // was given.
            if (source != output) {
                source.recycle();
            }
            return output;
        }

        /**
         * Picasso uses this key in its cache, so different radius or margin values are cached
         * apart.
         */
        @Override
        public String key() {
            return "rounded(radius=" + radius + ", margin=" + margin + ")";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads recommended courses in one request with no paging, replacing the shared list and
     * binding a new adapter.
     */
    public void apiCallRecommended() {
        // When offline, no request is made and the list keeps whatever it held.
        if(NetworkReceiver.isOnline()){
            new ApiRecommended().makeCall(new ApiCallback() {
                @Override
                public void onApiResponse(String TAG, String response) {
                    try {
                        // This local JSONObject named root hides the CoordinatorLayout field of
                        // the same name inside this callback.
                        JSONObject root = new JSONObject(response);
                        // A missing or false status leaves the current list untouched.
                        if(root.optBoolean("status", false)) {
                            JSONArray result = root.getJSONArray("result");
                            final ArrayList<RecommendedCourse> list = RecommendedCourse.fromJsonArray(result);
                            course_array_list.clear();
                            for(RecommendedCourse item : list){
                                course_array_list.add(item.toCourseList());
                            }
                            // Only the temporary list of parsed items is emptied. The converted
                            // rows are already in course_array_list.
                            list.clear();
                            courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                            view_all_course_lv.setAdapter(courseListAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onApiError(String TAG, Exception ex) {

                }

                @Override
                public void onApiProgress(String TAG, boolean isStarted) {
                    // While the request runs, the centred bar shows and the empty message hides.
                    // When it ends the message is shown, and getCount of the adapter resets it on
                    // the next layout.
                    loading_progress.setVisibility( isStarted ? View.VISIBLE : View.GONE);
                    bottom_progress.setVisibility(View.GONE);
                    empty_text.setVisibility(isStarted ? View.GONE : View.VISIBLE);
                }
            }, null);
        }
    }

    /**
     * Requests one page of a named course group, with type sent as the first parameter.
     */
    public void APICallCourse(String type, final int page_no) {

        Common_API api = new Common_API("COURSE", type, prefs.getString("user_id", ""), "" + page_no);
        api.setSnackBarRoot(root);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                if (page_no == 1) {
                    loading_progress.setVisibility(View.VISIBLE);
                    bottom_progress.setVisibility(View.GONE);
                } else {
                    loading_progress.setVisibility(View.GONE);
                    bottom_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);

            }
        });
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                if (isAdded()) {
                    if (refine_loadmore)
                        refine_loadmore = false;
                    else
                        refine_loadmore = false;

                    AppLog.d("view all response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                            String result = jsonObject.getString("result");
                            JSONArray course_list_array = new JSONArray(result);
                            if (course_list_array.length() == 0) {
                                if (page_no == 1)
                                    empty_text.setVisibility(View.VISIBLE);
                                else
                                    empty_text.setVisibility(View.GONE);

                                empty_text.setText(R.string.no_course);

                            } else {
                                empty_text.setVisibility(View.GONE);
                            }
                            if (page_no == 1)
                                course_array_list.clear();

                            for (int i = 0; i < course_list_array.length(); i++) {
                                JSONObject jsonObject1 = course_list_array.getJSONObject(i);
                                String course_id = jsonObject1.getString("course_id");
                                String course_name = jsonObject1.getString("course_name");
                                String course_image = jsonObject1.getString("course_image");
                                String rating = jsonObject1.getString("rating");
                                String price = jsonObject1.getString("price");
                                String author = jsonObject1.getString("author");
                                String is_subscribed = jsonObject1.getString("is_subscribed");
                                String is_wishlisted = jsonObject1.getString("is_wishlist");
                                String share_url = jsonObject1.getString("share_url");
                                String course_desc=jsonObject1.getString("course_description");
                                course_array_list.add(new Course_list(course_name, author, price, course_image, course_id, rating, is_subscribed, is_wishlisted, share_url,course_desc));
                            }

                            if (getActivity() != null) {
                                if (page_no == 1) {
                                    courseListAdapter = new AllCourseListAdapter(getActivity(), course_array_list);
                                    view_all_course_lv.setAdapter(courseListAdapter);
                                } else
                                    courseListAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Toggles whether one of the user's courses is featured. It sends the opposite of the current
     * flag and, on success, stores the new flag and rebinds the my-courses list.
     */
    public void APICallsetFeaturedUnfeatured(final String course_id, final String status, final int position, final MaterialProgressBar featured_loading) {

        Common_API api;
        // A current flag of "1" sends "0", and any other value sends "1", e.g. an unfeatured
        // course with flag "0" is asked to become "1".
        if(status.equalsIgnoreCase("1"))
        {
            api = new Common_API("SET_FEAT_UNFEAT", course_id, prefs.getString("user_id", ""),"0");

        }else {
            api = new Common_API("SET_FEAT_UNFEAT", course_id, prefs.getString("user_id", ""),"1");

        }
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                featured_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                featured_loading.setVisibility(View.GONE);

            }
        });
        // This request uses POST, since it changes data on the server.
        api.setRequestMethod(Request.Method.POST);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {


                AppLog.d("view all response", "is" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        String result = jsonObject.getString("result");
                        // The flag is flipped in course_array_list at the given position, so the
                        // position must still point at the same course when the reply arrives.
                        if(status.equalsIgnoreCase("1"))
                        {
                            course_array_list.get(position).setIs_featured("0");
                        }else {
                            course_array_list.get(position).setIs_featured("1");
                        }
                        // Rebinding makes getView pick the label that matches the new flag.
                        myCourseListAdapter.notifyDataSetChanged();

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

}
