/*
 * Shows a business-package checkout page in a WebView for the signed-in user and the package id
 * passed in the "pkgID" extra, then moves on to the business user list once payment finishes.
 * onCreate builds the URL from the stored user_id and that id, themes the bar and spinner, and
 * installs myWebClient. myWebClient keeps every navigation inside the WebView and, when a finished
 * URL contains "payment/stripemobile", waits 5 seconds, opens User_List_Activity and closes this
 * screen. On Android N and later the base context is wrapped with the app language chosen in
 * Preferences.
 */
package com.lorritra.edu.business_package;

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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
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

public class BuyBusinessPackage extends Activity {
    ImageButton back, download;
    WebView mWebView;
    int pos;
    Intent main, i;
    String is_wishlisted, page_course, courseName, course_id, price;

    RelativeLayout action_bar_layout;
    String is_first_time, pkgn;
    private DownloadManager dm;
    private long enqueue;
    DownloadManager.Request request;
    MaterialProgressBar loading_progress;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String user_id, courseAuthor, courseImage, share_url;
    public static boolean isPurchased = false;
    ScrollView scroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_paid_courses_webview);

        // The same app-wide preferences supply user_id, which becomes the first path segment of
        // the checkout URL.
        prefs = App.preference().getPreferences();

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }


        i = getIntent();

        if (i != null) {
            // The package id becomes the last path segment of the checkout URL.
            pkgn = i.getExtras().getString("pkgID");
        }


        user_id = prefs.getString("user_id", "");
        mWebView = (WebView) findViewById(R.id.checkout_webview);
        back = (ImageButton) findViewById(R.id.back_btn);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);

        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        AppLog.e("busi web ", " " + Constants.SUBSCRIBE_BUSI_PACK + user_id + "/" + pkgn);
        // For example, user_id "42" and pkgID "7" load SUBSCRIBE_BUSI_PACK + "42/7".
        mWebView.loadUrl(Constants.SUBSCRIBE_BUSI_PACK + user_id + "/" + pkgn);
        mWebView.setWebViewClient(new myWebClient());
        mWebView.requestFocusFromTouch();
        mWebView.setWebChromeClient(new WebChromeClient());


        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Every touch on the page hides the soft keyboard; returning false leaves the touch for
        // the WebView to handle as usual.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Android N on, resources resolve in the app language saved in Preferences; older
        // versions use the base context unchanged.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()) : newBase);
    }


    public class myWebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Loads each link in this same WebView and returns true, so navigation never leaves for an
         * external browser.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The spinner is hidden after the first finished page and nothing here shows it again.
            loading_progress.setVisibility(View.GONE);
            AppLog.d("finish", "url" + url);
            // Success is detected only by this substring of the finished URL, so any change to the
            // payment return path stops the redirect.
            if (url.contains("payment/stripemobile")) {
                AppLog.d("finish", "page course : " + page_course);
                try {
                    // The Handler posts to the main thread; finish() after starting the list takes
                    // checkout off the back stack, so Back from the list does not reopen it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent i = new Intent(BuyBusinessPackage.this, User_List_Activity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            finish();
                        }
                    }, 5000);
                } catch (Exception e) {
                }


            }
        }
    }
}
