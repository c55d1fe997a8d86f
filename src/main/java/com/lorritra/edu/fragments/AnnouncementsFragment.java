/*
 * Lists one course's announcements from the server and lets the user add, edit and delete them.
 * The first load runs from onCreateView or setUserVisibleHint, whichever finds the page visible
 * with a view, and _areLecturesLoaded keeps it to one load per view. After that, within this
 * class, only a successful add reloads the list. Each load parses the JSON result into
 * announ_list, hands that same list to a new AnnouncementsAdapter, and sets the add control's
 * visibility from is_owner. Row edit and delete change the shared list in place and then post the
 * change, while the add dialog posts first and reloads on success.
 */
package com.lorritra.edu.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.model.Announcements_list;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one course's announcements in a list. The list is fetched the first time the page becomes
 * visible. Add, edit and delete controls appear only when the server marks its answer or an
 * announcement with is_owner "1".
 */
public class AnnouncementsFragment extends Fragment {

    /**
     * Key for the page index in the arguments bundle; course_id is stored under a literal key
     * instead.
     */
    private static final String ARG_POSITION = "position";
    AnnouncementsAdapter announcementsAdapter;
    Dialog add_announcement_dialog;
    EditText disc_title;
    TextView empty_txt;
    Button post_btn;
    RelativeLayout dialog_root;
    RelativeLayout action_bar_layout;
    TextView actionbar_text;
    /**
     * is_owner is overwritten by every parsed item and then by the answer's own is_owner, so it
     * holds a value from the latest load. course_id comes from the arguments and is sent with
     * every request.
     */
    String is_owner, course_id;
    /**
     * The list the adapter displays. A load replaces it with a new list, while edit and delete
     * change it in place through the adapter, which holds the same reference.
     */
    ArrayList<Announcements_list> announ_list;
    private int position;
    MaterialProgressBar progressBar;
    Typeface openSans;
    ListView announcements_listview;
    SharedPreferences prefs;
    /**
     * False means no load has started for the current view; every onCreateView resets it from the
     * visibility hint.
     */
    boolean _areLecturesLoaded = false;
    MaterialProgressBar loader;
    RelativeLayout root;
    TextView empty_text, add_announcement, view_all_discussions;


    /**
     * The values go into the arguments Bundle, so the fragment manager can restore them when it
     * recreates the fragment. onCreate reads them back, so a fragment created any other way has
     * null arguments and onCreate throws a NullPointerException.
     */
    public static AnnouncementsFragment newInstance(int position, String course_id) {
        AnnouncementsFragment f = new AnnouncementsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("course_id", course_id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
        course_id = getArguments().getString("course_id");
        // Needs the activity, which is attached by onCreate; the font is used by both dialogs and
        // by every row.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the curriculum layout: section_listview holds the rows and loading_progress is
        // the spinner.
        View rootView = inflater.inflate(R.layout.course_curriculum_fragment, container, false);
        prefs = App.preference().getPreferences();

        announcements_listview = (ListView) rootView.findViewById(R.id.section_listview);

        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);

        // setIndeterminateTintList exists from API 21. Older versions tint the drawable with a
        // SRC_IN color filter instead, and skip this when there is no drawable.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (progressBar.getIndeterminateDrawable() != null)
                progressBar.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        empty_txt = (TextView) rootView.findViewById(R.id.empty_text);

        add_announcement = (TextView) rootView.findViewById(R.id.add_announcement);
        // Stays hidden until a load says whether the user owns the course. Its visibility is then
        // set from is_owner.
        add_announcement.setVisibility(View.GONE);

        // Same id as progressBar, so loader and progressBar are one view and it is tinted a second
        // time. The load requests and the add, edit and delete requests all show this spinner.
        loader = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loader.getIndeterminateDrawable() != null)
                loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        root = (RelativeLayout) rootView.findViewById(R.id.container_toolbar);

        empty_txt.setTypeface(openSans);

        add_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Its views go into the shared fields
                // dialog_root, disc_title and post_btn, which the edit dialog also assigns when it
                // opens.
                add_announcement_dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                Window window = add_announcement_dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                add_announcement_dialog.setContentView(R.layout.add_announcement);
                dialog_root = (RelativeLayout) add_announcement_dialog.findViewById(R.id.container_toolbar);
                action_bar_layout = (RelativeLayout) add_announcement_dialog.findViewById(R.id.action_bar_layout);
                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                actionbar_text = (TextView) add_announcement_dialog.findViewById(R.id.actionbar_text);
                disc_title = (EditText) add_announcement_dialog.findViewById(R.id.dis_title);
                post_btn = (Button) add_announcement_dialog.findViewById(R.id.post_btn);
                ImageButton back_btn = (ImageButton) add_announcement_dialog.findViewById(R.id.back_btn);
                post_btn.setTypeface(openSans);
                actionbar_text.setTypeface(openSans);
                disc_title.setTypeface(openSans);

                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_announcement_dialog.dismiss();
                    }
                });

                post_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a zero length is refused; text made of spaces, such as "  " with
                        // length 2, is still posted.
                        if (disc_title.getText().toString().length() == 0) {
                            Util.showMessage(dialog_root, App.instance().getResources().getString(R.string.pls_add_announcement));
                        } else {
                            // The dialog closes right away, and the list is reloaded only when the
                            // server answers with status "true".
                            APICallAddAnnouncement(course_id, disc_title.getText().toString());
                            add_announcement_dialog.dismiss();
                        }
                    }
                });
                // Keeps the soft keyboard closed when the dialog first appears.
                add_announcement_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                add_announcement_dialog.show();
            }
        });

        // A new view has no data yet: a page already visible loads now, any other page on its
        // next visible hint.
        _areLecturesLoaded = getUserVisibleHint();
        if (_areLecturesLoaded) {
            APICallAnnouncementsAPI(course_id);
        }

        return rootView;
    }

    public void APICallAddAnnouncement(String course_id, String discussion_txt) {

        // The user id comes from preferences, with "" when none is saved.
        Common_API api = new Common_API("ADD_ANNOUNCEMENT", course_id, prefs.getString("user_id", ""), discussion_txt);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                // Hidden as soon as any answer arrives, before the status is checked.
                empty_txt.setVisibility(View.GONE);
                AppLog.d("adddiscussion response", "is" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status leaves the list unchanged and shows no message. A missing
                    // status field throws JSONException, which is only logged.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // Reloads the whole list instead of inserting the text locally, so the new
                        // entry appears with the server's date, id and is_owner.
                        APICallAnnouncementsAPI(course_id);
                        Util.showMessage(root, App.instance().getResources().getString(R.string.announcement_added));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    public void APICallAnnouncementsAPI(String course_id) {

        // Both spinner callbacks drive progressBar, the same view the add, edit and delete calls
        // show through loader.
        Common_API api = new Common_API("ANNOUNCEMENTS", course_id, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                progressBar.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                // The answer can arrive after the fragment is detached. getResources() would then
                // throw IllegalStateException, so the whole update is skipped.
                if (isAdded()) {
                    AppLog.d("course review response", "is" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            // A fresh list is built on each load, so an adapter from an earlier
                            // load keeps its own old list.
                            announ_list = new ArrayList<Announcements_list>();
                            String result = jsonObject.getString("result");
                            JSONArray obj = new JSONArray(result);
                            announ_list.clear();
                            // A result of "[]" shows the no-announcements text and sets no
                            // adapter, so the loop below adds nothing.
                            if (obj.length() == 0) {
                                empty_txt.setVisibility(View.VISIBLE);
                                empty_txt.setText(getResources().getString(R.string.no_ann));
                            } else {
                                empty_txt.setVisibility(View.GONE);
                                empty_txt.setText("");
                            }
                            // Each item needs all six fields, or getString throws, the loop stops,
                            // and the ownership step is skipped. The adapter is rebuilt for every
                            // item around the same growing list, so 3 items make 3 adapters, and
                            // the last one shows all of them.
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject review = obj.getJSONObject(i);
                                String user_name = review.getString("user_name");
                                String user_image = review.getString("user_image");
                                String description = review.getString("description");
                                is_owner = review.getString("is_owner");
                                // The date is read from the key "data".
                                String date = review.getString("data");
                                String announcement_id = review.getString("announcement_id");
                                announ_list.add(new Announcements_list(user_name, user_image, description, is_owner, date, announcement_id));
                                if (getActivity() != null) {
                                    announcementsAdapter = new AnnouncementsAdapter(getActivity(), announ_list);
                                    announcements_listview.setAdapter(announcementsAdapter);
                                }
                            }
                            // The answer's own is_owner tells whether the user owns the course, so
                            // it decides even with no items; without it the last item's decides,
                            // and with neither the add button keeps its current visibility.
                            is_owner = jsonObject.optString("is_owner", is_owner);
                            if (is_owner != null) {
                                if (is_owner.equalsIgnoreCase("1")) {
                                    add_announcement.setVisibility(View.VISIBLE);
                                } else {
                                    add_announcement.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Does the same load as APICallAnnouncementsAPI, but posts course_id and user_id to
     * ANNOUNCEMENTS_API through AsyncHttpClient. It shows and hides progressBar itself and has no
     * isAdded() check.
     */
    public void AnnouncementsAPI(String course_id) {

        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient timeouts are in milliseconds, so 300000 is five minutes.
        client.setTimeout(300000);
        RequestParams params = new RequestParams();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        client.post(Constants.ANNOUNCEMENTS_API, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressBar.setVisibility(View.GONE);
                // Decodes the body with the platform's default charset.
                String response = new String(responseBody);
                AppLog.d("course review response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        announ_list = new ArrayList<Announcements_list>();
                        String result = jsonObject.getString("result");
                        JSONArray obj = new JSONArray(result);
                        announ_list.clear();

                        if (obj.length() == 0) {
                            empty_txt.setVisibility(View.VISIBLE);
                            empty_txt.setText(getResources().getString(R.string.no_ann));
                        } else {
                            empty_txt.setVisibility(View.GONE);
                            empty_txt.setText("");
                        }
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject review = obj.getJSONObject(i);
                            String user_name = review.getString("user_name");
                            String user_image = review.getString("user_image");
                            String description = review.getString("description");
                            is_owner = review.getString("is_owner");
                            String date = review.getString("data");
                            String announcement_id = review.getString("announcement_id");
                            announ_list.add(new Announcements_list(user_name, user_image, description, is_owner, date, announcement_id));
                            if (getActivity() != null) {
                                announcementsAdapter = new AnnouncementsAdapter(getActivity(), announ_list);
                                announcements_listview.setAdapter(announcementsAdapter);
                            }
                        }
                        // Applies the same ownership rule as APICallAnnouncementsAPI: the answer's
                        // is_owner if present, otherwise the last item's.
                        is_owner = jsonObject.optString("is_owner", is_owner);
                        if (is_owner != null) {
                            if (is_owner.equalsIgnoreCase("1")) {
                                add_announcement.setVisibility(View.VISIBLE);
                            } else {
                                add_announcement.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Posts the new text and the announcement id. The row already shows the new text when this
     * runs, and an error only shows the retry message, without restoring the earlier text.
     */
    public void APICalleditAnnouncement(String course_id, String discussion_txt, String discussion_id) {

        Common_API api = new Common_API("EDIT_ANNOUNCEMENT", course_id, prefs.getString("user_id", ""), discussion_txt, discussion_id);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                AppLog.d("editdiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success only shows a message; the list is not reloaded.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(root, App.instance().getResources().getString(R.string.announcement_edited));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Does the same edit as APICalleditAnnouncement through AsyncHttpClient, posting course_id,
     * user_id, announcement and announcement_id to EDIT_ANNOUNCEMENT. It reads preferences again
     * before building the parameters.
     */
    public void editAnnouncement(String course_id, String discussion_txt, String discussion_id) {

        loader.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(300000);
        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("announcement", discussion_txt);
        params.put("announcement_id", discussion_id);
        client.post(Constants.EDIT_ANNOUNCEMENT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                loader.setVisibility(View.GONE);
                String response = new String(responseBody);
                AppLog.d("editdiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(root, App.instance().getResources().getString(R.string.announcement_edited));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loader.setVisibility(View.GONE);
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * reply_id is the announcement id. The row's click handler removes the row right after calling
     * this, so the row is gone before the answer arrives.
     */
    public void APICallDeleteAnnouncement(String reply_id) {

        Common_API api = new Common_API("DEL_ANNOUNCEMENT", reply_id, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                AppLog.d("DelReply_or_Discu res", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // Hidden here and again by onStopTransmission.
                        loader.setVisibility(View.GONE);
                        Util.showMessage(root, App.instance().getResources().getString(R.string.delete_success));
                        // announcementsAdapter is non-null here because delete is only reachable from a
                        // row the adapter created.
                        announcementsAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Does the same delete as APICallDeleteAnnouncement through AsyncHttpClient. It posts
     * announcement_id and user_id to DELETE_ANNOUNCEMENT with a 900000 ms (fifteen minute)
     * timeout.
     */
    public void DeleteAnnouncement(String reply_id) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(900000);
        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        loader.setVisibility(View.VISIBLE);
        params.put("announcement_id", reply_id);
        String url = Constants.DELETE_ANNOUNCEMENT;
        params.put("user_id", prefs.getString("user_id", ""));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                AppLog.d("DelReply_or_Discu res", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        loader.setVisibility(View.GONE);
                        Util.showMessage(root, App.instance().getResources().getString(R.string.delete_success));
                        announcementsAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppLog.d("Cat list response", "onFailure");
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called as the page's visibility changes, and it can be called before onCreateView while
        // getView() is null. In that case onCreateView starts the load instead, using the hint.
        super.setUserVisibleHint(isVisibleToUser);

        // Load the announcements only the first time this page becomes visible once its view
        // exists
        if (isVisibleToUser && !_areLecturesLoaded && getView() != null) {
            APICallAnnouncementsAPI(course_id);
            _areLecturesLoaded = true;
        }
    }

    /**
     * An inner, non-static class so its rows can use openSans, course_id, the dialog fields and
     * the fragment's request methods.
     */
    public class AnnouncementsAdapter extends BaseAdapter {

        /**
         * This is the same list object the fragment passed in, so edits and removals made here
         * also appear in the fragment's announ_list until a new load replaces that field.
         */
        ArrayList<Announcements_list> announ_list;
        ViewHolder holder;
        private LayoutInflater inflater;
        private Context context;

        public AnnouncementsAdapter(Context context, ArrayList<Announcements_list> announ_list) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.announ_list = announ_list;
        }

        @Override
        public int getCount() {
            return announ_list.size();
        }

        @Override
        public Object getItem(int position) {
            return announ_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so after a delete every later row's id drops by one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row carries its ViewHolder in its tag. Only new rows look up their views
            // and set fonts and the theme color.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.enrolled_course_discussion_item, parent, false);
                holder = new ViewHolder();
                holder = new ViewHolder();
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.discussion_title = (TextView) convertView.findViewById(R.id.discussion_title);
                holder.discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
                holder.reply_txt = (TextView) convertView.findViewById(R.id.reply);
                holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.edit = (ImageView) convertView.findViewById(R.id.edit);
                holder.username.setTypeface(openSans, Typeface.BOLD);
                holder.date_time.setTypeface(openSans);
                holder.discussion_title.setTypeface(openSans, Typeface.BOLD);
                holder.discussion_title.setBackgroundColor(Constants.THEME_VALUE);
                holder.discussion_content.setTypeface(openSans);
                holder.reply_txt.setTypeface(openSans, Typeface.BOLD);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name is inserted into HTML markup and shown in bold black, followed by the
            // localized posted text. A name N becomes "<b>N</b> " plus that text.
            String username_html = "<font color='#000000'><b>" + announ_list.get(position).getUser_name() + "</b></font> " + getResources().getString(R.string.posted_an_ann);
            holder.username.setText(Html.fromHtml(username_html));
            holder.date_time.setText(announ_list.get(position).getDate());
            // The title and reply views of the shared item layout are not used for announcements.
            holder.discussion_title.setVisibility(View.GONE);
            holder.discussion_content.setText(announ_list.get(position).getDesc());
            holder.reply_txt.setVisibility(View.GONE);

            // An empty image URL skips the load and leaves the ImageView unchanged. Otherwise
            // Picasso loads the image cropped to a circle.
            if (announ_list.get(position).getUser_image().length() != 0)
                App.getPicasso().load(announ_list.get(position).getUser_image()).transform(new CircleTransform()).into(holder.profile_img);

            // Listeners are set on every bind so they capture this row's position, not the
            // position the recycled view had before.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the add layout with a different button label and the current text
                    // filled in.
                    final Dialog edit_discussion_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    edit_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = edit_discussion_dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    edit_discussion_dialog.setContentView(R.layout.add_announcement);
                    dialog_root = (RelativeLayout) edit_discussion_dialog.findViewById(R.id.container_toolbar);
                    action_bar_layout = (RelativeLayout) edit_discussion_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                    actionbar_text = (TextView) edit_discussion_dialog.findViewById(R.id.actionbar_text);
                    disc_title = (EditText) edit_discussion_dialog.findViewById(R.id.dis_title);
                    post_btn = (Button) edit_discussion_dialog.findViewById(R.id.post_btn);
                    post_btn.setText(getResources().getString(R.string.upd_ann));
                    ImageButton back = (ImageButton) edit_discussion_dialog.findViewById(R.id.back_btn);
                    post_btn.setTypeface(openSans);
                    actionbar_text.setTypeface(openSans);
                    disc_title.setTypeface(openSans);
                    disc_title.setText(announ_list.get(position).getDesc());

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit_discussion_dialog.dismiss();
                        }
                    });

                    post_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is written into the list and shown before the request is
                            // sent, and here it is not checked for being empty.
                            announ_list.get(position).setDesc(disc_title.getText().toString());
                            announcementsAdapter.notifyDataSetChanged();
                            edit_discussion_dialog.dismiss();
                            // After dismiss, disc_title still points to this dialog's EditText, so
                            // its text is read again for the request, together with the row's
                            // announcement_id.
                            APICalleditAnnouncement(course_id, disc_title.getText().toString(), announ_list.get(position).getAnnouncement_id());
                        }
                    });
                    edit_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    edit_discussion_dialog.show();
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent, then the row is removed at once without waiting for the
                    // answer. Deleting position 1 of 3 leaves 2 rows, and the old row 2 then binds
                    // at position 1.
                    APICallDeleteAnnouncement(announ_list.get(position).getAnnouncement_id());
                    announ_list.remove(position);
                    announcementsAdapter.notifyDataSetChanged();
                }
            });

            // Each row's own is_owner decides its icons. INVISIBLE keeps their space, so rows line
            // up the same for owners and others.
            if (announ_list.get(position).getIs_owner().equalsIgnoreCase("1")) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Holds one row's views so a recycled row can be rebound without calling findViewById
         * again.
         */
        public class ViewHolder {
            public TextView username;
            public TextView date_time;
            public TextView discussion_title;
            public TextView discussion_content;
            public TextView reply_txt;
            ImageView profile_img, delete, edit;
            RelativeLayout item;
        }
    }
}
