/*
 * Receives an ApiBase call's response, error and progress, each keyed by TAG.
 */
package com.lorritra.edu.api.abstracts;

public interface ApiCallback {
    void onApiResponse(String TAG, String response);
    void onApiError(String TAG, Exception err);
    void onApiProgress(String TAG, boolean show);
}
