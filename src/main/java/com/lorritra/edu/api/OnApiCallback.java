/*
 * Callback receiving either a response body string or a Volley error for a request.
 */
package com.lorritra.edu.api;

import com.android.volley.VolleyError;

public interface OnApiCallback {

    void onResponse(String response);

    void onError(VolleyError error);
}
