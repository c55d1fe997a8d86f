/*
 * Shows one course's detail screen: course values come from the launching intent, four tabbed
 * fragments are built in a ViewPager, and the toolbar buttons for back, share, wishlist and buy
 * are wired up. A wishlist tap flips the two heart icons at once and posts a WISHLIST request; if
 * the server refuses, the response handler flips them back. Buy opens BuyPaidCourses for a priced
 * course. For a free course it posts a BUYFREE request and, on success, marks the course list
 * entry subscribed, notifies the static listener and opens BuyFreeCourses. The buy button and
 * wishlist icons sit in static fields, and the two icons are also passed to the overview fragment.
 */
package com.lorritra.edu.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.RecommendedController;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.adapter.SectionedListAdapter;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnRefreshListener;
import com.lorritra.edu.fragments.AboutAuthorFragment;
import com.lorritra.edu.fragments.AllCoursesFragment;
import com.lorritra.edu.fragments.CourseCurriculumFragment;
import com.lorritra.edu.fragments.CourseOverviewFragment;
import com.lorritra.edu.fragments.CourseReviewFragment;
import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled once in onCreate from the intent extras, and the wishlist and purchase request
 * methods later read course_id, pos, price and page_course from these fields rather than taking
 * them as arguments.
 */
public class CourseDetailActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    RelativeLayout container,action_bar_layout;
    SharedPreferences prefs;
    /**
     * The price text chooses the purchase path, and page_course decides whether the shared course
     * list is updated after a free purchase; both are copied from the intent.
     */
    String course_id,is_wishlisted,share_url,price,courseAuthor,courseImage,courseName,page_course="hdggfh";
    int pos;
    Animation animTranslate;
    ImageView back_btn;
    TextView actionbar_text;
    Intent intent;
    /**
     * Only the free-purchase error path assigns this within the class.
     */
    public boolean isPurchased = false;
    public SectionedListAdapter listAdapter;
    private ViewPager pager;
    /**
     * Static, so these refer to the views of whichever instance of this activity ran onCreate
     * last.
     */
    public static FloatingActionButton buy;
    public static ImageView add_to_wishlist,added_to_wishlist,share;
    Typeface openSans;
    RecommendedController controller;

    /**
     * A single listener is shared by every instance; its updateData is called only after a
     * successful free purchase, and only when one has been set.
     */
    public static OnRefreshListener listener;
    public static void  setCustomObjectListener(OnRefreshListener listen) {
        listener = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.course_detail);

        intent = getIntent();
        Window window = getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }
        // An empty "user_id" in these preferences is treated as logged out, both for showing the
        // wishlist icons and for allowing buy.
        prefs = App.preference().getPreferences();
        openSans = Typeface.createFromAsset(getAssets(),  "OpenSans-Regular.ttf");

        // Every course value is read here; pos and page_course are needed later to update the
        // course list after a free purchase.
        if(intent != null) {
            course_id= intent.getStringExtra("course_id");
            is_wishlisted= intent.getStringExtra("is_wishlisted");
            share_url= intent.getStringExtra("share_url");
            courseAuthor= intent.getStringExtra("course_author");
            courseImage= intent.getStringExtra("course_image");
            courseName= intent.getStringExtra("course_name");
            price= intent.getStringExtra("price");
            pos = intent.getExtras().getInt("pos");
            page_course=intent.getExtras().getString("page_course");
        }

        // Picking a recommended course finishes this screen before starting a new one for that
        // course, so detail screens replace each other instead of stacking.
        controller = RecommendedController.with(findViewById(R.id.layoutRecommendedRoot));
        controller.init(course_id, new ItemClickListener<RecommendedCourse>() {
            @Override
            public void onItemClicked(RecommendedCourse item, int position, Object... extras) {
                finish();
                startActivity(item.getCourseIntent(CourseDetailActivity.this));
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        add_to_wishlist = (ImageView) findViewById(R.id.add_to_wishlist);
        added_to_wishlist = (ImageView) findViewById(R.id.added_to_wishlist);
        pager = (ViewPager) findViewById(R.id.pager);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        share = (ImageView) findViewById(R.id.share);
        buy = (FloatingActionButton) findViewById(R.id.buy);
        container = (RelativeLayout) findViewById(R.id.container_toolbar);
        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        buy.setColorNormal(Constants.ALTERNATE_COLOR);
        buy.setColorPressed(Constants.ALTERNATE_COLOR);
        // The adapter is registered both as the pager's adapter and as its page listener, so that
        // onPageSelected can pause video on the overview tab.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        tabs.setTypeface(openSans, Typeface.NORMAL);
        tabs.setIndicatorColor(Constants.THEME_VALUE);
        tabs.setTextColor(Constants.THEME_VALUE);
        actionbar_text= (TextView) findViewById(R.id.actionbar_text);
        actionbar_text.setTypeface(openSans, Typeface.BOLD);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        // Converts 4dp to pixels for the gap between pages; for example, on a density of 2.0 this
        // gives 8 pixels.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // With four pages, a limit of four keeps every tab's fragment alive while the user
        // switches between tabs.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // The wishlist icons are shown only to a logged-in user: "1" in is_wishlisted shows the
        // filled icon and any other value shows the empty one.
        if(!"".equals(prefs.getString("user_id","")))
        {
            if(is_wishlisted.equalsIgnoreCase("1"))
            {
                added_to_wishlist.setVisibility(View.VISIBLE);
                add_to_wishlist.setVisibility(View.GONE);
            }
            else
            {
                add_to_wishlist.setVisibility(View.VISIBLE);
                added_to_wishlist.setVisibility(View.GONE);

            }
        }
        else
        {
            add_to_wishlist.setVisibility(View.GONE);
            added_to_wishlist.setVisibility(View.GONE);
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

    // A logged-out user gets a login message; a logged-in user goes down the paid or free path by
    // price.
    buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"".equals(prefs.getString("user_id", ""))) {
                    // Only the exact texts "0" and "0.00" count as free; for example, "0.00" calls
                    // APICallBuyFreeCourse, while "19.99" opens BuyPaidCourses with all the course
                    // extras.
                    if (!price.equalsIgnoreCase("0") && !price.equalsIgnoreCase("0.00")) {
                        final Intent webview = new Intent(CourseDetailActivity.this,BuyPaidCourses.class);
                        webview.putExtra("course_id", course_id);
                        webview.putExtra("share_url", share_url);
                        webview.putExtra("course_name", courseName);
                        webview.putExtra("course_author", courseAuthor);
                        webview.putExtra("course_image", courseImage);
                        webview.putExtra("position", pos);
                        webview.putExtra("page_course", page_course);
                        webview.putExtra("price", price);
                        webview.putExtra("is_wishlisted", is_wishlisted);


                        startActivity(webview);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // Finishing after the start means back from the payment screen does not
                        // return to this detail screen.
                        finish();
                    } else {
                        APICallBuyFreeCourse(course_id);
                    }
                }
                else
                {
                    Util.showMessage(container,getResources().getString(R.string.msg_pls_login));
                }
            }
        });

        // The icons are flipped before the request returns; APICalladd_or_remove_wishlist turns
        // them back if the server answers with a status other than "true".
        add_to_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APICalladd_or_remove_wishlist(course_id,"1");
                added_to_wishlist.setVisibility(View.VISIBLE);
                added_to_wishlist.startAnimation(animTranslate);
                add_to_wishlist.setVisibility(View.GONE);
            }
        });

        added_to_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APICalladd_or_remove_wishlist(course_id,"0");
                added_to_wishlist.setVisibility(View.GONE);
                add_to_wishlist.startAnimation(animTranslate);
                add_to_wishlist.setVisibility(View.VISIBLE);

            }
        });


        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds one explicit intent for each app that handles text/plain ACTION_SEND,
                // each carrying share_url. For example, with three such apps the first is wrapped
                // by the chooser and the other two are passed as initial intents. With no matching
                // apps, nothing is started.
                final List<Intent> targetShareIntents = new ArrayList<>();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

                if (!resInfos.isEmpty()) {

                    for (ResolveInfo resInfo : resInfos) {
                        final String packageName = resInfo.activityInfo.packageName;
                        Intent targetIntent = new Intent();
                        targetIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.setType("text/plain");
                        targetIntent.putExtra(Intent.EXTRA_TEXT, share_url);
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        targetIntent.setPackage(packageName);
                        targetShareIntents.add(targetIntent);
                    }
                    if (!targetShareIntents.isEmpty()) {

                        // remove(0) takes the first intent out of the list, so the chooser does
                        // not show it a second time among the initial intents.
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.msg_share));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }
                }
            }
        });
    }

    /**
     * Uses the same transition as the toolbar back button, so both ways of leaving look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }
    /**
     * From API 24 the base context is wrapped with the language stored in Preferences; on older
     * versions it is passed through unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? base : MyContextWrapper.wrap(base, Preferences.getInstance(base).getAppLang().getValue()));
    }
    /**
     * Status "1" adds the course to the wishlist and "0" removes it, posted with the stored
     * user_id. A "true" status leaves the icons as the tap set them. Any other status restores the
     * icons to their state before the tap. A JSON parse error is only printed, and a network error
     * only shows a retry message, so in those cases the icons stay as tapped.
     */
    public void APICalladd_or_remove_wishlist(String course_id, final String status) {
        Common_API api = new Common_API("WISHLIST",course_id, prefs.getString("user_id",""),status);
        api.setRequestMethod(Request.Method.POST);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("like_unlike response", "is"+response);

                try{

                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getString("status").equalsIgnoreCase("true"))
                    {
                        jsonObject.getString("result");
                    }
                    else
                    {
                        // Refused: the icons flipped on the tap are turned back.
                        if(status.equalsIgnoreCase("1"))
                        {
                            added_to_wishlist.setVisibility(View.GONE);
                            add_to_wishlist.setVisibility(View.VISIBLE);
                        }
                        else if(status.equalsIgnoreCase("0"))
                        {
                            added_to_wishlist.setVisibility(View.VISIBLE);
                            add_to_wishlist.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(container,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * The snackbar root lets the request show its messages inside this screen's toolbar container.
     * Only a "true" status acts. It updates the course list, notifies the listener, opens
     * BuyFreeCourses and finishes this screen. Any other status does nothing here.
     */
    public void APICallBuyFreeCourse(final String course_id) {
        Common_API api = new Common_API("BUYFREE",course_id, prefs.getString("user_id",""));
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(container);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("buy coursesssssss", "is"+response);



                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        // Only when page_course is "others" is the entry at pos in
                        // AllCoursesFragment's static list marked subscribed and its adapter
                        // refreshed; this relies on pos still indexing the same course in that
                        // list.
                        if(page_course.equalsIgnoreCase("others"))
                        {
                            AllCoursesFragment.course_array_list.get(pos).setIs_subscribed("1");
                            AllCoursesFragment.courseListAdapter.notifyDataSetChanged();
                        }

                        final Intent i = new Intent(CourseDetailActivity.this,BuyFreeCourses.class);
                        i.putExtra("course_id", course_id);
                        i.putExtra("share_url",share_url);
                        i.putExtra("course_name",courseName);
                        i.putExtra("course_author",courseAuthor);
                        i.putExtra("course_image",courseImage);

                        // The listener is notified before the next screen starts, so any screen
                        // that registered it can reload its data.
                        if (listener != null) {
                            listener.updateData();
                        }
                        startActivity(i);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                isPurchased = false;
                Util.showMessage(container,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Serves four fixed tabs and also listens for page changes; the overview fragment it creates
     * is kept so its video can be paused when another tab is chosen.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        CourseOverviewFragment courseOverviewFragment;
        /**
         * Built when the adapter is constructed, from the outer activity's resources; the order of
         * these titles must match the positions in getItem, and the array length sets getCount.
         */
        private final String[] TITLES = {getResources().getString(R.string.course_overview),
                getResources().getString(R.string.course_curriculum), getResources().getString(R.string.cours_reviews),
                getResources().getString(R.string.abt_instructor)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {


            // Each call creates a new fragment for the position. Position 0 also stores its
            // fragment in courseOverviewFragment, replacing any earlier one, so onPageSelected
            // pauses the overview fragment created most recently.
            switch (position) {
                case 0:
                    courseOverviewFragment= CourseOverviewFragment.newInstance(position, course_id,add_to_wishlist,added_to_wishlist);
                    return courseOverviewFragment;
                case 1:
                    return CourseCurriculumFragment.newInstance(position,course_id);
                case 2:
                    return CourseReviewFragment.newInstance(position,course_id);
                case 3:
                    return AboutAuthorFragment.newInstance(position, course_id);
                default:
                    return CourseOverviewFragment.newInstance(position, course_id,add_to_wishlist,added_to_wishlist);
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Moving to any tab other than the overview pauses its video; the null check covers a
            // page change that comes before the overview fragment has been created.
            if(position != 0) {
                if(courseOverviewFragment != null)
                    courseOverviewFragment.pauseVideoPlayback();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

    }

}
