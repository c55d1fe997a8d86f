/*
 * Shows one lecture's quiz, records the learner's picks and passes them to QuizResultsActivity;
 * its menu also opens a notes dialog and a new-discussion form. onCreate reads the intent extras
 * and calls APICallQuizQuestions, which fills question_list for RadioButtonAdapter, one radio
 * group per question. Radio clicks keep the paired lists position_val and checked_val in step, and
 * submit joins them into comma-separated id strings. Leaving sends status "Resume" and submitting
 * sends "Restart", each also written into LecturesFragment's shared list. Notes download through
 * DownloadManager, whose id is kept in preferences for onResume and a completion receiver to
 * check.
 */
package com.lorritra.edu.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.PinnedSectionListView;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.fragments.DiscussionsFragment;
import com.lorritra.edu.fragments.LecturesFragment;
import com.lorritra.edu.model.Course_list;
import com.lorritra.edu.model.Discussion_list;
import com.lorritra.edu.model.Enrolled_course_chapterwise_list;
import com.lorritra.edu.model.Quiz_list;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launching intent must carry extras, since getExtras() is dereferenced directly: course_id,
 * course_name, lecture_id, adap_pos, and section_id for the submit, save-notes and results paths.
 */
public class QuizActivity extends AppCompatActivity {

    ImageView more;
    ImageButton back;
    ImageView download_btn;
    Dialog dialog,download_resources_dialog;
    String course_id, course_name;
    RadioGroup rg;
    /**
     * Questions in server order, each owning its own answer list. Only the quiz fetch appends to
     * it, and the adapter and submit read it by row position.
     */
    ArrayList<Quiz_list> question_list;
    /**
     * Replaced with a new list for every question while parsing, so after the loop it refers to
     * the last question's answers only.
     */
    ArrayList<Quiz_list> answer_list;
    ListView listview;
    Typeface openSans;
    String answer_ids;
    ArrayList<String> my_new_list;
    int ans_list_size;
    /**
     * Question ids in click order, paired index for index with checked_val. Per screen, so a
     * retake starts empty.
     */
    public ArrayList<String> position_val = new ArrayList<>();
    RadioButton[] rb;
    /**
     * pos is the row position of the answer entry added last.
     */
    int lecture_pos, pos;
    String updatestatus, is_first_time;

    /**
     * Answer ids, one per answered question, in the order their questions were first answered. At
     * submit they are joined into ans_code, and an empty list blocks submission.
     */
    public ArrayList<String> checked_val = new ArrayList<>();
    TextView no_txt;
    String lecture_id;
    /**
     * root is the activity's toolbar container and hosts most messages. container_toolbar and
     * container_toolbar_notes are repointed to the notes editor and the notes list dialog each
     * time those open.
     */
    RelativeLayout root, action_bar_layout, container_toolbar, container_toolbar_notes;
    ArrayList<String> answer_id_list = new ArrayList<>();
    HashMap<String, String> hashMap = new HashMap<>();
    TextView actionbar_text;
    Toolbar mToolbar;
    TextView submit;
    private DownloadManager dm;
    /**
     * Id DownloadManager returned for the last enqueued notes file. The polling thread filters on
     * it, and it is also stored under DL_ID.
     */
    private long enqueue;
    Dialog notes_dialog;
    DownloadManager.Request request;
    /**
     * Set from downloadable_notes when a notes list arrives and read when that dialog's download
     * button is tapped.
     */
    String notes_link;
    /**
     * Spinner inside the notes editor dialog. getNotes assigns it, and the save, download and
     * delete calls toggle it, so they need that dialog to have been opened first.
     */
    MaterialProgressBar notes_loading;
    Intent main;
    SharedPreferences.Editor editor;
    WebView mWebView;
    /**
     * Preference key for the download id. Its presence decides whether onResume checks a download
     * at all.
     */
    private static final String DL_ID = "downloadId";
    ImageButton download;
    SharedPreferences prefs;
    /**
     * Adapter of the newest notes list dialog, which the delete callbacks refresh.
     */
    NotesAdapter notesAdapter;

    /**
     * Registered in onResume for DownloadManager's completion broadcast. Every completion
     * re-checks the id stored under DL_ID, whatever id the broadcast carries.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_questions);
        prefs = App.preference().getPreferences();

        // Kept for DownloadNotesActionBar, which writes the download id through it.
        editor = prefs.edit();

        // finally set the desired status bar color
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        back = (ImageButton) findViewById(R.id.back_btn);
        submit = (TextView) findViewById(R.id.submit1);
        root = (RelativeLayout) findViewById(R.id.container_toolbar);
        no_txt = (TextView) findViewById(R.id.no_txt);
        no_txt.setTypeface(openSans);
        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        submit.setBackgroundResource(R.drawable.signin_text_bg);
        // The background is cast to GradientDrawable so it can be refilled with ALTERNATE_COLOR.
        // This works only while signin_text_bg inflates to a shape drawable; anything else throws
        // ClassCastException here.
        GradientDrawable drawable = (GradientDrawable) submit.getBackground();
        drawable.setColor(Constants.ALTERNATE_COLOR);
        // getExtras() is used without a null check, so an intent with no extras stops onCreate
        // with a NullPointerException.
        course_id = getIntent().getExtras().getString("course_id");
        course_name = getIntent().getExtras().getString("course_name");
        lecture_id = getIntent().getExtras().getString("lecture_id");
        question_list = new ArrayList<>();
        my_new_list = new ArrayList<>();
        openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        prefs = App.preference().getPreferences();
        submit.setTypeface(openSans);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        mToolbar.setTitle(getResources().getString(R.string.app_name));
        more = (ImageView) findViewById(R.id.more);

        root = (RelativeLayout) findViewById(R.id.container_toolbar);
        actionbar_text = (TextView) findViewById(R.id.actionbar_text);
        actionbar_text.setTypeface(openSans);
        // Row of this lecture in LecturesFragment.course_list. The exit and submit paths write the
        // lecture's new status into that row.
        lecture_pos = getIntent().getExtras().getInt("adap_pos");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationContentDescription("gggggggggggggggggggggggggggggggg");
        // Toolbar arrow: sets the lecture's row to "Resume", redraws the lectures list, sends
        // status 0 to the server, then closes with the enter/exit animation.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An exception from the shared list or its row, for example a null list or an
                // index out of range, is swallowed. Because the status request is inside the same
                // try, it is skipped too, but the screen still closes.
                try {
                    LecturesFragment.course_list.get(lecture_pos).setStatus("Resume");
                    LecturesFragment.simpleAdapter.notifyDataSetChanged();
                    updatestatus = "Resume";
                    APICallStatusUpdate(course_id, "Resume", lecture_id);
                } catch (Exception e) {
                }
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


        // The reply callback sets listview's adapter, so listview must be assigned before that
        // reply is delivered.
        APICallQuizQuestions(course_id);


        listview = (ListView) findViewById(R.id.listView);
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            LecturesFragment.course_list.get(lecture_pos).setStatus("Resume");
            LecturesFragment.simpleAdapter.notifyDataSetChanged();
            updatestatus = "Resume";
            APICallStatusUpdate(course_id, "Resume", lecture_id);
        } catch (Exception e) {
        }
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Loads this lecture's quiz and binds it to listview. Common_API's transmission callbacks show
     * and dismiss a loader dialog. A reply whose status equals "true" (case-insensitive) appends
     * each question with its answers to question_list and sets a new RadioButtonAdapter. Any other
     * status or a JSON error leaves the list as it was, and a network error shows the retry
     * message.
     */
    public void APICallQuizQuestions(String course_id)
    {
        answer_list = new ArrayList<>();
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.loader_layout);
        // final so the anonymous loader listener below can reach it.
        final ProgressBar loading_progress = (ProgressBar) dialog.findViewById(R.id.loading_progress);
        // Tints the spinner with the theme colour: a tint list from API 21, otherwise a SRC_IN
        // colour filter on the indeterminate drawable when there is one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null) {
                loading_progress.getIndeterminateDrawable().setColorFilter(
                        Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Not cancelable, so back cannot dismiss the loader while a request runs. It closes only
        // through onStopTransmission.
        dialog.setCancelable(false);
        // The user id comes from preferences and is an empty string when none is stored.
        Common_API api = new Common_API("QUIZ_QUES", course_id, prefs.getString("user_id", ""), lecture_id);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loading_progress.setVisibility(View.VISIBLE);
                dialog.show();
            }

            @Override
            public void onStopTransmission() {
                dialog.dismiss();
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("like_unlike response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the status check. The loop below then gives each question a
                    // fresh list anyway.
                    answer_list.clear();
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        JSONArray question_array = jsonObject.getJSONObject("result").getJSONArray("questions");
                        // An empty questions array shows the no-questions text. The loop does
                        // nothing and an empty adapter is still set.
                        if (question_array.length() == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                        } else {
                            no_txt.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < question_array.length(); i++) {
                            String question = question_array.getJSONObject(i).getString("question");
                            String question_type = question_array.getJSONObject(i).getString("question_type");
                            int question_id = question_array.getJSONObject(i).getInt("question_id");

                            JSONArray answer_array = question_array.getJSONObject(i).getJSONArray("answer");
                            // A new list per question, so each Quiz_list keeps its own answers
                            // instead of all questions sharing one list.
                            answer_list = new ArrayList<Quiz_list>();
                            for (int j = 0; j < answer_array.length(); j++) {
                                String answer = answer_array.getJSONObject(j).getString("answer");
                                // Positions passed in are 1-based: the first answer passes 1, and
                                // the first question likewise passes 1 below.
                                answer_list.add(new Quiz_list(answer, j + 1, false, question));
                            }
                            question_list.add(new Quiz_list(question, i + 1, question_id, false, question_type, answer_list));
                        }
                        // Adapter setting happens only on a true status, so question_list stays
                        // unbound when the server reports failure.
                        listview.setAdapter(new RadioButtonAdapter(QuizActivity.this, question_list));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only shows the retry message. The list stays empty and no_txt
                // keeps its layout state.
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }




    /**
     * Same quiz load as APICallQuizQuestions, but through AsyncHttpClient with named form fields.
     * It shows the loader itself before posting.
     */
    public void QuizQuestions(String course_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        // 1000 * 60 * 5 = 300000 ms, a five-minute timeout.
        client.setTimeout(1000 * 60 * 5);
        RequestParams params = new RequestParams();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("lecture_id", lecture_id);

        answer_list = new ArrayList<>();

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.loader_layout);
        final ProgressBar loading_progress = (ProgressBar) dialog.findViewById(R.id.loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null) {
                loading_progress.getIndeterminateDrawable().setColorFilter(
                        Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }

        loading_progress.setVisibility(View.VISIBLE);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.show();

        client.post(Constants.QUIZ_QUESTIONS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before parsing, so a malformed reply still clears the loader.
                dialog.dismiss();
                String response = new String(responseBody);
                AppLog.d("like_unlike response", "is" + response);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    answer_list.clear();

                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        JSONArray question_array = jsonObject.getJSONObject("result").getJSONArray("questions");
                        if (question_array.length() == 0){
                            no_txt.setVisibility(View.VISIBLE);
                        }
                        else {
                            no_txt.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < question_array.length(); i++) {
                            String question = question_array.getJSONObject(i).getString("question");
                            String question_type = question_array.getJSONObject(i).getString("question_type");
                            int question_id = question_array.getJSONObject(i).getInt("question_id");

                            JSONArray answer_array = question_array.getJSONObject(i).getJSONArray("answer");
                            answer_list = new ArrayList<Quiz_list>();
                            for (int j = 0; j < answer_array.length(); j++) {
                                String answer = answer_array.getJSONObject(j).getString("answer");
                                answer_list.add(new Quiz_list(answer, j + 1, false, question));
                        }
                            question_list.add(new Quiz_list(question, i + 1 , question_id, false,question_type, answer_list));
                        }
                        listview.setAdapter(new RadioButtonAdapter(QuizActivity.this, question_list));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);

                AppLog.d("like_unlike response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Sends a lecture status for the stored user as a STATUS_UPDATE request, after mapping the
     * status word to the server's code. The reply is logged and parsed only, so neither outcome
     * changes the screen. A network error shows the retry message on root.
     */
    public void APICallStatusUpdate(String course_id, String status,String lecture_id) {

        try {
            // Matching ignores case: "Restart" or "RESTART" becomes "1", while "Resume" and any
            // other word become "0". A null status throws inside the try and is sent unchanged.
            if (status.equalsIgnoreCase("Restart")) {
                status = "1";
            } else if (status.equalsIgnoreCase("Resume"))
            {
                status = "0";
            }else {
                status = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Common_API api = new Common_API("STATUS_UPDATE", course_id, prefs.getString("user_id", ""), status, lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("statusupdate response", "is" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Same status update through AsyncHttpClient to LECTURE_DETAIL_STATUS, with the same
     * word-to-code mapping.
     */
    public void StatusUpdate(String course_id, String status, String lecture_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        // 1000 * 60 * 15 = 900000 ms, fifteen minutes, as in every AsyncHttpClient call here
        // except the quiz load.
        client.setTimeout(1000 * 60 * 15);
        try {
            if (status.equalsIgnoreCase("Restart")) {
                status = "1";
            } else if (status.equalsIgnoreCase("Resume")) {
                status = "0";
            } else {
                status = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));

        params.put("status", status);
        params.put("lecture_id", lecture_id);

        client.post(Constants.LECTURE_DETAIL_STATUS, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject;
                String response = new String(responseBody);
                AppLog.d("statusupdate response", "is" + response);
                try {
                    jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                AppLog.d("Cat list response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.notes) {
            getNotes();
            return true;
        }

        if (id == R.id.comments) {
            getComments();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws one row per question: its text, its number and a radio group built from its answers.
     * Button clicks update the activity's checked_val and position_val, and each bind also points
     * the activity's submit and back buttons at this adapter's handlers.
     */
    private class RadioButtonAdapter extends ArrayAdapter<Quiz_list> {

        int i;
        RadioButton[] rb;
        private LayoutInflater mInflater;

        public RadioButtonAdapter(Context context, ArrayList<Quiz_list> question_list) {
            super(context, R.layout.quiz_page, question_list);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * One view type per row, plus one, keeps every type from getItemViewType below this count.
         * With five questions this reports six types and row 3 is always type 3, so ListView only
         * returns row 3's own view to it and buttons never move between questions. ListView reads
         * this count when the adapter is set, so question_list should not grow afterwards without
         * a new adapter.
         */
        @Override
        public int getViewTypeCount() {
            return getCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        ArrayList<String> my_list = new ArrayList<>();
        ArrayList<String> my_question_list = new ArrayList<>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Views are built only when this position has no view yet. A recycled view for the
            // same position already holds its text and buttons, so the else branch only fetches
            // the holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.quiz_page, null);
                viewHolder = new ViewHolder();
                viewHolder.rbGroup = (RadioGroup) convertView.findViewById(R.id.mRadioGroup);
                viewHolder.question = (TextView) convertView.findViewById(R.id.question);
                viewHolder.question_no = (TextView) convertView.findViewById(R.id.chap_number);

                // The adapter's rb and i fields are reused for each new row. The click listener
                // finds the tapped button through v, so it does not read them later.
                rb = new RadioButton[question_list.get(position).getAnswer_list().size()];
                for (i = 0; i < question_list.get(position).getAnswer_list().size(); i++) {
                    rb[i] = new RadioButton(QuizActivity.this);
                    rb[i].setText(question_list.get(position).getAnswer_list().get(i).getAnswer());
                    // The id is the answer's index in this question's list, which the click
                    // handler uses to look up the answer id. Ids repeat between rows, but each
                    // group only searches its own buttons.
                    rb[i].setId(i);
                    rb[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Record the picked answer; picking again on an answered question replaces its entry
                            if (checked_val.size() == 0) {
                                checked_val.add(String.valueOf(question_list.get(position).getAnswer_list().get(v.getId()).getAnswer_id()));
                                position_val.add(String.valueOf(question_list.get(position).getQuestion_id()));
                                pos = position;
                            } else if (pos <= position && pos >= position) {
                                if (pos == position) {
                                    checked_val.remove(checked_val.size() - 1);
                                    checked_val.add(String.valueOf(question_list.get(position).getAnswer_list().get(v.getId()).getAnswer_id()));
                                    position_val.remove(position_val.size() - 1);
                                    position_val.add(String.valueOf(question_list.get(position).getQuestion_id()));
                                }
                            } else if (position_val.contains(String.valueOf(question_list.get(position).getQuestion_id()))) {
                                checked_val.set(position_val.indexOf(String.valueOf(question_list.get(position).getQuestion_id())), String.valueOf(question_list.get(position).getAnswer_list().get(v.getId()).getAnswer_id()));
                            } else {
                                checked_val.add(String.valueOf(question_list.get(position).getAnswer_list().get(v.getId()).getAnswer_id()));
                                position_val.add(String.valueOf(question_list.get(position).getQuestion_id()));
                                pos = position;
                            }
                        }
                    });
                    viewHolder.rbGroup.addView(rb[i]);
                }


                viewHolder.question.setText(question_list.get(position).getQuestion());
                // The number text is getQuestion_no with a trailing dot, for example "3.".
                viewHolder.question_no.setText(question_list.get(position).getQuestion_no() + ".");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row position travels with the group so the checked-change listener can find its
            // question.
            viewHolder.rbGroup.setTag(Integer.valueOf(position));
            viewHolder.rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                    int radioButtonID = group.getCheckedRadioButtonId();
                    RadioButton rbSelected = (RadioButton) group.findViewById(radioButtonID);
                    int val = (Integer) group.getTag();

                    // Stores the checked button's id, which is the answer index set above, in the
                    // question's number field of the row found through the tag. The number text on
                    // screen was set at inflation and is not redrawn here.
                    question_list.get(val).setQuestion_no(radioButtonID);
                    AppLog.v("hello " + val, question_list.get(val).getQuestion());
                }
            });

            // Every bind replaces the submit listener, so the last bound row's listener is the
            // live one. The position it passes does not change what is submitted.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getNumberOfFirstCheckedViews(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The header back button only finishes. It sends none of the "Resume" update that the
            // toolbar arrow and system back send.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return convertView;
        }

        public void positionvalue() {
            for (int i = 0; i < checked_val.size(); i++) {

            }
        }

        /**
         * Builds the submission and opens the results screen. The first loop collects answers
         * whose isFirstChecked flag is set into result_list and ques_list. The intent extras,
         * however, are built from position_val and checked_val, joined in the order their
         * questions were first answered.
         */
        private void getNumberOfFirstCheckedViews(int position) {
            ArrayList<String> result_list = new ArrayList<>();
            ArrayList<String> ques_list = new ArrayList<>();
            for (int i = 0; i < question_list.size(); i++) {
                for (int j = 0; j < question_list.get(i).getAnswer_list().size(); j++) {
                    if (question_list.get(i).getAnswer_list().get(j).isFirstChecked()) {
                        result_list.add(String.valueOf(question_list.get(i).getAnswer_list().get(j).getAnswer_id()));
                        ques_list.add(String.valueOf(question_list.get(i).getQuestion_id()));
                    }
                }
            }
            StringBuffer ques_code = new StringBuffer();

            StringBuffer ans_code = new StringBuffer();

            // Each id is followed by a comma, the last one included, so ids 12 and 15 give
            // "12,15,". The two strings hold the same number of ids because every branch of the
            // click handler changes both lists together.
            for (int i = 0; i < position_val.size(); i++) {
                ques_code.append(position_val.get(i) + ",");
            }
            for (int i = 0; i < checked_val.size(); i++) {
                ans_code.append(checked_val.get(i) + ",");
            }

            // Without any recorded pick, ans_code is empty and the quiz stays open with a message.
            // One answered question is enough to submit.
            if (ans_code.length() == 0) {
                Util.showMessage(root,getResources().getString(R.string.err_pls_attend_quiz));
            } else {
                // QuizResultsActivity receives the joined ids along with the course, lecture and
                // section ids and the question counts.
                Intent result = new Intent(QuizActivity.this, QuizResultsActivity.class);
                result.putExtra("ans_code", ans_code.toString());
                result.putExtra("ques_code", ques_code.toString());
                result.putExtra("course_id", course_id);
                result.putExtra("lecture_id", lecture_id);
                result.putExtra("section_id", getIntent().getExtras().getString("section_id"));
                // The extra named pos carries lecture_pos, the row in
                // LecturesFragment.course_list, not the adapter click field pos.
                result.putExtra("pos", lecture_pos);

                result.putExtra("total_question", question_list.size());
                // position_val holds one entry per question answered, a changed answer replacing
                // its question's entry.
                result.putExtra("skipped_count", question_list.size() - position_val.size());
                // The results screen is started and this one finished before the status update.
                // finish() does not stop this method, so the "Restart" block below still runs.
                QuizActivity.this.startActivity(result);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();

                // Marks the lecture "Restart" in the shared list and sends status 1. A missing
                // list or row throws inside the try and skips the server call.
                try {
                    LecturesFragment.course_list.get(lecture_pos).setStatus("Restart");
                    LecturesFragment.simpleAdapter.notifyDataSetChanged();
                    APICallStatusUpdate(course_id, "Restart", lecture_id);
                } catch (Exception e) {
                }
            }
        }

        class ViewHolder {
            TextView question;
            TextView question_no;
            RadioGroup rbGroup;
            ArrayList<String> question_id = new ArrayList<>();
            int count = 0;
        }

    }

    /**
     * Pinned-section adapter over chapter rows. Type 0 rows inflate the quiz result header in the
     * theme colour. Type 1 rows show a chapter number and title and are the pinned section type
     * for PinnedSectionListView.
     */
    public class SimpleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        ArrayList<Enrolled_course_chapterwise_list> course_list;
        Context context;
        ViewHolder holder;

        private final int[] COLORS = new int[]{R.color.section_color, R.color.section_color, R.color.section_color, R.color.section_color};
        private LayoutInflater inflater;

        public SimpleAdapter(Context context, ArrayList<Enrolled_course_chapterwise_list> course_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.course_list = course_list;
        }

        /**
         * The observer is never stored, so notifyDataSetChanged on this adapter does not reach a
         * list showing it. A change to course_list needs a new setAdapter to appear.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public int getCount() {
            return course_list.size();
        }

        @Override
        public Object getItem(int i) {
            return course_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Each item supplies its own type. Only 0 and 1 produce a view, matching the count of
            // 2 from getViewTypeCount.
            return course_list.get(position).getType();
        }

        /**
         * Rows are never enabled, and areAllItemsEnabled says the same, so taps on this list
         * select nothing.
         */
        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            holder = new ViewHolder();

            View view = null;

            // view starts null on every call, so convertView is never reused and each call
            // inflates a fresh row with a fresh holder.
            if (view == null) {
                if (type == 0) {
                    view = inflater.inflate(R.layout.quiz_result_page, null);

                    holder.action_bar_layout = (RelativeLayout) view.findViewById(R.id.action_bar_layout);

                    holder.action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                    view.setTag(holder);
                }
                if (type == 1) {
                    view = inflater.inflate(R.layout.quiz_question_repeat_item, null);
                    holder.question = (TextView) view.findViewById(R.id.question);
                    holder.question_no = (TextView) view.findViewById(R.id.chap_number);
                    // section is the same TextView as question, so the section colour below paints
                    // the title's background.
                    holder.section = holder.question;
                    holder.question_no.setBackgroundColor(Constants.THEME_VALUE);
                    view.setTag(holder);
                }
            }

            if (type == 0) {

            } else if (type == 1) {
                holder.section.setBackgroundColor(parent.getResources().getColor(COLORS[0]));
                holder.question_no.setText(String.valueOf(course_list.get(position).getChap_no()));
                holder.question.setText(course_list.get(position).getChap_title());
            }


            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Only chapter rows, type 1, are pinned.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }


        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public class ViewHolder {
            RelativeLayout item, action_bar_layout;
            public TextView section;
            public TextView question;
            public TextView status;
            public TextView duration;
            public TextView question_no;
            ImageView download, status_circle;
            ProgressBar circularprogressBar;
        }
    }

    /**
     * Plain value holder with a name, a number, an ID and a first-checked flag. The two-argument
     * constructor leaves name null and num 0.
     */
    public class RowObject {
        private boolean firstChecked;
        private int ID;
        private int num;
        String name;

        public RowObject(int ID, boolean firstChecked) {
            this.ID = ID;
            this.firstChecked = firstChecked;
        }

        public RowObject(String name, int num, int ID, boolean firstChecked) {
            this.name = name;
            this.num = num;
            this.ID = ID;
            this.firstChecked = firstChecked;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isFirstChecked() {
            return firstChecked;
        }

        public void setFirstChecked(boolean firstChecked) {
            this.firstChecked = firstChecked;
        }
    }

    /**
     * Opens a full-screen notes editor prefilled from locally kept notes. Back stores the text
     * locally and closes. Save sends non-empty text with the section id from the intent. The
     * download icon fetches the server's notes list. Each opening repoints container_toolbar,
     * notes_loading and action_bar_layout at this dialog's views, which the later callbacks use.
     */
    public void getNotes() {
        final Dialog add_notes_dialog = new Dialog(this, R.style.DialogSlideAnim);
        add_notes_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_notes_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        add_notes_dialog.setContentView(R.layout.notes);

        final EditText notes_txt = (EditText) add_notes_dialog.findViewById(R.id.dis_title);
        ImageButton back_btn = (ImageButton) add_notes_dialog.findViewById(R.id.back_btn);
        ImageView download_notes = (ImageView) add_notes_dialog.findViewById(R.id.download_notes);
        ImageView save_notes = (ImageView) add_notes_dialog.findViewById(R.id.save_notes);
        container_toolbar = (RelativeLayout) add_notes_dialog.findViewById(R.id.container_toolbar);
        notes_loading = (MaterialProgressBar) add_notes_dialog.findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notes_loading.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));

        } else {
            if (notes_loading.getIndeterminateDrawable() != null) {
                notes_loading.getIndeterminateDrawable().setColorFilter(
                        Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }
        action_bar_layout = (RelativeLayout) add_notes_dialog.findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(notes_txt, InputMethodManager.SHOW_IMPLICIT);
        // Local notes are shared across the app through SharedPreferencesData, not kept per
        // lecture by this code.
        notes_txt.setText(SharedPreferencesData.getNotes(this));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesData.setNotes(QuizActivity.this, notes_txt.getText().toString());

                add_notes_dialog.dismiss();
            }
        });

        save_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notes_txt.getWindowToken(), 0);

                // Empty text only shows err_nothing inside the dialog. Nothing is sent and the
                // spinner stays hidden.
                if (notes_txt.getText().toString().length() == 0) {
                    Util.showMessage(container_toolbar,getResources().getString(R.string.err_nothing));
                } else {
                    notes_loading.setVisibility(View.VISIBLE);
                    APICallSaveNotes(course_id, notes_txt.getText().toString(), lecture_id,getIntent().getExtras().getString("section_id"));
                }

            }
        });


        // Shows the dialog's spinner and fetches the notes list. The reply opens a second, list
        // dialog above this one.
        download_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notes_txt.getWindowToken(), 0);
                notes_loading.setVisibility(View.VISIBLE);
                APICallDownloadNotes(course_id, lecture_id);
            }
        });

        add_notes_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_notes_dialog.show();
        add_notes_dialog.setCancelable(true);

    }

    /**
     * Sends the note text with course, stored user, lecture and section ids as a SAVE_NOTES
     * request. Only a true status hides the spinner shown by the save tap and shows the saved
     * message inside the notes dialog. A network error shows the retry message on the activity's
     * root instead.
     */
    public void APICallSaveNotes(String course_id, String notes, String lecture_id,String section_id){
        Common_API api = new Common_API("SAVE_NOTES", course_id,prefs.getString("user_id",""),notes,lecture_id,section_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("statusupdate response", "is" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        notes_loading.setVisibility(View.GONE);
                        Util.showMessage(container_toolbar,getResources().getString(R.string.saved_successfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }


    /**
     * Same save through AsyncHttpClient with named form fields. The params are logged before
     * posting.
     */
    public void SaveNotes(String course_id, String notes, String lecture_id, String section_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60 * 15);

        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("notes", notes);
        params.put("lecture_id", lecture_id);
        params.put("section_id", section_id);

        AppLog.e("params notes quiz ", " " + params);
        client.post(Constants.SAVE_NOTES, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject;
                String response = new String(responseBody);
                AppLog.d("statusupdate response", "is" + response);
                try {
                    jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        notes_loading.setVisibility(View.GONE);
                        Util.showMessage(container_toolbar,getResources().getString(R.string.saved_successfully));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                AppLog.d("Cat list response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Fetches the learner's notes for this lecture as a DLD_NOTES request, with no request method
     * set here. A true status builds a full-screen dimmed dialog listing them. In the reply,
     * note_hint gives id and text pairs, and downloadable_notes gives the file link stored in
     * notes_link for the download button.
     */
    public void APICallDownloadNotes(String course_id, String lecture_id){
        Common_API api = new Common_API("DLD_NOTES", course_id,prefs.getString("user_id",""),lecture_id);
        api.setSnackBarRoot(root);
        // Captured by the reply callback and handed to NotesAdapter, whose delete button removes
        // entries from it in place.
        ArrayList<Course_list> notes_list = new ArrayList<>();
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("statusupdate response", "is" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        notes_loading.setVisibility(View.GONE);
                        // A missing note_hint or downloadable_notes key throws JSONException,
                        // caught below. The spinner is already hidden by then, and no dialog
                        // appears.
                        JSONArray notes_array = jsonObject.getJSONArray("note_hint");
                        for (int i = 0; i < notes_array.length(); i++) {

                            String note_id = notes_array.getJSONObject(i).getString("note_id");
                            String notes = notes_array.getJSONObject(i).getString("notes");
                            notes_list.add(new Course_list(note_id, notes));
                        }
                        notes_link = jsonObject.getString("downloadable_notes");

                        // Stored in the notes_dialog field so close_btn can dismiss it. Each
                        // successful fetch replaces the field with a new dialog.
                        notes_dialog = new Dialog(QuizActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

                        notes_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notes_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        notes_dialog.setContentView(R.layout.download_resources_dialog);

                        ListView listView = (ListView) notes_dialog.findViewById(R.id.listview);
                        TextView no_txt = (TextView) notes_dialog.findViewById(R.id.no_txt);
                        action_bar_layout = (RelativeLayout) notes_dialog.findViewById(R.id.upper_layout);
                        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                        no_txt.setTypeface(openSans);
                        // An empty array shows no_txt over the empty list. The download listener
                        // below then refuses to start a download.
                        if (notes_array.length() == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                        } else {
                            no_txt.setVisibility(View.GONE);
                        }

                        TextView action_bar_txt = (TextView) notes_dialog.findViewById(R.id.action_bar_txt);
                        TextView download = (TextView) notes_dialog.findViewById(R.id.download);
                        // The delete callbacks post their messages to container_toolbar_notes, so
                        // it tracks the newest list dialog.
                        container_toolbar_notes = (RelativeLayout) notes_dialog.findViewById(R.id.container_toolbar);
                        action_bar_txt.setTypeface(openSans);
                        ImageView close_btn = (ImageView) notes_dialog.findViewById(R.id.close_btn);
                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notes_dialog.dismiss();
                            }
                        });

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // notes_array is this reply's array, checked at tap time. A list
                                // emptied by deletes still counts its original length here.
                                if (notes_array.length() == 0) {
                                    Util.showMessage(container_toolbar_notes,getResources().getString(R.string.err_no_notes));
                                } else {

                                    Util.showMessage(container_toolbar_notes,getResources().getString(R.string.msg_donloading));
                                    // The download starts once write permission is granted, as it
                                    // always is below API 23. A tap without that permission raises
                                    // the permission prompt and does nothing else.
                                    if (isStoragePermissionGranted()) {
                                        DownloadNotesActionBar(notes_link);
                                    }
                                }

                            }
                        });


                        action_bar_txt.setText(getResources().getString(R.string.download_header_txt));

                        // The notesAdapter field is replaced too, so delete callbacks refresh this
                        // dialog's list.
                        notesAdapter = new NotesAdapter(QuizActivity.this, notes_list);
                        listView.setAdapter(notesAdapter);

                        notes_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Dims the activity behind the dialog by 0.7 on the 0 to 1 scale.
                        notes_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                        notes_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        notes_dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Lists note texts, each row with a trash glyph drawn in an icon font from assets. Tapping the
     * glyph deletes the note on the server and removes it from notes_list straight away.
     */
    public class NotesAdapter extends BaseAdapter {
        ArrayList<Course_list> notes_list;

        private LayoutInflater inflater;
        private Context context;
        int pos;
        ViewHolder holder;
        String date_of_workout;

        public NotesAdapter(Context context, ArrayList<Course_list> notes_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.notes_list = notes_list;

        }

        @Override
        public int getCount() {
            return notes_list.size();
        }

        @Override
        public Object getItem(int position) {
            return notes_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The holder is a field, reassigned per bind. The row's own holder travels in the view
            // tag, so a recycled row gets its own fields back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lecture_repeat_item, parent, false);
                holder = new ViewHolder();
                holder.lecture_name = (TextView) convertView.findViewById(R.id.lecture_name);
                holder.delete = (TextView) convertView.findViewById(R.id.download);
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setText(R.string.fa_trash);
                holder.delete.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));

                holder.lecture_name.setTypeface(openSans);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            holder.lecture_name.setText(notes_list.get(position).getNotes());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is removed locally as soon as the request is sent, without waiting
                    // for the reply. position is the row's index when it was bound, and
                    // notifyDataSetChanged rebinds the remaining rows. Example: deleting row 0 of
                    // [a, b, c] leaves [b, c], and b is rebound with position 0.
                    APICallDelete_Notes(notes_list.get(position).getNotes_id());
                    notes_list.remove(position);
                    notesAdapter.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        public class ViewHolder {

            public TextView lecture_name;
            public TextView delete;

        }
    }

    /**
     * Deletes one note by id for the stored user as a DELETE_NOTES request. notes_loading is shown
     * while Common_API transmits, so getNotes must have assigned it first.
     */
    public void APICallDelete_Notes(String notes_id){
        Common_API api = new Common_API("DELETE_NOTES", notes_id, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                notes_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                notes_loading.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("DelReply_or_Discu res", "is" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")){
                        Util.showMessage(container_toolbar_notes,getResources().getString(R.string.deleted_successfully));
                        // The adapter already removed the row. This refresh and message only
                        // confirm the server's answer.
                        notesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Same delete through AsyncHttpClient. The spinner is shown before posting and hidden only on
     * a true status.
     */
    public void Delete_Notes(String notes_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60 * 15);

        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        notes_loading.setVisibility(View.VISIBLE);
        params.put("note_id", notes_id);
        String url = Constants.DELETE_NOTES;
        params.put("user_id", prefs.getString("user_id", ""));
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject jsonObject;
                String response = new String(responseBody);
                AppLog.d("DelReply_or_Discu res", "is" + response);
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        notes_loading.setVisibility(View.GONE);
                        Util.showMessage(container_toolbar_notes,getResources().getString(R.string.deleted_successfully));
                        notesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                AppLog.d("Cat list response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Same notes fetch as APICallDownloadNotes, sent as an HTTP GET through AsyncHttpClient. It
     * builds the same list dialog from the reply.
     */
    public void DownloadNotes(String course_id, String lecture_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60 * 15);

        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("lecture_id", lecture_id);
        ArrayList<Course_list> notes_list = new ArrayList<>();
        // A GET, so RequestParams go in the query string rather than a form body.
        client.get(Constants.DOWNLOAD_NOTES, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject jsonObject;
                String response = new String(responseBody);
                AppLog.d("statusupdate response", "is" + response);
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        notes_loading.setVisibility(View.GONE);
                        JSONArray notes_array = jsonObject.getJSONArray("note_hint");
                        for (int i = 0; i < notes_array.length(); i++) {

                            String note_id = notes_array.getJSONObject(i).getString("note_id");
                            String notes = notes_array.getJSONObject(i).getString("notes");
                            notes_list.add(new Course_list(note_id, notes));
                        }
                        notes_link = jsonObject.getString("downloadable_notes");

                        notes_dialog = new Dialog(QuizActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

                        notes_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notes_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        notes_dialog.setContentView(R.layout.download_resources_dialog);

                        ListView listView = (ListView) notes_dialog.findViewById(R.id.listview);
                        TextView no_txt = (TextView) notes_dialog.findViewById(R.id.no_txt);
                        action_bar_layout = (RelativeLayout) notes_dialog.findViewById(R.id.upper_layout);
                        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                        no_txt.setTypeface(openSans);
                        if (notes_array.length() == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                        } else {
                            no_txt.setVisibility(View.GONE);
                        }

                        TextView action_bar_txt = (TextView) notes_dialog.findViewById(R.id.action_bar_txt);
                        TextView download = (TextView) notes_dialog.findViewById(R.id.download);
                        container_toolbar_notes = (RelativeLayout) notes_dialog.findViewById(R.id.container_toolbar);
                        action_bar_txt.setTypeface(openSans);
                        ImageView close_btn = (ImageView) notes_dialog.findViewById(R.id.close_btn);
                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notes_dialog.dismiss();
                            }
                        });

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (notes_array.length() == 0) {
                                    Util.showMessage(container_toolbar_notes,getResources().getString(R.string.err_no_notes));
                                } else {

                                    Util.showMessage(container_toolbar_notes,getResources().getString(R.string.msg_donloading));
                                    if (isStoragePermissionGranted()) {
                                        DownloadNotesActionBar(notes_link);
                                    }
                                }

                            }
                        });


                        action_bar_txt.setText(getResources().getString(R.string.download_header_txt));

                        notesAdapter = new NotesAdapter(QuizActivity.this, notes_list);
                        listView.setAdapter(notesAdapter);

                        notes_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        notes_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                        notes_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        notes_dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                AppLog.d("Cat list response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Returns whether public external storage may be written now. From API 23 it checks
     * WRITE_EXTERNAL_STORAGE. When the permission is missing, it asks for it with request code 1
     * and returns false at once, without waiting for the answer. Below API 23 it returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Enqueues the notes file at file_link with DownloadManager, completion notification included,
     * and stores the returned id under DL_ID. The background poller then tracks that id through
     * the enqueue field, not through preferences.
     */
    private void DownloadNotesActionBar(String file_link) {
        // DownloadManager.Request rejects a URI whose scheme is not http or https, throwing
        // IllegalArgumentException here before anything is enqueued.
        request = new DownloadManager.Request(Uri.parse(file_link));
        request.setDescription(getResources().getString(R.string.msg_donloading));
        request.setTitle("2131624007");
        // Lets the media scanner index the finished file.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every notes download targets the same name, Notes.csv, in the public Downloads
        // directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Notes.csv");
        enqueue = dm.enqueue(request);
        // commit writes synchronously, so the id is stored before onResume or the completion
        // receiver looks for it.
        editor.putLong(DL_ID, enqueue);
        editor.commit();

        // Polls the download on a background thread, once a second, until it succeeds, fails or
        // is removed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean downloading = true;

                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(enqueue);

                    Cursor cursor = dm.query(q);
                    // An empty cursor means the download entry no longer exists, which ends the
                    // polling.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // Integer percentage from the two byte counts, for example 512 of 2048 bytes
                    // gives 25.
                    final int dl_progress = (int) ((double) bytes_downloaded / bytes_total * 100.0);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                        }
                    });
                    cursor.close();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the one-second wait also ends the loop.
                        downloading = false;
                    }
                }

            }
        }).start();

    }

    /**
     * Opens a full-screen form to start a discussion. The lecture picker is hidden, so every
     * discussion posted here goes to this lecture_id, with the course id taken from the intent
     * extras.
     */
    public void getComments() {
        final Dialog add_discussion_dialog = new Dialog(this, R.style.DialogSlideAnim);
        add_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_discussion_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        add_discussion_dialog.setContentView(R.layout.add_discussion);

        final EditText disc_title = (EditText) add_discussion_dialog.findViewById(R.id.dis_title);
        final EditText dis_content = (EditText) add_discussion_dialog.findViewById(R.id.dis_content);

        ImageButton back_btn = (ImageButton) add_discussion_dialog.findViewById(R.id.back_btn);

        action_bar_layout = (RelativeLayout) add_discussion_dialog.findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        Button post_btn = (Button) add_discussion_dialog.findViewById(R.id.post_btn);
        RelativeLayout selectLectureLL = (RelativeLayout) add_discussion_dialog.findViewById(R.id.spinner_layout);
        selectLectureLL.setVisibility(View.GONE);
        final Spinner spinner = (Spinner) add_discussion_dialog.findViewById(R.id.lectures);
        RelativeLayout container_toolbar = (RelativeLayout) add_discussion_dialog.findViewById(R.id.container_toolbar);

        // Any touch on the form's container hides the keyboard. Returning false lets the touch
        // continue to the views underneath.
        container_toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_discussion_dialog.dismiss();
            }
        });

        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both title and content must be non-empty. Otherwise a message is shown on the
                // activity's root and the form stays open.
                if (disc_title.getText().toString().length() == 0 || dis_content.getText().toString().length() == 0) {
                    Util.showMessage(root,getResources().getString(R.string.err_pls_enter_all));
                } else {
                    APICallAddDiscussion(getIntent().getExtras().getString("course_id"), disc_title.getText().toString(), dis_content.getText().toString(), lecture_id);

                    // The form closes as soon as the request is handed off, before any reply.
                    add_discussion_dialog.dismiss();
                }
            }
        });

        add_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_discussion_dialog.show();
    }

    /**
     * Posts a new discussion as an ADD_DISCUSSION request. On a true status, it appends a local
     * row to DiscussionsFragment's shared list, attributed to "Myself" and dated "Just now".
     * Setting EnrolledCourseDetailActivity's pager adapter again then redraws the pages with that
     * row. Only JSONException is caught, so those static fields must be set when the reply
     * arrives.
     */
    public void APICallAddDiscussion(String course_id, String discussion_txt, String discussion_cnt, String selected_lecture_id){
        Common_API api = new Common_API("ADD_DISCUSSION", course_id,prefs.getString("user_id",""),discussion_txt,discussion_cnt,selected_lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(QuizActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("adddiscussion response", "is" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // The new id is read from the first element of the result array. An empty
                        // array throws JSONException here, so nothing is added.
                        String disc_id = jsonObject.getJSONArray("result").getJSONObject(0).getString("discussion_id");
                        DiscussionsFragment.discussion_list.add(new Discussion_list("1", "Myself", "", disc_id, discussion_txt, discussion_cnt, "Just now", "0"));

                        EnrolledCourseDetailActivity.pager.setAdapter(EnrolledCourseDetailActivity.adapter);
                        Util.showMessage(root,getResources().getString(R.string.added_successfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Same post through AsyncHttpClient with form fields desc_title, desc_cnt and lecture_id, and
     * the same local update on success.
     */
    public void AddDiscussion(String course_id, String discussion_txt, String discussion_cnt, String selected_lecture_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60 * 15);

        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("desc_title", discussion_txt);
        params.put("desc_cnt", discussion_cnt);
        params.put("lecture_id", selected_lecture_id);

        client.post(Constants.ADD_DISCUSSION, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject;
                String response = new String(responseBody);
                AppLog.d("adddiscussion response", "is" + response);
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String disc_id = jsonObject.getJSONArray("result").getJSONObject(0).getString("discussion_id");
                        DiscussionsFragment.discussion_list.add(new Discussion_list("1", "Myself", "", disc_id, discussion_txt, discussion_cnt, "Just now", "0"));

                        EnrolledCourseDetailActivity.pager.setAdapter(EnrolledCourseDetailActivity.adapter);
                        Util.showMessage(root,getResources().getString(R.string.added_successfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                AppLog.d("Cat list response", "onFailure" + response);
                Util.showMessage(root,getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lecture_detail_menu_completed, menu);
        // The shared lecture-detail menu is reused without its uncompleted item. This screen
        // handles notes and comments in onOptionsItemSelected.
        menu.removeItem(R.id.uncompleted);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.contains(DL_ID)) {
            queryDownloadStatus();
        }
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }



    /**
     * Looks up the stored download id; an unknown id gives an empty cursor and nothing happens.
     * Paused, pending and running downloads are polled, once a second, until they succeed, fail
     * or are removed, and success needs nothing further. A failed download is removed from
     * DownloadManager and its id from preferences.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(prefs.getLong(DL_ID, 0));
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            // Filtering by one id yields at most one row, so only the first is read.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            AppLog.d("DM Sample", "Status Check: " + status);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            boolean downloading = true;

                            while (downloading) {

                                // A fresh row on each poll; the row read above never changes.
                                Cursor cursor = dm.query(query);
                                if (!cursor.moveToFirst()) {
                                    cursor.close();
                                    break;
                                }
                                int bytes_downloaded = cursor.getInt(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                    downloading = false;
                                }

                                final int dl_progress = (int) ((double) bytes_downloaded / bytes_total * 100.0);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                    }
                                });
                                cursor.close();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    downloading = false;
                                }
                            }

                        }
                    }).start();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                    // The failed entry is removed from DownloadManager. Clearing DL_ID next stops
                    // later resumes from checking it.
                    dm.remove(prefs.getLong(DL_ID, 0));
                    // Only the stored id goes; the same file holds user_id for every request.
                    prefs.edit().remove(DL_ID).commit();
                    break;
            }
        }
        c.close();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang()
                .getValue()) : newBase);
    }

}
