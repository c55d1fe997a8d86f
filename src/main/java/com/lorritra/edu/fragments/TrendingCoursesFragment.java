/*
 * Builds the course home screen: four horizontal rows (trending, new, staff picks, digital) filled
 * from one "TRENDING" API response, plus a recommended-courses RecyclerView that starts hidden.
 * onCreateView binds and themes the views, prepares a blocking loader dialog and wires each View
 * All button to push an AllCoursesFragment. It then calls APICallCourseList. That method sends the
 * request with the stored user_id, shows the dialog around the transfer, and on success rebuilds
 * each row by turning every JSON course into a card through horizontal_listView. Tapping a card
 * opens the enrolled or the plain course detail screen, depending on the subscription flag, and
 * those screens can ask for a reload through static refresh listeners.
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
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.BuyPaidCourses;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.adapter.RecommendedAdapter;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.api.OnRefreshListener;
import com.lorritra.edu.model.Course_list;
import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must have a container with id container_body, because every View All handler
 * adds its AllCoursesFragment there; the View fields are only bound between onCreateView and the
 * view's destruction.
 */
public class TrendingCoursesFragment extends Fragment {
    /**
     * These point at the widgets of the most recently built card; horizontal_listView reassigns
     * them for every course, so after a load they refer to the last card added, not to any one
     * course.
     */
    public TextView course_title;
    public TextView course_author;
    public TextView original_price;
    public TextView trending_view_all, new_viewed_view_all, staff_view_all, digital_view_all;
    HorizontalScrollView trending_hs_scroll, new_hs_scroll, digital_hs_scroll, staff_hs_scroll;
    LinearLayout trending_linear, new_linear, digital_linear, staff_linear;
    ScrollView root_scroll;
    RelativeLayout item_layout, root_layout, staff_viewed_layout, digital_viewed_layout, trending_layout, new_layout;
    ImageView course_cover_image;
    SimpleRatingBar course_rating;
    TextView new_course_text, staff_course_text, digital_course_text, trending_course_text,
            no_courses_txt, txtTitleRecommended, recommendedViewAll;
    RelativeLayout item;
    Dialog dialog;
    Typeface openSans;
    SharedPreferences prefs;
    Fragment fragment;
    Context mContext;
    CoordinatorLayout trending_root;
    MaterialRippleLayout trending_ripple, new_ripple, staff_ripple, digital_ripple, recommended_ripple;
    /**
     * Threshold for a row's View All button: a row needs more than this many courses, so 5 courses
     * show the button and 4 or fewer leave it INVISIBLE.
     */
    int viewallmax_count = 4;
    /**
     * Created empty in onCreateView, handed to the adapter, and passed to the recommended
     * AllCoursesFragment when its View All is tapped.
     */
    private List<RecommendedCourse> recommandedList;
    private RecommendedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler;
    private MaterialProgressBar progress;
    private View layoutRecommended;
    private View txtNoData;

    /**
     * The null check matters because txtNoData is only assigned in onCreateView; before that the
     * call does nothing.
     */
    private void visibleNoRecommend(boolean isVisible) {
        if (txtNoData != null) {
            txtNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The int is stored under the class name of Integer as its key, in the arguments bundle that
     * stays with the fragment across recreation.
     */
    public static TrendingCoursesFragment newInstance(int content) {
        TrendingCoursesFragment contentFragment = new TrendingCoursesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Integer.class.getName(), content);
        contentFragment.setArguments(bundle);

        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from assets once per fragment instance and reused for every header and card;
        // getActivity() is already attached at this point in the lifecycle.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        // The preferences supply the user_id that APICallCourseList sends with its request.
        prefs = App.preference().getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.trending_fragment, container, false);
        root_scroll = (ScrollView) rootView.findViewById(R.id.scroll_root);
        // Adds overscroll bounce to the vertical page; the same helper is applied to each
        // horizontal row below.
        OverScrollDecoratorHelper.setUpOverScroll(root_scroll);
        trending_root = (CoordinatorLayout) rootView.findViewById(R.id.trending_root);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        no_courses_txt = (TextView) rootView.findViewById(R.id.no_courses_txt);
        // Content stays hidden on a plain white background until the first response arrives;
        // onResponse then shows it and switches to a light grey background.
        root_layout.setVisibility(View.GONE);
        root_scroll.setBackgroundColor(Color.WHITE);
        trending_hs_scroll = (HorizontalScrollView) rootView.findViewById(R.id.trending_hs_scroll);
        trending_linear = (LinearLayout) rootView.findViewById(R.id.trending_linear);
        OverScrollDecoratorHelper.setUpOverScroll(trending_hs_scroll);
        staff_hs_scroll = (HorizontalScrollView) rootView.findViewById(R.id.staff_viewed_hs_scroll);
        staff_linear = (LinearLayout) rootView.findViewById(R.id.staff_viewed_linear);
        layoutRecommended = rootView.findViewById(R.id.layoutRecommended);
        App.preference().isLoggedIn();
        // The recommended section starts hidden together with its empty-state text and spinner.
        layoutRecommended.setVisibility(View.GONE);
        OverScrollDecoratorHelper.setUpOverScroll(staff_hs_scroll);
        new_hs_scroll = (HorizontalScrollView) rootView.findViewById(R.id.new_hs_scroll);
        new_linear = (LinearLayout) rootView.findViewById(R.id.new_linear);
        OverScrollDecoratorHelper.setUpOverScroll(new_hs_scroll);
        digital_hs_scroll = (HorizontalScrollView) rootView.findViewById(R.id.digital_viewed_hs_scroll);
        digital_linear = (LinearLayout) rootView.findViewById(R.id.digital_viewed_linear);
        OverScrollDecoratorHelper.setUpOverScroll(digital_hs_scroll);
        trending_layout = (RelativeLayout) rootView.findViewById(R.id.trending_layout);
        new_layout = (RelativeLayout) rootView.findViewById(R.id.new_layout);
        digital_viewed_layout = (RelativeLayout) rootView.findViewById(R.id.digital_viewed_layout);
        staff_viewed_layout = (RelativeLayout) rootView.findViewById(R.id.staff_viewed_layout);
        trending_course_text = (TextView) rootView.findViewById(R.id.trending_course_text);
        new_course_text = (TextView) rootView.findViewById(R.id.new_course_text);
        staff_course_text = (TextView) rootView.findViewById(R.id.staff_viewed_course_text);
        txtTitleRecommended = (TextView) rootView.findViewById(R.id.txtTitleRecommended);
        digital_course_text = (TextView) rootView.findViewById(R.id.digital_viewed_course_text);
        trending_view_all = (TextView) rootView.findViewById(R.id.trending_view_all);
        new_viewed_view_all = (TextView) rootView.findViewById(R.id.new_view_all);
        staff_view_all = (TextView) rootView.findViewById(R.id.staff_viewed_view_all);
        recommendedViewAll = (TextView) rootView.findViewById(R.id.recommendedViewAll);
        digital_view_all = (TextView) rootView.findViewById(R.id.digital_viewed_view_all);

        // A fresh list is made each time the view is created, so a recreated view never shows
        // cards from an earlier adapter.
        recommandedList = new ArrayList<>();
        txtNoData = rootView.findViewById(R.id.txtNoData);
        progress = (MaterialProgressBar) rootView.findViewById(R.id.progress);
        visibleNoRecommend(false);
        progress.setVisibility(View.GONE);
        recycler = (RecyclerView) rootView.findViewById(R.id.recyclerRecommended);
        // Horizontal and not reversed, so recommended items scroll left to right like the other
        // rows.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new RecommendedAdapter(recommandedList);

        // Each View All background must be a GradientDrawable shape or this cast throws; the 1 px
        // stroke and the fill both take the theme colour, so the border blends into the fill.
        GradientDrawable myGrad = (GradientDrawable) trending_view_all.getBackground();
        myGrad.setStroke(1, Constants.THEME_VALUE);
        myGrad.setColor(Constants.THEME_VALUE);
        GradientDrawable myGrad1 = (GradientDrawable) new_viewed_view_all.getBackground();
        myGrad1.setStroke(1, Constants.THEME_VALUE);
        myGrad1.setColor(Constants.THEME_VALUE);
        GradientDrawable myGrad2 = (GradientDrawable) staff_view_all.getBackground();
        myGrad2.setStroke(1, Constants.THEME_VALUE);
        myGrad2.setColor(Constants.THEME_VALUE);
        GradientDrawable myGrad3 = (GradientDrawable) digital_view_all.getBackground();
        myGrad3.setStroke(1, Constants.THEME_VALUE);
        myGrad3.setColor(Constants.THEME_VALUE);
        GradientDrawable myGrad4 = (GradientDrawable) recommendedViewAll.getBackground();
        myGrad4.setStroke(1, Constants.THEME_VALUE);
        myGrad4.setColor(Constants.THEME_VALUE);
        trending_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.trending_ripple);
        new_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.new_ripple);
        staff_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.staff_viewed_ripple);
        digital_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.digital_viewed_ripple);
        recommended_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.recommended_ripple);

        // Ripple containers take the same theme colour, so each View All button looks like one
        // solid pill.
        trending_ripple.setBackgroundColor(Constants.THEME_VALUE);
        new_ripple.setBackgroundColor(Constants.THEME_VALUE);
        digital_ripple.setBackgroundColor(Constants.THEME_VALUE);
        staff_ripple.setBackgroundColor(Constants.THEME_VALUE);
        recommended_ripple.setBackgroundColor(Constants.THEME_VALUE);

        // Section headers use the bold face of OpenSans, while the buttons and empty text use the
        // regular face.
        trending_course_text.setTypeface(openSans, Typeface.BOLD);
        new_course_text.setTypeface(openSans, Typeface.BOLD);
        staff_course_text.setTypeface(openSans, Typeface.BOLD);
        txtTitleRecommended.setTypeface(openSans, Typeface.BOLD);
        digital_course_text.setTypeface(openSans, Typeface.BOLD);
        digital_view_all.setTypeface(openSans);
        trending_view_all.setTypeface(openSans);
        new_viewed_view_all.setTypeface(openSans);
        staff_view_all.setTypeface(openSans);
        no_courses_txt.setTypeface(openSans);
        recommendedViewAll.setTypeface(openSans);

        // Full-screen translucent dialog used as a blocking loader; APICallCourseList's loader
        // listener shows and dismisses it.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.loader_layout);

        MaterialProgressBar loading_progress = (MaterialProgressBar) dialog.findViewById(R.id.loading_progress);
        // The tint-list API is available from Lollipop; older versions colour the indeterminate
        // drawable with SRC_IN, so only its drawn pixels take the theme colour, and the null check
        // avoids a crash when there is no drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);

        }
        loading_progress.setVisibility(View.VISIBLE);
        Window window = dialog.getWindow();
        // Wrapping content and centring keeps only the spinner visible in the middle of the
        // screen.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Not cancelable, so Back cannot close the loader mid-request; only onStopTransmission
        // dismisses it.
        dialog.setCancelable(false);

        // A recommended item opens whatever intent the course itself builds for the current
        // activity.
        adapter.setClickListener(new ItemClickListener<RecommendedCourse>() {
            @Override
            public void onItemClicked(RecommendedCourse item, int position, Object... extras) {
                startActivity(item.getCourseIntent(getActivity()));
            }
        });
        recycler.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that adapter changes don't resize it; turning nested
        // scrolling off lets the outer ScrollView handle vertical drags.
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        // First load, with fromResume false so the blocking dialog is shown.
        APICallCourseList(false);
        // Every View All handler builds the same three-key bundle: type carries the section key,
        // which_list is "courses" for all sections but recommended, and title is the localised
        // header.
        trending_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleask = new Bundle();
                bundleask.putString("type", "trending");
                bundleask.putString("which_list", "courses");
                bundleask.putString("title", getResources().getString(R.string.trending));
                fragment = new AllCoursesFragment();
                fragment.setArguments(bundleask);
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add, not replace, keeps this fragment and its views alive under the new one;
                    // addToBackStack(null) lets Back pop it and show this screen again without
                    // reloading.
                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                }
            }
        });
        staff_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleask = new Bundle();
                bundleask.putString("type", "staff_picks");
                bundleask.putString("which_list", "courses");
                bundleask.putString("title", getResources().getString(R.string.staff_picks));
                fragment = new AllCoursesFragment();
                fragment.setArguments(bundleask);
                // This handler and the ones after it also check getActivity(), so a click arriving
                // after detach does nothing instead of failing.
                if (fragment != null && getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                }
            }
        });

        recommended_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleask = new Bundle();
                bundleask.putString("type", "recommended");
                bundleask.putString("which_list", "recommended");
                bundleask.putString("title", getResources().getString(R.string.str_recommended_courses));
                // Passes the current recommended list to the new fragment, then sets the same kind
                // of bundle the other sections use.
                fragment = AllCoursesFragment.newInstance(recommandedList);
                fragment.setArguments(bundleask);
                if (fragment != null && getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                }
            }
        });


        digital_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleask = new Bundle();
                bundleask.putString("type", "digital_marketing");
                bundleask.putString("which_list", "courses");
                bundleask.putString("title", getResources().getString(R.string.digi_marketing));
                fragment = new AllCoursesFragment();
                fragment.setArguments(bundleask);
                if (fragment != null && getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                }

            }

        });
        new_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleask = new Bundle();
                bundleask.putString("type", "note_worthy");
                bundleask.putString("which_list", "courses");
                bundleask.putString("title", getResources().getString(R.string.new_noteworthy));
                fragment = new AllCoursesFragment();
                fragment.setArguments(bundleask);
                if (fragment != null && getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                }
            }

        });

        // These static hooks let the detail and purchase screens trigger a full reload, with the
        // blocking dialog, after a course changes. They are registered again on every
        // onCreateView; one left from a fragment that is no longer added does nothing.
        CourseDetailActivity.setCustomObjectListener(new OnRefreshListener() {
            @Override
            public void updateData() {
                if (isAdded())
                    APICallCourseList(false);
            }
        });
        BuyPaidCourses.setCustomObjectListener(new OnRefreshListener() {
            @Override
            public void updateData() {
                if (isAdded())
                    APICallCourseList(false);
            }
        });
        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is the Context handed to api.execute; onAttach runs before onCreate and
        // onCreateView, so it is set before the first request.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no Context once detached.
        mContext = null;
    }


    /**
     * fromResume true hides the blocking dialog at both start and stop, so a silent refresh never
     * leaves it open; every call in this fragment passes false.
     */
    public void APICallCourseList(final boolean fromResume) {
        // Request type "TRENDING" with the stored user_id, or an empty string when none is stored.
        Common_API api = new Common_API("TRENDING", prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // Show and dismiss use the same flag, so each shown dialog is matched by a
                // dismiss.
                if (!fromResume) {
                    dialog.show();
                }
            }

            @Override
            public void onStopTransmission() {
                if (!fromResume) {
                    dialog.dismiss();
                }
            }
        });
        // trending_root is the view the API helper attaches its messages to.
        api.setSnackBarRoot(trending_root);
        api.execute(mContext, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment has been removed; the isAdded check
                // keeps the view and resource calls below from running on a detached fragment.
                if (isAdded()) {
                    // The shell is made visible before parsing, so even a non-"true" status or a
                    // parse failure leaves the headers and buttons showing; the per-section code
                    // below can hide them again.
                    root_scroll.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    root_layout.setVisibility(View.VISIBLE);
                    trending_course_text.setVisibility(View.VISIBLE);
                    new_course_text.setVisibility(View.VISIBLE);
                    staff_course_text.setVisibility(View.VISIBLE);
                    digital_course_text.setVisibility(View.VISIBLE);
                    trending_ripple.setVisibility(View.VISIBLE);
                    staff_ripple.setVisibility(View.VISIBLE);
                    new_ripple.setVisibility(View.VISIBLE);
                    digital_ripple.setVisibility(View.VISIBLE);
                    AppLog.e("flm response", "is" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a status of "true", in any letter case, rebuilds rows; any other
                        // status leaves the previous cards as they were.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                            // result is read as text and parsed again; getString also returns the
                            // text of a nested object, so this works whether the server nests an
                            // object or sends an encoded string.
                            String result = jsonObject.getString("result");
                            JSONObject resultObj = new JSONObject(result);
                            // A missing key or malformed array throws JSONException and stops
                            // parsing there; sections already rebuilt keep their new cards and
                            // later ones keep their old cards.
                            String featured_array_name = resultObj.getString("trending");
                            JSONArray obj = new JSONArray(featured_array_name);
                            // 0 courses hide the whole section; 3 show it with View All INVISIBLE,
                            // so the header keeps its layout space; 7 show both.
                            if (obj.length() == 0) {
                                trending_layout.setVisibility(View.GONE);
                            } else {
                                trending_layout.setVisibility(View.VISIBLE);
                                if (obj.length() > viewallmax_count) {
                                    trending_ripple.setVisibility(View.VISIBLE);
                                } else {
                                    trending_ripple.setVisibility(View.INVISIBLE);
                                }
                            }
                            // All four rows are cleared only after the trending array has parsed,
                            // so reloads from the refresh listeners replace cards instead of
                            // adding duplicates.
                            trending_linear.removeAllViews();
                            new_linear.removeAllViews();
                            staff_linear.removeAllViews();
                            digital_linear.removeAllViews();
                            // One card per element, in the order the server sends them.
                            for (int i = 0; i < obj.length(); i++) {
                                final JSONObject obj2 = obj.getJSONObject(i);
                                Course_list item = Course_list.fromJsonObject(obj2);
                                trending_linear.addView(horizontal_listView(item));
                            }
                            String latest_array_name = resultObj.getString("news");
                            JSONArray Lobj = new JSONArray(latest_array_name);
                            if (Lobj.length() == 0) {
                                new_layout.setVisibility(View.GONE);
                            } else {
                                new_layout.setVisibility(View.VISIBLE);
                                if (Lobj.length() > viewallmax_count) {
                                    new_ripple.setVisibility(View.VISIBLE);
                                } else {
                                    new_ripple.setVisibility(View.INVISIBLE);
                                }
                            }
                            for (int i = 0; i < Lobj.length(); i++) {
                                final JSONObject obj2 = Lobj.getJSONObject(i);
                                Course_list item = Course_list.fromJsonObject(obj2);
                                new_linear.addView(horizontal_listView(item));
                            }
                            String most_viewed_array_name = resultObj.getString("staff_picks");
                            JSONArray mvobj = new JSONArray(most_viewed_array_name);
                            if (mvobj.length() == 0) {
                                staff_viewed_layout.setVisibility(View.GONE);
                            } else {
                                staff_viewed_layout.setVisibility(View.VISIBLE);
                                if (mvobj.length() > viewallmax_count) {
                                    staff_ripple.setVisibility(View.VISIBLE);
                                } else {
                                    staff_ripple.setVisibility(View.INVISIBLE);
                                }
                            }
                            for (int i = 0; i < mvobj.length(); i++) {
                                final JSONObject obj2 = mvobj.getJSONObject(i);
                                Course_list item = Course_list.fromJsonObject(obj2);
                                staff_linear.addView(horizontal_listView(item));
                            }
                            String digital_array_name = resultObj.getString("digital");
                            JSONArray dobj = new JSONArray(digital_array_name);
                            if (dobj.length() == 0) {
                                digital_viewed_layout.setVisibility(View.GONE);
                            } else {
                                digital_viewed_layout.setVisibility(View.VISIBLE);
                                if (dobj.length() > viewallmax_count) {
                                    digital_ripple.setVisibility(View.VISIBLE);
                                } else {
                                    digital_ripple.setVisibility(View.INVISIBLE);
                                }
                            }
                            for (int i = 0; i < dobj.length(); i++) {
                                final JSONObject obj2 = dobj.getJSONObject(i);
                                Course_list item = Course_list.fromJsonObject(obj2);
                                digital_linear.addView(horizontal_listView(item));
                            }

                            jsonObject.has("recommend");

                            // The empty message appears only when all four arrays are empty;
                            // counts of 0, 0, 2 and 0 hide it.
                            if (obj.length() == 0 && Lobj.length() == 0 && mvobj.length() == 0 && dobj.length() == 0) {
                                no_courses_txt.setVisibility(View.VISIBLE);
                            } else {
                                no_courses_txt.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; no message is shown to the user.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or server errors show a retry message on the root layout and leave the
                // current content untouched.
                Util.showMessage(trending_root, App.instance().getResources().getString(R.string.pls_try));
            }
        });

    }

    /**
     * Builds one course card, or returns null when the fragment has no activity. Values are copied
     * into final locals so the click listener below keeps this course's data instead of the shared
     * card fields that the next call overwrites.
     */
    private View horizontal_listView(Course_list item) {
        final String course_name = item.getCourse_title();
        final String author = item.getCourse_author();
        final String price = item.getPrice();
        final String course_img = item.getCourse_img();
        final String course_id = item.getCourse_id();
        final String rating = item.getRating();
        final String subscribed = item.getIs_subscribed();
        final String wishlisted = item.getIs_wishlisted();
        final String share_url = item.getShare_url();
        View view = null;
        if (getActivity() != null) {
            // The inflater comes from the application object; with a null parent the XML root's
            // layout_ attributes are dropped, and the LinearLayout supplies default params when
            // the card is added.
            LayoutInflater vi = (LayoutInflater) App.instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.horizontal_course_item, null);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            original_price = (TextView) view.findViewById(R.id.original_price);
            course_cover_image = (ImageView) view.findViewById(R.id.course_cover_image);
            course_title = (TextView) view.findViewById(R.id.course_title);
            course_author = (TextView) view.findViewById(R.id.course_author);
            course_rating = (SimpleRatingBar) view.findViewById(R.id.course_rating);
            TextView txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            course_title.setTypeface(openSans, Typeface.BOLD);
            course_author.setTypeface(openSans);
            original_price.setTypeface(openSans);
            txtCategory.setTypeface(openSans);
            course_title.setText(course_name);
            course_author.setText(author);
            // Only the exact strings "0" and "0.00" count as free; "12.5" shows the currency
            // value, a space, then 12.5, and "0.0" is also shown as a price.
            if (price.equalsIgnoreCase("0") || price.equalsIgnoreCase("0.00")) {
                original_price.setText(R.string.free_txt);
            } else
                original_price.setText(Constants.CURRENCY_VALUE + " " + price);

            // A failure while setting the category is caught and printed, so the card and the rest
            // of the row are still built.
            try {
                txtCategory.setText(item.getCategory());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "4.5" sets four and a half stars; an empty or non-numeric value throws
            // NumberFormatException, which is ignored, and the bar keeps its layout default.
            try {
                course_rating.setRating(Float.parseFloat(rating));
            } catch (Exception ignore) {
            }
            // Picasso loads the cover asynchronously and rounds its top corners with radius 12 and
            // no margin.
            App.getPicasso().load(course_img).transform(new RoundedTransformation(12, 0)).into(course_cover_image);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A flag of "1" opens the enrolled detail screen without a price; any other
                    // value opens the course detail screen with the price and "trending" as the
                    // originating page.
                    if (subscribed.equalsIgnoreCase("1")) {
                        Intent i = new Intent(getActivity(), EnrolledCourseDetailActivity.class);
                        i.putExtra("course_id", course_id);
                        i.putExtra("is_wishlisted", wishlisted);
                        i.putExtra("course_name", course_name);
                        i.putExtra("course_author", author);
                        i.putExtra("course_image", course_img);
                        i.putExtra("share_url", share_url);
                        startActivity(i);
                        // The push-up animation is set right after startActivity so it applies to
                        // this transition.
                        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    } else {
                        Intent i = new Intent(getActivity(), CourseDetailActivity.class);
                        i.putExtra("course_id", course_id);
                        i.putExtra("is_wishlisted", wishlisted);
                        i.putExtra("course_name", course_name);
                        i.putExtra("course_author", author);
                        i.putExtra("course_image", course_img);
                        i.putExtra("share_url", share_url);
                        i.putExtra("price", price);
                        i.putExtra("page_course", "trending");
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }
            });

        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Picasso transformation that rounds only the top corners: the rounded rectangle supplies the
     * top corners and a plain rectangle over the lower half squares off the bottom ones. The
     * output is ARGB_8888 and starts empty, so pixels outside both shapes stay transparent.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // With a CLAMP shader each pixel is painted from the same position in the source, so
            // any shape drawn with this paint copies the image area it covers.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            // For a 200x120 bitmap this rect spans (0,60) to (200,120); with margin 0 the rounded
            // rect covers the whole bitmap, so only its top two corners end up cut.
            Rect c = new Rect(0, source.getHeight() / 2, source.getWidth(), source.getHeight());
            canvas.drawRect(c, paint);
            // The margin insets only the rounded rect; the lower-half rect always reaches the
            // bitmap edges.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source;
            // the identity check keeps a returned source from being recycled.
            if (source != output) {
                source.recycle();
            }
            return output;

        }

        @Override
        public String key() {
            // Picasso uses this key to cache transformed results, so both radius and margin are
            // included to keep different settings from sharing a cache entry.
            return "rounded(radius=" + radius + ", margin=" + margin + ")";
        }
    }


}
