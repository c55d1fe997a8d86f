/*
 * Shows a learner's quiz score once a quiz ends. It reads the question and answer code strings,
 * course, lecture, section, skip count, question total and list position from the launching
 * intent, trims each code string, and posts them with the stored user id as a QUIZ_RESULT request
 * through Common_API. The response fills the correct, incorrect and average views, while the skip
 * count comes from the intent rather than the server. Retaking starts QuizActivity for the same
 * lecture. Leaving by the back button marks that lecture's row in LecturesFragment as Restart and
 * sends a STATUS_UPDATE. StatusUpdate and QuizResults make comparable posts with AsyncHttpClient
 * to the Constants URLs.
 */
package com.lorritra.edu.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.fragments.LecturesFragment;
import com.lorritra.edu.model.Quiz_list;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizResultsActivity extends Activity {
    TextView actionbar_text;
    ImageButton back;
    ListView listview;

    TextView correct,incorrect,skipped,average;
    Button retake_quiz;
    /**
     * final_ques_code and final_ans_code are the trimmed code strings posted as the question and
     * answer ids; both are null when either extra is missing.
     */
    String final_ques_code,final_ans_code,course_id,lecture_id,section_id,is_first_time;
    /**
     * skipped_count is shown exactly as received, and total_question is the divisor for the
     * percentage, so it must be nonzero.
     */
    int skipped_count,total_question;
    TextView submit;
    MaterialProgressBar loading_progress;
    ProgressBar pb;
    RelativeLayout parent_layout,action_bar_layout;
    ArrayList<Quiz_list>question_list;
    ArrayList<Quiz_list>answer_list;
    SharedPreferences.Editor editor;
    WebView mWebView;
    Typeface openSans;
    Intent main;
    private long enqueue;
    private DownloadManager dm;
    DownloadManager.Request request;
    /**
     * Row index into LecturesFragment.course_list; the back button updates the status of this row.
     */
    int adap_pos;
    /**
     * Holds the user_id saved at sign-in, which every request here sends.
     */
    SharedPreferences prefs;
    RelativeLayout root;
    private static final String DL_ID = "downloadId";
    ImageButton download;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_result_page);
        openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        back=(ImageButton)findViewById(R.id.back_btn);
        correct = (TextView) findViewById(R.id.correct);
        incorrect = (TextView) findViewById(R.id.incorrect);
        skipped = (TextView) findViewById(R.id.skipped);

        prefs = App.preference().getPreferences();
        action_bar_layout = (RelativeLayout)findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        average = (TextView) findViewById(R.id.average);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        }else if (loading_progress.getIndeterminateDrawable() != null) {
            loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        pb = (ProgressBar) findViewById(R.id.progressBar);
        parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        root = (RelativeLayout) findViewById(R.id.root_layout);

        retake_quiz = (Button) findViewById(R.id.retake_quiz);
        retake_quiz.setBackgroundColor(Constants.ALTERNATE_COLOR);

        submit = (TextView) findViewById(R.id.submit);
        actionbar_text =(TextView) findViewById(R.id.actionbar_text);
        actionbar_text.setTypeface(openSans);
        // The results stay hidden until a result response arrives, and only the response handlers
        // make them visible, so after an error the screen shows just the action bar and the
        // message.
        parent_layout.setVisibility(View.INVISIBLE);
        // getExtras() must be non-null because every value below comes from the launching intent;
        // an int extra that is missing reads as 0.
        String ques_code = getIntent().getExtras().getString("ques_code");
        String ans_code = getIntent().getExtras().getString("ans_code");
        course_id = getIntent().getExtras().getString("course_id");
        skipped_count = getIntent().getExtras().getInt("skipped_count");
        total_question = getIntent().getExtras().getInt("total_question");
        lecture_id = getIntent().getExtras().getString("lecture_id");
        section_id = getIntent().getExtras().getString("section_id");
        adap_pos = getIntent().getExtras().getInt("pos");
        // Both codes must be present for either to be trimmed, and each must be non-empty, because
        // length()-1 on an empty string is -1. For example, a 5-character code keeps its first 4
        // characters.
        if(ques_code!=null && ans_code!=null){
            // drop the trailing separator from both code lists
            final_ques_code = ques_code.substring(0, (ques_code.length()-1));
            final_ans_code = ans_code.substring(0, (ans_code.length()-1));
        }else{
            final_ques_code=null;
            final_ans_code=null;
        }



        // Starts a fresh QuizActivity for the same course, lecture, section and row position, then
        // finishes so that back from the new quiz skips this result screen.
        retake_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent quiz = new Intent(QuizResultsActivity.this, QuizActivity.class);
                quiz.putExtra("course_id", course_id);
                quiz.putExtra("lecture_id", lecture_id);
                quiz.putExtra("adap_pos", adap_pos);
                quiz.putExtra("section_id", section_id);
                startActivity(quiz);
                overridePendingTransition( R.anim.enter, R.anim.exit );
                finish();

            }
        });

        // Updates the shared lecture list in place so the row shows Restart when LecturesFragment
        // is seen again, then notifies the server. Any exception, such as a null list or adap_pos
        // out of range, is swallowed, and it also skips APICallStatusUpdate because that call
        // comes later in the same try; finish() still runs.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    LecturesFragment.course_list.get(adap_pos).setStatus("Restart");
                    LecturesFragment.simpleAdapter.notifyDataSetChanged();

                    APICallStatusUpdate(course_id,"Restart",lecture_id);

                }catch (Exception e){}
                finish();
                overridePendingTransition( R.anim.enter, R.anim.exit );
            }
        });

        // Closes the screen without updating the lecture status.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition( R.anim.enter, R.anim.exit );
            }
        });

        // The result is fetched once for each creation of the activity, using the codes trimmed
        // above.
        APICallQuizResults(course_id);


    }

    /**
     * Maps the UI status to the server flag: "Restart" in any case sends "1", while "Resume" and
     * every other string send "0". A null status throws inside the try, so sta falls back to
     * status itself, which is null. The flag is posted with the course, user and lecture ids as
     * STATUS_UPDATE, and a failure shows the retry message on root.
     */
    public void APICallStatusUpdate(String course_id,String status,String lecture_id){
        String  sta;
        try{

            if(status.equalsIgnoreCase("Restart")){
                sta = "1";
            }else if(status.equalsIgnoreCase("Resume")){
                sta = "0";
            }else{
                sta = "0";
            }
        }catch(Exception e){
            e.printStackTrace();
            sta = status;
        }


        Common_API api = new Common_API("STATUS_UPDATE", course_id, prefs.getString("user_id", ""), sta, lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("statusupdate response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("status").equalsIgnoreCase("true");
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
     * Uses the same status mapping as APICallStatusUpdate, but form-posts course_id, user_id,
     * status and lecture_id directly to Constants.LECTURE_DETAIL_STATUS. The timeout is 9*100000 =
     * 900000 ms, which is 15 minutes.
     */
    public void  StatusUpdate(final String course_id, final String status, final String lecture_id) {


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(9*100000);

        String  sta;
        try{

            if(status.equalsIgnoreCase("Restart")){
                sta = "1";
            }else if(status.equalsIgnoreCase("Resume")){
                sta = "0";
            }else{
                sta = "0";
            }
        }catch(Exception e){
            e.printStackTrace();
            sta = status;
        }
        RequestParams params = new RequestParams();
        // Reading prefs again here takes the user id from App's preferences even if onCreate has
        // not set the field.
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("status", sta);
        params.put("lecture_id", lecture_id);


        client.post( Constants.LECTURE_DETAIL_STATUS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                AppLog.d("statusupdate response", "is" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getString("status").equalsIgnoreCase("true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String response = new String(responseBody);
                    AppLog.d("Cat list response", "onFailure" + response);
                    Util.showMessage(root, getResources().getString(R.string.pls_try));
                }
            });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        overridePendingTransition( R.anim.enter, R.anim.exit );
    }

    /**
     * Posts the course id, the stored user id and the trimmed question and answer codes as a
     * QUIZ_RESULT request. The loader listener shows loading_progress while the request is in
     * flight and hides it when the request stops.
     */
    public void APICallQuizResults(String course_id) {
        Common_API api = new Common_API("QUIZ_RESULT", course_id, prefs.getString("user_id", ""), final_ques_code, final_ans_code);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loading_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
            }
        });
        api.setSnackBarRoot(root);

        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // The result panel appears for any response, even when status is not "true" or
                // parsing fails; in that case the views keep their layout defaults.
                parent_layout.setVisibility(View.VISIBLE);
                AppLog.d("like_unlike response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equalsIgnoreCase("true")){
                        correct.setText(jsonObject.getJSONObject("result").getString("correct"));
                        incorrect.setText(jsonObject.getJSONObject("result").getString("incorrect"));
                        skipped.setText(skipped_count + "");

                        // The percentage uses integer arithmetic on the server's correct count.
                        // For example, 7 correct out of 10 gives 700/10 = 70, and 2 out of 3 gives
                        // 200/3 = 66 after truncation. The progress bar and the average text show
                        // the same value.
                        int pr = (Integer.parseInt(jsonObject.getJSONObject("result").getString("correct")) * 100) / total_question;
                        pb.setProgress(pr);
                        average.setText(pr + "%");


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
     * Performs the same fetch as APICallQuizResults, but form-posts course_id, user_id,
     * question_id and answer_id to Constants.QUIZ_RESULTS with a 300000 ms (5 minute) timeout. It
     * shows loading_progress itself, and only the success handler hides it again.
     */
    public void QuizResults(String course_id) {


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(300000);
        RequestParams params = new RequestParams();
        prefs = App.preference().getPreferences();
        params.put("course_id", course_id);
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("question_id", final_ques_code);
        params.put("answer_id", final_ans_code);
        loading_progress.setVisibility(View.VISIBLE);

        client.post( Constants.QUIZ_RESULTS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loading_progress.setVisibility(View.GONE);
                parent_layout.setVisibility(View.VISIBLE);
                String response = new String(responseBody);
                AppLog.d("like_unlike response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equalsIgnoreCase("true")){
                          correct.setText(jsonObject.getJSONObject("result").getString("correct"));
                          incorrect.setText(jsonObject.getJSONObject("result").getString("incorrect"));
                          skipped.setText(skipped_count+"");

                        int pr = (Integer.parseInt(jsonObject.getJSONObject("result").getString("correct")) * 100) / total_question;
                        pb.setProgress(pr);
                        average.setText(pr + "%");


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * On Android N and later, the base context is wrapped with the language saved in Preferences
     * so that resources load in the app language; older versions use the context unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
