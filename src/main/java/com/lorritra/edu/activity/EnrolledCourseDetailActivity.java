/*
 * Shows one enrolled course. The header takes its title, author and image from the launching
 * intent. Below it sit a five-tab pager of course fragments, a recommended-courses strip, and a
 * completion bar with a trophy that opens the certificate. onCreate reads the intent extras before
 * building anything else, because course_id feeds the recommended list, every tab fragment and
 * every request. The overflow button opens a settings dialog whose rate, report and share actions
 * build their own dialog or chooser; rate and report send POST requests through Common_API, keyed
 * by course_id and the "user_id" preference. Each onResume refetches progress so the bar, text and
 * trophy are refreshed whenever the screen returns to the foreground. Both the back button and the
 * system back key clear LecturesFragment.course_list and play the same exit animation.
 */
package com.lorritra.edu.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.CourseSettingsDialog;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.RecommendedController;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.fragments.AboutAuthorFragment;
import com.lorritra.edu.fragments.AnnouncementsFragment;
import com.lorritra.edu.fragments.DiscussionsFragment;
import com.lorritra.edu.fragments.LecturesFragment;
import com.lorritra.edu.fragments.StudentsEnrolledFragment;
import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrolledCourseDetailActivity extends AppCompatActivity
{
    //set adapter and viewpager also as static
    private PagerSlidingTabStrip tabs;
    /**
     * Static: these hold the views of the most recently created instance, because each onCreate
     * reassigns them from its own layout.
     */
    public static ImageView back_btn, more, trophy;
    /**
     * Static as well and reassigned in every onCreate; the tab strip is bound to this pager.
     */
    public static ViewPager pager;
    LinearLayout container;
    RelativeLayout action_bar_layout;
    TextView courseName, courseAuthor, actionbar_text, progress_text;
    ImageView courseImage, add_to_wishlist, added_to_wishlist;
    ProgressBar completion_progress;
    /**
     * Drives the recommended-courses strip under layoutRecommendedRoot; it is created once per
     * onCreate and initialised with course_id.
     */
    public RecommendedController controller;
    /**
     * Read from the intent with getFloat, so an absent extra yields 0.0; it is handed only to the
     * lectures tab.
     */
    float progress_percentage;
    Intent i;
    /**
     * Values taken from the launching intent. course_id keys every request and tab, course_name
     * also titles the rating dialog, and share_url is the text offered by the share action.
     */
    String course_id, course_name, course_author, course_image, is_wishlisted,share_url;
    /**
     * Static; a new adapter over the support fragment manager replaces it on each onCreate.
     */
    public static MyPagerAdapter adapter;
    SharedPreferences prefs;
    /**
     * Set from the SUBSCRIBED_CURRICULUM response in onResume and empty until the first successful
     * response.
     */
    private String course_percentage;
    /**
     * A value of 1 makes the trophy visible; any other value hides it, keeping its space.
     */
    private int course_completed;
    /**
     * Sent to CertificateActivity when the trophy is tapped, so a tap before any response sends
     * null.
     */
    private String certificate_url;
    /**
     * Every use of the rate or report action builds a new dialog and stores it here, so close
     * buttons, loaders and delayed runnables dismiss the latest one.
     */
    Dialog rating_dialog,report_dialog;
    Typeface openSans;
    /**
     * Bound from the rating dialog each time that dialog is built, and shown or hidden by the
     * GET_RATING_REVIEW loader callbacks.
     */
    MaterialProgressBar loading_progress;

    /**
     * Backing list for the report dialog's spinner. The same list object is reused on every
     * opening, so it is cleared before being refilled.
     */
    ArrayList<String> issue_type_data = new ArrayList<>();


    /**
     * The order of steps matters. Preferences and the font load first, the intent extras come
     * next, and only then are the controller, views, pager and listeners set up, since they read
     * course_id, course_name and openSans.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enrolled_course_detail);
        prefs = App.preference().getPreferences();
        openSans = Typeface.createFromAsset(getAssets(),"OpenSans-Regular.ttf");

        Window window = getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        i = getIntent();
        if (i != null)
        {
            course_name = i.getStringExtra("course_name");
            course_author = i.getStringExtra("course_author");
            course_image = i.getStringExtra("course_image");
            // These extras are read through the Bundle from getExtras(); a missing float extra
            // there gives 0.0.
            course_id = i.getExtras().getString("course_id");
            is_wishlisted = i.getExtras().getString("is_wishlisted");
            share_url = i.getExtras().getString("share_url");
            progress_percentage = i.getExtras().getFloat("progress_percentage");
        }

        controller = RecommendedController.with(findViewById(R.id.layoutRecommendedRoot));
        // Tapping a recommended course first finishes this screen and then launches that course's
        // own intent, so the new course takes this screen's place instead of stacking above it.
        controller.init(course_id, new ItemClickListener<RecommendedCourse>() {
            @Override
            public void onItemClicked(RecommendedCourse item, int position, Object... extras) {
                finish();
                startActivity(item.getCourseIntent(EnrolledCourseDetailActivity.this));
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The indicator and tab text take the runtime theme colour from Constants rather than a
        // colour fixed in the layout.
        tabs.setIndicatorColor(Constants.THEME_VALUE);
        tabs.setTextColor(Constants.THEME_VALUE);
        pager = (ViewPager) findViewById(R.id.pager);
        courseName = (TextView) findViewById(R.id.course_name);
        courseAuthor  = (TextView) findViewById(R.id.course_author);
        courseImage = (ImageView) findViewById(R.id.course_img);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        completion_progress = (ProgressBar) findViewById(R.id.completion_progress);
        progress_text = (TextView) findViewById(R.id.progress_text);
        more = (ImageView) findViewById(R.id.more);
        actionbar_text = (TextView) findViewById(R.id.actionbar_text);
        trophy = (ImageView) findViewById(R.id.trophy);
        container = (LinearLayout) findViewById(R.id.container_toolbar);
        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);

        // The header bar uses the same runtime theme colour, matching the tab strip.
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

        courseName.setTypeface(openSans);
        courseAuthor.setTypeface(openSans);
        actionbar_text.setTypeface(openSans, Typeface.BOLD);
        tabs.setTypeface(openSans, Typeface.NORMAL);


        courseName.setText(course_name);
        courseAuthor.setText(course_author);

        // A null or empty image URL skips Picasso entirely, so the image view keeps whatever the
        // layout gave it.
        if (!TextUtils.isEmpty(course_image))
        {
            App.getPicasso().load(course_image).into(courseImage);
        }

        // The adapter must be set before tabs.setViewPager below, because the tab strip reads its
        // page count and titles from the pager's adapter.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for this screen, and the int cast drops any fraction. At density
        // 2.0 that is 8 px; at 1.5 it is 6 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        // There are five tabs, so a limit of five keeps every tab's fragment alive once created.
        // Moving between distant tabs does not rebuild lectures or discussions.
        pager.setOffscreenPageLimit(5);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Clears the static lecture list before leaving. Any exception from the clear
                    // is swallowed so that finish and the transition still run.
                    LecturesFragment.course_list.clear();
                }
                catch (Exception e){}
                EnrolledCourseDetailActivity.this.finish();
                // overridePendingTransition takes effect only when called right after finish,
                // which is why it follows it directly.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A new settings dialog is built on every tap. Its rate, report and share views
                // get their listeners below, and each one first dismisses the settings dialog.
                final CourseSettingsDialog settings_dialog = new CourseSettingsDialog(EnrolledCourseDetailActivity.this);
                settings_dialog.rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        settings_dialog.dismissDailog();
                        // The rating dialog is rebuilt on every use. It fills the screen, is
                        // centred, animates with PauseDialogAnimation and dims the activity behind
                        // it to 0.7.
                        rating_dialog = new Dialog(EnrolledCourseDetailActivity.this, R.style.NewDialog);
                        rating_dialog.setContentView(R.layout.add_rating_dialog);

                        Window window = rating_dialog.getWindow();
                        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        window.setGravity(Gravity.CENTER);
                        rating_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                        rating_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


                        SimpleRatingBar give_rating = (SimpleRatingBar) rating_dialog.findViewById(R.id.give_rating);
                        final TextView rating_desc = (TextView) rating_dialog.findViewById(R.id.rating_desc);
                        TextView action_bar_txt = (TextView) rating_dialog.findViewById(R.id.action_bar_txt);
                        TextView rating_txt = (TextView) rating_dialog.findViewById(R.id.rating_txt);
                        TextView review_txt = (TextView) rating_dialog.findViewById(R.id.review_txt);
                        ImageView close_btn = (ImageView) rating_dialog.findViewById(R.id.close_btn);
                        final EditText review_des = (EditText) rating_dialog.findViewById(R.id.review_content);
                        final TextView update_review_btn = (TextView) rating_dialog.findViewById(R.id.update_review);
                        // Each button background is cast to GradientDrawable so only its fill
                        // colour changes while its shape stays. The cast throws ClassCastException
                        // unless the layout gives these views shape drawables.
                        GradientDrawable update_review_btnGradient = (GradientDrawable) update_review_btn.getBackground();
                        update_review_btnGradient.setColor(Constants.ALTERNATE_COLOR);
                        TextView del_review_btn = (TextView) rating_dialog.findViewById(R.id.del_review);
                        GradientDrawable del_review_btnGradient = (GradientDrawable) del_review_btn.getBackground();
                        del_review_btnGradient.setColor(Constants.ALTERNATE_COLOR);


                        final TextView add_review_btn = (TextView) rating_dialog.findViewById(R.id.add_review);
                        GradientDrawable add_review_btnGradient = (GradientDrawable) add_review_btn.getBackground();
                        add_review_btnGradient.setColor(Constants.ALTERNATE_COLOR);

                        final LinearLayout button_layout = (LinearLayout) rating_dialog.findViewById(R.id.button_layout);
                        final RelativeLayout upper_layout = (RelativeLayout) rating_dialog.findViewById(R.id.upper_layout);

                        upper_layout.setBackgroundColor(Constants.THEME_VALUE);

                        loading_progress = (MaterialProgressBar) rating_dialog.findViewById(R.id.loading_progress);
                        // API 21 and later tint the indeterminate spinner with a tint list. Older
                        // versions apply a SRC_IN colour filter to the drawable instead, and only
                        // if one exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                        }
                        else
                        {
                            if(loading_progress.getIndeterminateDrawable() != null)
                                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                        }



                        action_bar_txt.setText(course_name);

                        rating_desc.setTypeface(openSans);
                        action_bar_txt.setTypeface(openSans);
                        rating_txt.setTypeface(openSans, Typeface.BOLD);
                        review_txt.setTypeface(openSans, Typeface.BOLD);
                        review_des.setTypeface(openSans);

                        SimpleRatingBar.OnRatingBarChangeListener barChangeListener = new SimpleRatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(SimpleRatingBar rBar, float fRating, boolean fromUser) {
                                // Fractional ratings are truncated: 3.7 stars gives 3 and the
                                // "regular" text. Anything below 1 matches no case, so rating_desc
                                // is set to null and shows nothing.
                                int rating_val = (int) fRating;
                                String rating_desc_txt = null;
                                switch (rating_val)
                                {
                                    case 1 : rating_desc_txt = getResources().getString(R.string.bad_rating);
                                        break;
                                    case 2 : rating_desc_txt = getResources().getString(R.string.poor_rating);
                                        break;
                                    case 3 : rating_desc_txt = getResources().getString(R.string.regular_rating);
                                        break;
                                    case 4 : rating_desc_txt = getResources().getString(R.string.good_rating);
                                        break;
                                    case 5 : rating_desc_txt = getResources().getString(R.string.gorgeous_rating);
                                        break;
                                }
                                rating_desc.setText(rating_desc_txt);
                            }
                        };

                        give_rating.setOnRatingBarChangeListener(barChangeListener);

                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                rating_dialog.dismiss();
                            }
                        });

                        // As soon as the dialog is built, fetch the user's existing review for
                        // this course. The response decides whether the single add button or the
                        // update/delete pair is shown.
                        Common_API api = new Common_API("GET_RATING_REVIEW", course_id, prefs.getString("user_id",""));
                        api.setRequestMethod(Request.Method.POST);
                        api.setOnLoaderListener(new OnLoaderListener()
                        {
                            @Override
                            public void onStartTransmission()
                            {
                                loading_progress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onStopTransmission()
                            {
                                loading_progress.setVisibility(View.GONE);
                            }
                        });
                        api.setSnackBarRoot(container);
                        api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
                            @Override
                            public void onResponse(String response) {
                                AppLog.d("get rating response", "is" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only a status equal to "true", ignoring case, is acted on.
                                    // Other statuses, network errors and malformed JSON leave both
                                    // button groups as the layout defined them.
                                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                        // optJSONObject returns null when "result" is absent or is
                                        // not an object, for example a plain string or an array.
                                        // Each of these is treated as "no review yet".
                                        if (jsonObject.optJSONObject("result") != null)
                                        {
                                            add_review_btn.setVisibility(View.GONE);
                                            button_layout.setVisibility(View.VISIBLE);
                                            // The object is read back as a string and parsed
                                            // again. If "review_description" or "rating" is
                                            // missing, the JSONException comes after the buttons
                                            // were switched, so the text and stars stay unfilled.
                                            String result = jsonObject.getString("result");
                                            JSONObject obj = new JSONObject(result);
                                            String review_description = obj.getString("review_description");
                                            String rating = obj.getString("rating");
                                            review_des.setText(review_description);
                                            // The rating arrives as a string. A value that
                                            // Float.parseFloat rejects is ignored, leaving the bar
                                            // as it was.
                                            try
                                            {
                                                give_rating.setRating(Float.parseFloat(rating));
                                            }
                                            catch (Exception e)
                                            {
                                            }



                                        }
                                        else
                                        {
                                            add_review_btn.setVisibility(View.VISIBLE);
                                            button_layout.setVisibility(View.GONE);
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Util.showMessage(container, getResources().getString(R.string.pls_try));
                            }
                        });

                        update_review_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                            // Update reads whatever is in the text field and on the bar at tap
                            // time, not the values loaded from the server.
                            String review_txt = review_des.getText().toString();
                            float rating = give_rating.getRating();
                            // The cast truncates: 4.5 stars is sent as "4". Anything below one
                            // star becomes 0, which shows a toast and sends nothing.
                            int rat = (int) rating;

                            String rating_value = String.valueOf(rat);
                                AppLog.d("rating value", "is" + rating_value);
                                if(rat==0){
                                    Util.showToast(App.instance().getResources().getString(R.string.rate_page));
                                    return;
                                }

                            Common_API api = new Common_API("EDIT_RATING_REVIEW", course_id,prefs.getString("user_id",""),review_txt, rating_value);
                            api.setRequestMethod(Request.Method.POST);
                                api.setSnackBarRoot(container);
                            api.setOnLoaderListener(new OnLoaderListener()
                            {
                                @Override
                                public void onStartTransmission()
                                {

                                }

                                @Override
                                public void onStopTransmission()
                                {
                                    // Dismissal is tied to the end of transmission rather than to
                                    // onResponse. The outcome message therefore goes to container,
                                    // which belongs to the activity and stays visible after the
                                    // dialog closes.
                                    rating_dialog.dismiss();
                                }
                            });
                            api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
                                @Override
                                public void onResponse(String response) {
                                    AppLog.d("set rating response", "is" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                            // The value is discarded, but getString throws when
                                            // "result" is missing, which skips the success
                                            // message.
                                            jsonObject.getString("result");
                                            Util.showMessage(container,getResources().getString(R.string.added_successfully));

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Util.showMessage(container, getResources().getString(R.string.pls_try));
                                }
                            });


                            }
                        });



                        del_review_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {

                                // Delete needs no validation; only the course and user identifiers
                                // are sent, and the dialog closes when transmission ends.
                                Common_API api = new Common_API("DEL_RATING_REVIEW", course_id,prefs.getString("user_id",""));
                                api.setRequestMethod(Request.Method.POST);
                                api.setOnLoaderListener(new OnLoaderListener()
                                {
                                    @Override
                                    public void onStartTransmission()
                                    {

                                    }

                                    @Override
                                    public void onStopTransmission()
                                    {
                                        rating_dialog.dismiss();
                                    }
                                });
                                api.setSnackBarRoot(container);
                                api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        AppLog.d("del rev response", "is" + response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                                jsonObject.getString("result");
                                                Util.showMessage(container,getResources().getString(R.string.deleted_successfully));

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Util.showMessage(container, getResources().getString(R.string.pls_try));
                                    }
                                });
                            }
                        });




                        View.OnClickListener addReviewListener = new View.OnClickListener() {
                            @Override
                        public void onClick(View v)
                            {

                            String review_txt = review_des.getText().toString();
                                float rating = give_rating.getRating();
                            int rat = (int) rating;
                                // Same rule as update: ratings below one star stop here with a
                                // toast. Unlike update, a success status alone is enough for the
                                // success message, with no "result" key required.
                                if(rat==0){
                                    Util.showToast(App.instance().getResources().getString(R.string.rate_page));
                                    return;
                            }
                                String rating_value = String.valueOf(rat);
                                AppLog.d("rating value", "is" + rating_value);

                            // Sends ADD_RATING_REVIEW with the same parameters as the update
                            // request. This listener is attached only to add_review_btn, which is
                            // the visible button when the server reported no existing review.
                            Common_API api = new Common_API("ADD_RATING_REVIEW", course_id, prefs.getString("user_id",""), review_txt, rating_value);
                            api.setRequestMethod(Request.Method.POST);
                                api.setSnackBarRoot(container);
                            api.setOnLoaderListener(new OnLoaderListener()
                            {
                                @Override
                                public void onStartTransmission()
                                {

                                }

                                @Override
                                public void onStopTransmission()
                                {
                                    rating_dialog.dismiss();
                                }
                            });
                            api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
                                @Override
                                public void onResponse(String response) {
                                    AppLog.d("set rating response", "is" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                            Util.showMessage(container,getResources().getString(R.string.added_successfully));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Util.showMessage(container, getResources().getString(R.string.pls_try));
                                }
                            });
                        }
                    };

                        add_review_btn.setOnClickListener(addReviewListener);

                        // Shown only after every listener is attached and the GET request is
                        // queued. Its response is delivered later on the main thread, so it always
                        // finds the dialog's views ready.
                        rating_dialog.show();

                    }
                });


                settings_dialog.report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        settings_dialog.dismissDailog();
                        // Uses the platform translucent no-title theme, not NewDialog, but sizing,
                        // animation and dimming match the rating dialog.
                        report_dialog = new Dialog(EnrolledCourseDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        report_dialog.setContentView(R.layout.report_abuse_dialog);
                        Window window = report_dialog.getWindow();
                        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        window.setGravity(Gravity.CENTER);
                        report_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                        report_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        TextView txt = (TextView) report_dialog.findViewById(R.id.txt);
                        TextView issue_type_txt = (TextView) report_dialog.findViewById(R.id.issue_type_txt);
                        TextView detials_txt = (TextView) report_dialog.findViewById(R.id.detials_txt);
                        final EditText abuse_content = (EditText) report_dialog.findViewById(R.id.abuse_content);
                        TextView submit = (TextView) report_dialog.findViewById(R.id.submit);
                        GradientDrawable submitGradient = (GradientDrawable) submit.getBackground();
                        submitGradient.setColor(Constants.ALTERNATE_COLOR);

                        final Spinner issue_type = (Spinner) report_dialog.findViewById(R.id.spinnerIssueType);
                        ImageView close_btn = (ImageView) report_dialog.findViewById(R.id.close_btn);
                        final RelativeLayout container_toolbar = (RelativeLayout) report_dialog.findViewById(R.id.container_toolbar);
                        // This local names the dialog's header and hides the activity field of the
                        // same name inside this listener; the activity's own header is not
                        // touched.
                        final RelativeLayout action_bar_layout = (RelativeLayout) report_dialog.findViewById(R.id.upper_layout);

                        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                        // Index 0 is a placeholder prompt, followed by five issue types read from
                        // resources so they follow the app language.
                        issue_type_data.clear();
                        issue_type_data.add(getResources().getString(R.string.msg_select_type));
                        issue_type_data.add(getResources().getString(R.string.msg_report_abuse1));
                        issue_type_data.add(getResources().getString(R.string.msg_report_abuse2));
                        issue_type_data.add(getResources().getString(R.string.msg_report_abuse3));
                        issue_type_data.add(getResources().getString(R.string.msg_report_abuse4));
                        issue_type_data.add(getResources().getString(R.string.msg_report_abuse5));

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EnrolledCourseDetailActivity.this, android.R.layout.simple_spinner_item, issue_type_data);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        issue_type.setAdapter(spinnerArrayAdapter);

                        txt.setTypeface(openSans);
                        issue_type_txt.setTypeface(openSans, Typeface.BOLD);
                        detials_txt.setTypeface(openSans, Typeface.BOLD);
                        abuse_content.setTypeface(openSans);
                        submit.setTypeface(openSans);

                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                report_dialog.dismiss();
                            }
                        });

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The displayed label itself is sent as the issue type, so the
                                // request carries the resource string in the current language
                                // rather than an index.
                                String abuse_type = issue_type.getSelectedItem().toString();
                                String abuse_con = abuse_content.getText().toString();

                                // Checked in order: the placeholder first, then empty details.
                                // Whitespace-only details pass the isEmpty check. Errors are shown
                                // inside the dialog's own toolbar layout.
                                if (abuse_type.equalsIgnoreCase(getResources().getString(R.string.msg_select_type))) {
                                    Util.showMessage(container_toolbar, getResources().getString(R.string.err_pls_select_issue));
                                } else if (abuse_con.isEmpty()) {
                                    Util.showMessage(container_toolbar, getResources().getString(R.string.err_pls_enter_all));
                                } else {
                                    // Unlike rating, the loader does nothing, and the dialog
                                    // closes only on a successful response.
                                    Common_API api = new Common_API("REPORT_ABUSE", course_id, prefs.getString("user_id", ""), abuse_con, abuse_type);
                                    api.setRequestMethod(Request.Method.POST);
                                    api.setOnLoaderListener(new OnLoaderListener() {
                                        @Override
                                        public void onStartTransmission() {

                                        }

                                        @Override
                                        public void onStopTransmission() {

                                        }
                                    });
                                    api.setSnackBarRoot(container_toolbar);
                                    api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            AppLog.d("set rating response", "is" + response);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                                    jsonObject.getString("result");
                                                    Util.showMessage(container_toolbar, getResources().getString(R.string.added_successfully));

                                                    // keep the dialog open briefly so the message can be seen
                                                    Handler handler = new Handler();
                                                    // Dismisses one second after the success message so
                                                    // it stays on screen. A failure or non-true status
                                                    // leaves the dialog open for another try.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            report_dialog.dismiss();
                                                        }
                                                    }, 1000);


                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            Util.showMessage(container_toolbar, getResources().getString(R.string.pls_try));
                                        }
                                    });
                                }
                            }
                        });
                        report_dialog.show();
                    }
                });

                settings_dialog.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        settings_dialog.dismissDailog();

                        List<Intent> targetShareIntents = new ArrayList<Intent>();

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Lists every activity that accepts a plain-text ACTION_SEND. With none
                        // installed, nothing happens and no chooser appears.
                        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resInfo : resInfos) {
                                String packageName = resInfo.activityInfo.packageName;
                                AppLog.i("Package Name", packageName);

                                Intent intent = new Intent();
                                // Each target gets an explicit component and package, so each
                                // chooser entry opens exactly that app with share_url as the text
                                // and a fixed subject.
                                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, share_url);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent.setPackage(packageName);

                                targetShareIntents.add(intent);

                                AppLog.d("share_url", "is" + share_url);
                            }
                            if (!targetShareIntents.isEmpty()) {
                                // The first intent becomes the chooser's base and the rest go in
                                // EXTRA_INITIAL_INTENTS. With four apps, one is the base and three
                                // are extra entries.
                                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.msg_share));
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * super.onBackPressed finishes the activity first. The list clear swallows any exception, and
     * the transition then applies to that finish.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            LecturesFragment.course_list.clear();
        }
        catch (Exception e){}

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }


    /**
     * An inner class, so it can read getResources, course_id and progress_percentage from the
     * activity.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * Titles are built once, when the adapter is constructed. Their order must match the
         * switch in getItem, and their count is the page count.
         */
        private final String[] TITLES = {getResources().getString(R.string.lectures_tab), getResources().getString(R.string.discussions_tab), getResources().getString(R.string.announcements_tab),  getResources().getString(R.string.abt_instructor_tab), getResources().getString(R.string.stud_enrolled_tab)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for that position, so each tab's newInstance runs once while that fragment is
            // retained. Any position outside 0 to 4 falls back to discussions.
            switch (position)
            {
                case 0:
                    return LecturesFragment.newInstance(position, course_id, progress_percentage);
                case 1:
                    return DiscussionsFragment.newInstance(position, course_id, EnrolledCourseDetailActivity.this);
                case 2:
                    return AnnouncementsFragment.newInstance(position, course_id);
                case 3:
                    return AboutAuthorFragment.newInstance(position, course_id);
                case 4:
                    return StudentsEnrolledFragment.newInstance(position, course_id);
                default:
                    return DiscussionsFragment.newInstance(position, course_id, EnrolledCourseDetailActivity.this);
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }


    /**
     * Runs on first start and on every return to this screen, so progress and the trophy reflect
     * the latest server state; the trophy listener is attached again each time, replacing the
     * previous one.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Common_API api = new Common_API("SUBSCRIBED_CURRICULUM", course_id, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {

            }

            @Override
            public void onStopTransmission() {

            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(container);
        api.execute(EnrolledCourseDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("user curriculum ", "is" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // All three keys are required; a missing one throws, and the bar, text and
                        // trophy keep their previous state.
                        course_percentage = jsonObject.getString("course_percentage");
                        course_completed = jsonObject.getInt("course_completed");
                        certificate_url = jsonObject.getString("certificate_url");

                        // An empty percentage becomes "0.00", which parses to 0 and shows an empty
                        // bar.
                        if(course_percentage.length() == 0)
                        {
                            course_percentage = "0.00";
                        }

                        if(course_completed==1)
                        {
                            trophy.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            trophy.setVisibility(View.INVISIBLE);
                        }

                        float percent = Float.parseFloat(course_percentage);

                        // Rounds to the nearest whole percent: "67.5" gives 68 and "33.49" gives
                        // 33. The further Math.round calls below widen that int to float and
                        // return the same value.
                        int rounded_percent = Math.round(percent);

                        progress_text.setText(getResources().getString(R.string.course_compl_status1) + " " + Math.round(rounded_percent) + getResources().getString(R.string.course_compl_status2));
                        // Selecting the text lets it scroll if its layout uses marquee
                        // ellipsizing.
                        progress_text.setSelected(true);
                        completion_progress.setProgress(Math.round(rounded_percent));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any exception while showing the error message is ignored, so an error callback
                // cannot crash the screen.
                try {
                    Util.showMessage(container, getResources().getString(R.string.pls_try));
                } catch (Exception e) {

                }
            }
        });

        trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent certificate = new Intent(EnrolledCourseDetailActivity.this, CertificateActivity.class);
                // Sends the URL stored by the latest successful curriculum response. The trophy is
                // visible only after a response with course_completed equal to 1.
                certificate.putExtra("certi_url", certificate_url);
                startActivity(certificate);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // From Android N the base context is wrapped with the app language stored in Preferences
        // before it is attached; earlier versions attach the base context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context newContext = MyContextWrapper.wrap(newBase,
                    Preferences.getInstance(newBase).getAppLang().getValue());
            super.attachBaseContext(newContext);
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
