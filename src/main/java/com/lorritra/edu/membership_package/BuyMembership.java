/*
 * Opens a membership purchase page in a WebView and leaves the screen once the page flow ends. The
 * URL is Constants.SUBSCRIBE_MEM_PACK, then the user id from shared preferences, a slash, and the
 * package id from the "pkgID" extra. Every link stays inside the WebView, so each page passes
 * through onPageFinished. A URL containing "membership/courselist" opens
 * Membership_Details_Activity, and one containing "login" just closes this activity. On Android N
 * and later, the base context is wrapped with the saved app language.
 */
package com.lorritra.edu.membership_package;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class BuyMembership extends Activity {
    WebView mWebView;
    RelativeLayout action_bar_layout;
    ImageButton back, download;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    public static boolean isPurchased = false;
    String membership_id, is_first_time, user_id;
    Intent i, main;
    int pos;
    String page_course, courseName, courseImage, courseAuthor, is_wishlisted, price, share_url;
    private DownloadManager dm;
    private long enqueue;
    DownloadManager.Request request;
    ScrollView scroll;
    MaterialProgressBar loading_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_paid_courses_webview);

        prefs = App.preference().getPreferences();
        i = getIntent();

        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        // Without the pkgID extra, membership_id stays null and string concatenation puts "null"
        // at the end of the URL.
        if (i != null) {
            membership_id = i.getStringExtra("pkgID");
        }
        user_id = prefs.getString("user_id", "");
        mWebView = (WebView) findViewById(R.id.checkout_webview);
        back = (ImageButton) findViewById(R.id.back_btn);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));

        } else {
            if (loading_progress.getIndeterminateDrawable() != null) {
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);

            }
        }

        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        // JavaScript is on, while caching, database, DOM storage, geolocation and saved form data
        // are off, so each visit fetches the checkout pages fresh.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(false);
        mWebView.getSettings().setGeolocationEnabled(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.setWebViewClient(new myWebClient());

        // Gives the WebView focus as if touched, so fields on the page can take keyboard input.
        mWebView.requestFocusFromTouch();

        AppLog.e("mem web url ", " " + Constants.SUBSCRIBE_MEM_PACK + user_id + "/" + membership_id);

        mWebView.loadUrl(Constants.SUBSCRIBE_MEM_PACK + user_id + "/" + membership_id);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
        // Any touch on the page hides the soft keyboard. Returning false lets the WebView still
        // handle the same touch for scrolling and clicks.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading each link in this same WebView and returning true keeps redirects out of
            // external browsers, so their URLs reach the checks in onPageFinished.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Nothing makes the spinner visible again, so it is hidden for good after the first
            // page finishes.
            loading_progress.setVisibility(View.GONE);

            AppLog.d("finish", "url" + url);
            // Once the purchase completes, open the membership details screen; on a login page just close.

            if (url.contains("membership/courselist")) {

                // Any exception from starting the details screen is swallowed, and the user then
                // stays on the web page.
                try {
                    startActivity(new Intent(BuyMembership.this, Membership_Details_Activity.class).putExtra("mem_details_drawer", false));
                    finish();
                    overridePendingTransition(R.anim.enter, R.anim.exit);

                } catch (Exception e) {


                }


            } else if (url.contains("login")) {

                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity, and the transition set afterwards animates that
        // exit with the same animations as the other exits.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Only on N and later is the base context wrapped with the saved app language, so
        // resources follow that language; earlier versions use the context as given.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            newBase = MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue());

        }

        super.attachBaseContext(newBase);
    }

}
