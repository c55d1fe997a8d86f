/*
 * Builds and sends Volley string requests for one endpoint; subclasses supply the URL and, for
 * POST, the form parameters. execute checks connectivity, builds the request through
 * getAsStringRequest and adds it to the app-wide queue. getAsStringRequest wires the caller's
 * callback and the optional loader listener into Volley's success and error listeners, and
 * attaches a bearer token header when a token is stored. The snackbar view, method and loader
 * listener must be set before execute to affect that request.
 */
package com.lorritra.edu.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that minimizes the construction of API requests.
 * Abstracts all the base functionality for making a network request.
 */
public abstract class AbstractApi {

    protected final static String BASE_URL = Constants.API_URL;
    protected View snackBarRoot, loader;
    /**
     * -1 means no method was chosen, and the three-argument execute then falls back to GET.
     */
    protected int requestMethod = -1;
    /**
     * Notified when a request is built, and again when it succeeds or fails.
     */
    protected OnLoaderListener onLoaderListener;
    public Handler mHandler;

    /**
     * Refreshed at the start of execute and getAsStringRequest. The POST header code reads it
     * later, when Volley asks for the headers.
     */
    SharedPreferences prefs;
    /**
     * Gets the service endpoint.
     *
     * @return The service endpoint.
     */
    public String getEndPoint(){
        return BASE_URL;
    }

    public abstract String getFullUrl();

    /**
     * Sets the snackbar that should be used
     * to display error messages.
     *
     * @param snackBarRootView The view that should be used as reference
     *                         for displaying snackbars.
     */
    public void setSnackBarRoot(View snackBarRootView){
        this.snackBarRoot = snackBarRootView;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * The default body map is null, and Volley sends a POST with a null map without a form body,
     * so subclasses that POST override this.
     */
    protected Map<String, String> getParamsMap(){
        return null;
    }

    public void setOnLoaderListener(OnLoaderListener onLoaderListener) {
        this.onLoaderListener = onLoaderListener;
    }

    /**
     * When offline, no request is built, so the callback is never called and the loader listener
     * never starts; the snackbar message is the only feedback. Caching is turned off so that every
     * call goes to the network.
     */
    public void execute(final Context context, int requestMethod, RequestQueue requestQueue, final OnApiCallback callback) {
        prefs = App.preference().getPreferences();


        if(NetworkReceiver.isOnline()) {
            StringRequest request = getAsStringRequest(requestMethod, callback);
            request.setShouldCache(false);
            App.instance().addToRequestQueue(request);
        } else {
            Util.showMessage(snackBarRoot, context.getResources().getString(R.string.err_no_internet));
        }
    }

    public void execute(final Context context, RequestQueue requestQueue, final OnApiCallback callback) {
        // Example: with requestMethod left at -1 this sends GET; after
        // setRequestMethod(Request.Method.POST) it sends POST.
        int requestMethod = this.requestMethod==-1?Request.Method.GET:this.requestMethod;
        execute(context, requestMethod, requestQueue, callback);
    }

    /**
     * Gets the string request for the API.
     * This can be used when creating composite
     * requests.
     *
     * @return A StringRequest that can be added to
     * a RequestQueue.
     */

    public StringRequest getAsStringRequest(int requestMethod, final OnApiCallback callback){
        prefs = App.preference().getPreferences();

        // Both listeners call the callback first and then stop the loader, so the loader is
        // stopped once per request whether it succeeds or fails.
        Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback!=null) callback.onError(error);
                if (onLoaderListener != null) onLoaderListener.onStopTransmission();
            }
        };

        Response.Listener<String> defaultResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.e("response", response);
                if(callback!=null) callback.onResponse(response);
                if (onLoaderListener != null) onLoaderListener.onStopTransmission();
            }
        };

        StringRequest stringRequest;

            // Anything other than POST is sent as GET
            if (requestMethod != Request.Method.POST) {
                // getFullUrl is read when the request is built, so any subclass values it uses
                // must be set before that.
                stringRequest = new StringRequest(Request.Method.GET, getFullUrl(), defaultResponseListener, defaultErrorListener){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The header is added only for a non-empty token; without one the request
                        // goes out with no Authorization header.
                        String value = App.preference().getAccessToken();
                        if (!TextUtils.isEmpty(value)){
                            value = "Bearer " + App.preference().getAccessToken();
                            headers.put("Authorization", value);
                        }
                        AppLog.e("headers", headers.keySet().toString());
                        return headers;
                    }
                };

            } else {
                // POST reads the token from prefs under the "access_token" key, while GET reads it
                // through App.preference().getAccessToken(). The body is getParamsMap, form-encoded.
                stringRequest = new StringRequest(Request.Method.POST, getFullUrl(), defaultResponseListener, defaultErrorListener){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return getParamsMap();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", getBodyContentType());
                        if (!TextUtils.isEmpty(prefs.getString("access_token", "" ))) {
                            String value = "Bearer " + prefs.getString("access_token", "");
                            headers.put("Authorization", value);
                        }
                        AppLog.e("headers", headers.keySet().toString());
                        return headers;
                    }
                };

            }

        // The start is signalled when the request is built, not when it is queued, so building a
        // request for a composite batch also starts the loader.
        if(onLoaderListener!=null)onLoaderListener.onStartTransmission();
        return stringRequest;
    }

    /**
     * Shortcut that always builds a GET request.
     */
    public StringRequest getAsStringRequest(final OnApiCallback callback){
        return getAsStringRequest(Request.Method.GET, callback);
    }
}
