/*
 * Loads one web page, whose address comes from the launching intent, into a WebView with
 * JavaScript enabled, and themes the status bar, action bar and spinner with the app colours.
 * onCreate reads the extra, styles the views, hooks a WebViewClient that hides the spinner when
 * the page finishes, then starts the load. The back button and the system back key both finish
 * with the same enter/exit animation. attachBaseContext wraps the context with the stored app
 * language on Android N and later, so resources resolve in that locale.
 */
package com.lorritra.edu.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows the certificate page of a completed course. Opened from the trophy of the enrolled course
 * screen with the extra certi_url, the address the curriculum response gave.
 */
public class CertificateActivity extends AppCompatActivity {

    WebView mWebView;
    ImageButton back;
    TextView actionbar_text;
    RelativeLayout action_bar_layout;
    MaterialProgressBar loading_progress;
    /**
     * Read once in onCreate from the "certi_url" extra; it is null when the launching intent
     * carries no such extra.
     */
    String certi_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set from Lollipop on, so older devices keep the
            // theme's default.
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        certi_url = getIntent().getStringExtra("certi_url");

        mWebView = (WebView) findViewById(R.id.certificate_webview);
        back = (ImageButton) findViewById(R.id.back_btn);
        actionbar_text = (TextView) findViewById(R.id.actionbar_text);
        actionbar_text.setTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf"));
        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        // setIndeterminateTintList exists from Lollipop on. Older versions tint the indeterminate
        // drawable with a colour filter instead, guarded because that drawable may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else if (loading_progress.getIndeterminateDrawable() != null) {
            loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        // A client is set so that navigation stays inside this view and so that onPageFinished can
        // hide the spinner. If the page never finishes, the spinner stays visible.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading_progress.setVisibility(View.GONE);
            }
        });
        AppLog.d("certificate", "is" + certi_url);
        // Loading starts only after the client is attached, so the first page's finish event
        // reaches the listener above.
        mWebView.loadUrl(certi_url);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing screen uses the app's enter/exit
                // animations instead of the platform default.
                overridePendingTransition(R.anim.enter, R.anim.exit);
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
        // Only on N and later is the context wrapped with the language read from Preferences.
        // Earlier versions pass the base context through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
