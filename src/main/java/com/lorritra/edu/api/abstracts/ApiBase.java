/*
 * Base class for HTTP calls sent through the app's Volley queue. A subclass sets ENDPOINT (which
 * defaults to BASE_URL) and reqMethod, and overrides getRequestParams and getRequestHeaders.
 * makeCall builds a StringRequest through getRequest, checks connectivity, posts a progress start
 * to the main thread and queues the request. makeJsonObjectPostRequest sends the params, or a
 * given JSONObject, as a JSON POST body. Both paths clear processing in their listeners and
 * deliver results to an ApiCallback on the main looper; makeCall uses that flag to refuse
 * overlapping calls unless allowMultipleCalls is set.
 */
package com.lorritra.edu.api.abstracts;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class ApiBase {
    protected static final String BASE_URL = Constants.API_URL;
    /**
     * Static, so one switch turns request and response logging on or off for every ApiBase
     * subclass at once.
     */
    public static boolean LOGGABLE = true;
    protected ReqMethod reqMethod = ReqMethod.get;
    protected String ENDPOINT = ApiBase.BASE_URL;
    /**
     * Becomes true when a queued call's progress runnable runs on the main thread, and is cleared
     * by the listeners. Only makeCall checks it.
     */
    boolean processing = false;
    boolean allowMultipleCalls = false;
    /**
     * Bound to the main looper, so callbacks and UI messages run on the main thread whatever
     * thread Volley delivers on.
     */
    Handler uiHandler;

    public ApiBase(){
        uiHandler =  new Handler(App.instance().getMainLooper());
    }

    public boolean isProcessing(){
        return processing;
    }

    public void setAllowMultipleCalls(boolean allow){
        allowMultipleCalls = allow;
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    public void setReqMethod(ReqMethod method) {
        this.reqMethod = method;
    }

    public void setMethodPost(){
        reqMethod = ReqMethod.post;
    }

    public void setMethodGet(){
        reqMethod = ReqMethod.get;
    }

    /**
     * A subclass may return null from getRequestParams; this turns that into an empty map so
     * callers can always iterate.
     */
    private Map<String, String> getFinalRequestParams(){
        Map<String, String> params = getRequestParams();
        if (params==null){
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * Subclass headers come first, then Content-Type is forced to JSON, replacing any subclass
     * value. When the user is logged in, Authorization is set to "Bearer " plus the stored token;
     * for example, token abc gives "Bearer abc".
     */
    public Map<String, String> getFinalRequestHeaders(){
        Map<String, String> headers = getRequestHeaders();
        if (headers==null){
            headers = new HashMap<>();
        }
        headers.put("Content-Type", "application/json; charset=utf-8");

        if(App.preference().isLoggedIn()){
            String userToken = "Bearer "+ App.preference().getAccessToken();
            headers.put("Authorization", userToken);
        }
        return headers;
    }

    /**
     * Only GET puts params in the URL, in the map's iteration order, with keys as they are and
     * values URL-encoded. For example, {a=1, b=x y} gives ENDPOINT?a=1&b=x+y. ENDPOINT must not
     * already contain '?'.
     */
    public String getApiUrl(){
        String url = ENDPOINT;
        if (reqMethod==ReqMethod.get){
            StringBuilder stringBuilder = new StringBuilder(url);
            int cnt = 1;
            Map<String, String> params = getFinalRequestParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    String key = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    if (cnt==1){
                        stringBuilder.append("?"+key+"="+value);
                    }else {
                        stringBuilder.append("&"+key+"="+value);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                cnt++;
            }
            url = stringBuilder.toString();
        }
        return url;
    }

    /**
     * Hook for subclasses; the default adds no extra headers.
     */
    public Map<String, String> getRequestHeaders(){
        return new HashMap<>();
    }

    /**
     * Hook for subclasses; getApiUrl, getParams and makeJsonObjectPostRequest all read request
     * data from here.
     */
    public Map<String, String> getRequestParams(){
        return new HashMap<>();
    }

    protected boolean isGetRequest(){
        return reqMethod == ReqMethod.get;
    }

    /**
     * The URL, including any GET query string, is fixed when the request is built. The body params
     * come from getParams, which Volley calls later when it sends the request.
     */
    protected StringRequest getRequest(final String TAG, final ApiCallback apiCallback, View snackBarRoot){
        int method = getVolleyRequestMethod(reqMethod);
        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Cleared on the delivery thread before the post, so a new makeCall can start even
                // before the callback has run.
                processing = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(LOGGABLE) {
                            Log.d("API", TAG + "\t" + response);
                        }
                        if(apiCallback!=null) {
                            apiCallback.onApiResponse(TAG, response);
                            // Progress is turned off only after onApiResponse has handled the
                            // body.
                            apiCallback.onApiProgress(TAG, false);
                        }
                    }
                });
            }
        };

        Response.ErrorListener errListener = new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                processing = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String errStr = error.toString();
                        try {
                            // Prefers the server's error body for the log; when there is no
                            // networkResponse the exception is swallowed and error.toString() is
                            // kept.
                            errStr = new String(error.networkResponse.data);
                        }catch (Exception e){}
                        if(LOGGABLE) {
                            Log.e("API", TAG + "\t" + errStr);
                        }
                        // A connection error, or a call with no callback, shows the no-internet
                        // message instead of calling onApiError.
                        if(error instanceof NoConnectionError || apiCallback == null) {
                            Util.showMessage(snackBarRoot, R.string.err_no_internet);
                        }else{
                            apiCallback.onApiError(TAG, error);
                        }
                        if(apiCallback!=null) {
                            apiCallback.onApiProgress(TAG, false);
                        }
                    }
                });
            }
        };

        StringRequest strReq = new StringRequest(method, getApiUrl(), responseListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // the body is form-encoded params, so the JSON content type is replaced
                Map<String, String> headers = getFinalRequestHeaders();
                headers.put("Content-Type", getBodyContentType());
                return headers;
            }
            // this is the parameter we need to send to the webService
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only POST and PUT send params in the body; GET already carries them in the URL,
                // and DELETE and HEAD send none.
                Map<String, String> params = new HashMap<>();
                if (reqMethod == ReqMethod.post || reqMethod == ReqMethod.put) {
                    params = getFinalRequestParams();
                }
                return params;
            }
        };

        // 12500 ms timeout per attempt, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        return strReq;
    }

    public void makeCall(ApiCallback apiCallback, View snackbarRoot){
        // The tag defaults to the subclass's simple name, which is used in logs and callbacks.
        makeCall( getClass().getSimpleName(), apiCallback, snackbarRoot);
    }

    public void makeCall(final String TAG, final ApiCallback apiCallback, final View snackBarRoot){
        // While a call is in flight, a second call is dropped with only a log line, unless
        // multiple calls are allowed.
        if(processing && !allowMultipleCalls){
            Log.e(TAG,"apiCall already in progress");
            return;
        }
        final StringRequest request = this.getRequest(TAG, apiCallback, snackBarRoot);

        // When offline, nothing is queued: the message and an onApiError carrying a "NoConnection"
        // VolleyError are posted to the main thread. onApiProgress is not called and processing is
        // left unchanged.
        if(!NetworkReceiver.isOnline()){
            Log.e(getClass().getSimpleName(),"device offline");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Util.showMessage(snackBarRoot, R.string.err_no_internet);
                    if(apiCallback!=null) {
                        apiCallback.onApiError(TAG, new VolleyError("NoConnection"));
                    }
                }
            });
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set only when this runnable runs, after makeCall has already queued the request.
                processing = true;
                if(LOGGABLE) {
                    Log.d("API", TAG + "\t" + ApiBase.this.toString());
                }
                if(apiCallback!=null) {
                    apiCallback.onApiProgress(TAG, true);
                }
            }
        });
        // The request is queued with TAG, unlike the JSON POST path.
        App.instance().addToRequestQueue(request, TAG);
    }

    /**
     * Copies the raw getRequestParams map, not getFinalRequestParams, into a JSONObject. Every
     * value is stored as a string, so {age=5} is sent as {"age":"5"}.
     */
    public void makeJsonObjectPostRequest(final String TAG, final ApiCallback apiCallback, final View snackbarRoot) {
        JSONObject jsonObj = new JSONObject();

        if(getRequestParams()!=null) {
            for (Map.Entry<String, String> entry : getRequestParams().entrySet()) {
                try {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    jsonObj.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        makeJsonObjectPostRequest(TAG, jsonObj, apiCallback, snackbarRoot);
    }

    /**
     * Unlike makeCall, this does not check processing, and it handles offline synchronously on the
     * caller's thread.
     */
    public void makeJsonObjectPostRequest(final String TAG, final JSONObject reqObject, final ApiCallback apiCallback, final View snackbarRoot){
        if(!NetworkReceiver.isOnline()){
            Log.e(getClass().getSimpleName(),"device offline");
            Util.showMessage(snackbarRoot, R.string.err_no_internet);
            if(apiCallback!=null) {
                apiCallback.onApiError(TAG, new VolleyError("NoConnection"));
            }
            return;
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                processing = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(LOGGABLE) {
                            Log.e("API", TAG + "\t" + response.toString());
                        }
                        if(apiCallback!=null) {
                            apiCallback.onApiResponse(TAG, response.toString());
                            apiCallback.onApiProgress(TAG, false);
                        }
                    }
                });
            }
        };

        Response.ErrorListener errListener = new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                processing = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String errStr = "error is null";
                        // Builds the log text without dereferencing a null error, response or
                        // body, falling back step by step to "error is null".
                        if(error!=null && error.networkResponse!=null && error.networkResponse.data!=null){
                            errStr = new String(error.networkResponse.data);
                        }else if(error!=null){
                            errStr = error.toString();
                        }
                        if(LOGGABLE) {
                            Log.e("API", TAG + "\t" + errStr);
                        }
                        if(error instanceof NoConnectionError || apiCallback == null) {
                            Util.showMessage(snackbarRoot, R.string.err_no_internet);
                        }else{
                            apiCallback.onApiError(TAG, error);
                        }
                        if(apiCallback!=null) {
                            apiCallback.onApiProgress(TAG, false);
                        }
                    }
                });
            }
        };

        // Always a POST to ENDPOINT with no query string, whatever reqMethod is set to.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, ENDPOINT, reqObject, responseListener, errListener) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // The body is reqObject's JSON text encoded as UTF-8.
                return reqObject.toString().getBytes(Charset.forName("utf-8"));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // getFinalRequestHeaders already sets Content-Type to JSON and adds Authorization.
                return getFinalRequestHeaders();
            }
        };
        // 30 second timeout per attempt, longer than makeCall's 12500 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                processing = true;
                if(apiCallback!=null) {
                    apiCallback.onApiProgress(TAG, true);
                }
            }
        });
        App.instance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Every ReqMethod constant has a case, so -1 is reached only by a constant with no case here.
     */
    private int getVolleyRequestMethod(ReqMethod reqMethod) {
        switch (reqMethod){
            case get:
                return Request.Method.GET;
            case post:
                return Request.Method.POST;
            case put:
                return Request.Method.PUT;
            case delete:
                return Request.Method.DELETE;
            case head:
                return Request.Method.HEAD;
        }
        return -1;
    }
    @Override
    public String toString() {
        // Works on a copy, so the headers map itself is not changed by masking the token.
        Map<String, String> headers = new HashMap<>(getFinalRequestHeaders());
        // the access token must not end up in the log
        if (headers.containsKey("Authorization")) {
            headers.put("Authorization", "***");
        }
        Map<String, String> params = getFinalRequestParams();
        return "{ method: "+ reqMethod.name().toUpperCase() +" url: "+ getApiUrl() +" "
                + ((headers != null && !headers.isEmpty()) ? ("\n  headers: "+headers+"\n"):"")
                + ((params != null && !params.isEmpty() && !isGetRequest()) ? ("\n  params : "+params+"\n"):"")
                + "}";
    }
}
