/*
 * A checkout WebView loads SUBSCRIBE_TO_COURSE followed by the course id, a slash and the stored
 * user id, and inspects each finished page URL for marker substrings. Success markers set
 * isPurchased, notify the static listener and mark the course subscribed in AllCoursesFragment's
 * list. A "paymentsucess" URL opens EnrolledCourseDetailActivity, and a "paymentpending" URL just
 * closes the screen. isPurchased decides where back goes: while false, back reopens
 * CourseDetailActivity with the original extras; once true, it only finishes. Load progress
 * arrives through MyWebChromeClient calling onUpdateProgress.
 */
package com.lorritra.edu.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.MyWebChromeClient;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.api.OnRefreshListener;
import com.lorritra.edu.fragments.AllCoursesFragment;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class BuyPaidCourses extends Activity implements MyWebChromeClient.ProgressListener{

    WebView mWebView;
    Intent i,main;
    /**
     * These values come from intent extras, except user_id, which is read from shared preferences.
     */
    String course_id,share_url,  courseAuthor,courseImage,courseName, user_id, page_course, is_first_time, price, is_wishlisted;
    ScrollView scroll;
    RelativeLayout action_bar_layout;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    DownloadManager.Request request;
    private DownloadManager dm;
    private long enqueue;
    ImageButton back, download;
    MaterialProgressBar loading_progress;
    private ProgressBar mProgressBar;
    /**
     * This flag is written only by onPageFinished and read by both the back button and
     * onBackPressed.
     */
    public boolean isPurchased = false;
    /**
     * Because the field is static, it holds the last listener registered for every instance; it
     * may be null, and onPageFinished checks for that.
     */
    public static OnRefreshListener listener;
    /**
     * The index is read under the key "position" (default 0) but forwarded back under "pos". It
     * also indexes AllCoursesFragment.course_array_list.
     */
    int pos;
    Handler waitForPending;

    public static void setCustomObjectListener(OnRefreshListener listen ) {
        listener = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout. buy_paid_courses_webview);
        // The flag is reset on each creation so a new checkout starts as not purchased.
        isPurchased=false;

         waitForPending = new Handler();

        prefs = App.preference().getPreferences();
        i = getIntent();

        Window window = getWindow();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Only for Android 5.0 and up
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        if (i != null) {
            course_id = i.getStringExtra("course_id");
            share_url = i.getStringExtra("share_url");
            courseAuthor = i.getStringExtra("course_author");
            courseImage = i.getStringExtra("course_image");
            courseName = i.getStringExtra("course_name");
            page_course = i.getStringExtra("page_course");
            pos = i.getIntExtra("position", 0);
            price = i.getStringExtra("price");
            is_wishlisted = i.getStringExtra("is_wishlisted");
        }

        // With no saved user id this is "", so for course "42" the URL ends in "42/".
        user_id = prefs.getString("user_id","");


        mWebView = (WebView) findViewById(R.id.checkout_webview);
        back = (ImageButton) findViewById(R.id.back_btn);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        // On API 21 and up the indeterminate spinner is tinted with a tint list. Older versions
        // get a colour filter instead, and only when an indeterminate drawable exists.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        else{
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }


        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The layer indexes 0 and 1 require the bar's progress drawable to be a LayerDrawable with
        // at least two layers.
        LayerDrawable progressBarDrawable = (LayerDrawable) mProgressBar.getProgressDrawable();
        Drawable backgroundDrawable = progressBarDrawable.getDrawable(0);
        Drawable progressDrawable = progressBarDrawable.getDrawable(1);
        backgroundDrawable.setColorFilter(Constants.ALTERNATE_COLOR, PorterDuff.Mode.SRC_IN);
        progressDrawable.setColorFilter(Constants.ALTERNATE_COLOR, PorterDuff.Mode.SRC_IN);

        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

        // JavaScript and DOM storage are enabled before loadUrl so the checkout page runs with
        // them from its first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        AppLog.e("BuyPaidCourses", "buy paid?????"+ Constants.SUBSCRIBE_TO_COURSE + course_id + "/" +user_id);

        mWebView.loadUrl(Constants.SUBSCRIBE_TO_COURSE + course_id + "/" +user_id);

        // Passing this activity as the ProgressListener routes page load progress into
        // onUpdateProgress. The URL checks are handled separately by myWebClient.
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
        mWebView.setWebViewClient(new myWebClient());
        mWebView.requestFocusFromTouch();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This block duplicates onBackPressed, so the on-screen back button and the
                // hardware back behave the same.
                if(!isPurchased) {
                    Intent i = new Intent(BuyPaidCourses.this, CourseDetailActivity.class);
                    i.putExtra("is_wishlisted", is_wishlisted);
                    i.putExtra("course_id", course_id);
                    i.putExtra("share_url", share_url);
                    i.putExtra("course_name", courseName);
                    i.putExtra("course_author", courseAuthor);
                    i.putExtra("course_image", courseImage);
                    i.putExtra("price", price);
                    i.putExtra("pos", pos);
                    // page_course is always sent as "others", whatever value arrived in the
                    // intent.
                    i.putExtra("page_course", "others");
                    startActivity(i);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    finish();
                } else{
                    finish();
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(BuyPaidCourses.this.INPUT_METHOD_SERVICE);
                // Every touch hides the keyboard. Returning false still lets the WebView handle
                // the touch itself.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * The class is non-static so it can read and write the activity's fields and start activities.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation is loaded in this same WebView, so every redirect of the checkout
            // reaches onPageFinished and its URL checks. Returning true marks the navigation as
            // handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both indicators are hidden after every finished page, not only the first.
            loading_progress.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            AppLog.d("finish", "url" + url);

            // The three checks are separate ifs, not else-if, so one URL can trigger several
            // branches in order. For example, a URL containing both "stripemob" and
            // "paymentsucess" first updates the list and then opens the enrolled screen.
            if (url.contains("successmob") || url.contains("stripemob")) {
                isPurchased=true;

                if (listener != null) {

                    listener.updateData();

                }
                HomeActivity.clearFragments=true;

                try{
                    // Any exception here, such as a null list or pos out of range, is logged and
                    // ignored so the purchase handling carries on.
                    AllCoursesFragment.course_array_list.get(pos).setIs_subscribed("1");
                    AllCoursesFragment.courseListAdapter.notifyDataSetChanged();
                }catch(Exception e){
                    AppLog.e("exception raised here","**"+e.toString());
                }
            }

            // The flag is set before finishing, and the enrolled screen gets the same five extras
            // BuyFreeCourses sends; no custom transition is applied here.
            if (url.contains("paymentsucess")) {
                AppLog.d("finish", "page course : "+page_course);
                HomeActivity.clearFragments=true;
                isPurchased=true;
                    Intent i = new Intent(BuyPaidCourses.this, EnrolledCourseDetailActivity.class);
                    i.putExtra("course_id", course_id);
                    i.putExtra("share_url", share_url);
                    i.putExtra("course_name", courseName);
                    i.putExtra("course_author", courseAuthor);
                    i.putExtra("course_image", courseImage);
                    startActivity(i);
                    finish();
            }

            // The pending branch leaves isPurchased unchanged and finishes with the enter/exit
            // animation.
            if (url.contains("paymentpending")) {

                finish(); overridePendingTransition(R.anim.enter, R.anim.exit);


            }
        }
    }


    @Override
    public void onUpdateProgress(int progressValue) {
        mProgressBar.setProgress(progressValue);
        // The bar is hidden only at exactly 100, and INVISIBLE keeps its layout space.
        // onPageStarted makes it visible again for the next page.
        if (progressValue == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so closing the screen relies entirely on the
        // finish() calls in both branches.
        if(!isPurchased) {
            Intent i = new Intent(BuyPaidCourses.this, CourseDetailActivity.class);
            i.putExtra("is_wishlisted", is_wishlisted);
            i.putExtra("course_id", course_id);
            i.putExtra("share_url", share_url);
            i.putExtra("course_name", courseName);
            i.putExtra("course_author", courseAuthor);
            i.putExtra("course_image", courseImage);
            i.putExtra("price", price);
            i.putExtra("pos", pos);
            i.putExtra("page_course", "others");
            startActivity(i);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        } else{
            finish();
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // As in BuyFreeCourses, the saved language is wrapped into the context only on API 24 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String lang = Preferences.getInstance(newBase).getAppLang().getValue();
            newBase = MyContextWrapper.wrap(newBase, lang);
        }

        super.attachBaseContext(newBase);
    }
}
