/*
 * Forwards each progress change of a WebView page to a listener, then lets WebChromeClient handle
 * it as usual.
 */
package com.lorritra.edu.Utils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports a page's loading progress to its listener.
 */
public class MyWebChromeClient extends WebChromeClient {

    public interface ProgressListener {
        void onUpdateProgress(int progressValue);
    }

    private final ProgressListener listener;

    public MyWebChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100, as WebChromeClient reports it.
        listener.onUpdateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
