/*
 * Shows one question and its answers, loaded from the server by the question id passed in the
 * launching intent. InitUIControlls sends three GET requests: a type=1 detail request whose
 * response ParsingDetailQuestion renders, a type=2 request whose response is only logged, and
 * answer page 0. Scrolling to the end asks for the next page, which ParsingAnswerList appends.
 * Posting an answer or deleting the question also updates the static lists and adapters of
 * AllQuestionsFragment and MyQuestionsFragment, and a successful edit in Ask_Questions triggers a
 * reload. While a UI request is pending, the progress bar shows and the views under root_scroll
 * are disabled.
 */
package com.lorritra.edu.ques_and_ans;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.EndlessScroll.EndlessParentScrollListener;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.model.GetAnswerBean;
import com.lorritra.edu.model.UploadFileBean;
import com.lorritra.edu.ques_and_ans.QA_adapter.AskQuestionFileUpload;
import com.lorritra.edu.ques_and_ans.QA_adapter.RecyclerAnswersAdapter;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailPage extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    /**
     * Id string from the "question_id" extra; it is sent in every request and compared, as text,
     * with the ids of beans in the shared question lists.
     */
    String question_id = "";
    private Toolbar mToolbar;
    /**
     * Backing list of recyclerAnswersAdapter; ParsingAnswerList changes it in place and then
     * notifies the adapter, so this list object must not be replaced.
     */
    ArrayList<GetAnswerBean> getAnswerList;

    RecyclerView answer_list;
    RecyclerAnswersAdapter recyclerAnswersAdapter;
    RequestQueue queue;
    /**
     * Last answer page requested; onLoadMore increments it before requesting, and a refresh or a
     * new answer sets it back to 0 so the list is rebuilt.
     */
    int page_number = 0;
    String from;
    ImageView user_image;
    TextView question_title, answer_text,delete;
    NestedScrollView root_scroll;
    SharedPreferences sharedPreferences;
    FloatingActionButton add_answer;
    MaterialProgressBar main_loading_progress;
    RecyclerView files_list;
    ArrayList<UploadFileBean> uploadArrayList;
    AskQuestionFileUpload askQuestionFileUploadAdapter;
    TextView qname, quser_name, subject_title, anser_count, time_update, views_count, edit, description_question;
    /**
     * Static, so the count label can be reached without an instance; InitUIControlls rebinds it
     * each time a page is created.
     */
    public static TextView answer_count;
    /**
     * Answer count from the last detail response; CallApi adds one after a successful post, so the
     * label changes without refetching the detail.
     */
    public static int answer_counst;
    /**
     * Index from the "position" extra (0 when absent), passed on to the edit fragment as "pos".
     */
    int position;
    /**
     * Made visible only when the question's user_id equals the logged-in user's id.
     */
    LinearLayout update_question_lay;
    TextView no_answer;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before InitUIControlls, because every findViewById there reads
        // this layout and the requests it sends need the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail_page);
        InitUIControlls();
        InitTypefaces();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // Registered on the Ask_Questions class as a callback; when invoked, it reloads the header
        // and rebuilds the answers from page 0.
        Ask_Questions.setListener(new Ask_Questions.updateDetail() {
            @Override
            public void callAPIsToUpdate() {
                Getting_DetailsQuestion(false);
                // The reset comes before GettingAnswers(0) so that later scroll loads count on
                // from page 0 again; page 0 clears the list before refilling it.
                page_number = 0;
                GettingAnswers(0);
            }
        });

    }

    /**
     * Reads the extras, binds the views and both recycler lists, wires the listeners, and starts
     * the first requests, so it has to run after the layout is set.
     */
    public void InitUIControlls() {
        intent = getIntent();
        getAnswerList = new ArrayList<>();
        question_id = intent.getStringExtra("question_id");
        position = intent.getIntExtra("position", 0);
        from = intent.getStringExtra("from");
        root_scroll = (NestedScrollView) findViewById(R.id.root_scroll);
        answer_list = (RecyclerView) findViewById(R.id.answer_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        answer_list.setLayoutManager(layoutManager);
        no_answer = (TextView) findViewById(R.id.no_answer);
        // The adapter gets the same getAnswerList object that ParsingAnswerList fills, together
        // with the no_answer label.
        recyclerAnswersAdapter = new RecyclerAnswersAdapter(this, getAnswerList, question_id,no_answer);
        answer_list.setAdapter(recyclerAnswersAdapter);
        // With nested scrolling off, the answers scroll as part of root_scroll, which is why
        // paging listens on root_scroll and not on answer_list.
        answer_list.setNestedScrollingEnabled(false);
        user_image = (ImageView) findViewById(R.id.user_image);
        update_question_lay = (LinearLayout) findViewById(R.id.update_question_lay);
        files_list = (RecyclerView) findViewById(R.id.files_list);

        uploadArrayList = new ArrayList<>();
        RecyclerView.LayoutManager filesLayoutManager = new LinearLayoutManager(this);
        files_list.setLayoutManager(filesLayoutManager);

        qname = (TextView) findViewById(R.id.qname);
        quser_name = (TextView) findViewById(R.id.quser_name);
        subject_title = (TextView) findViewById(R.id.subject_title);
        anser_count = (TextView) findViewById(R.id.anser_count);
        time_update = (TextView) findViewById(R.id.time_update);
        answer_count = (TextView) findViewById(R.id.answer_count);
        views_count = (TextView) findViewById(R.id.views_count);
        edit = (TextView) findViewById(R.id.edit);
        main_loading_progress = (MaterialProgressBar) findViewById(R.id.main_loading_progress);
        // On API 21 and later a tint list colors the spinner; older versions apply a SRC_IN color
        // filter to the indeterminate drawable when it exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            main_loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (main_loading_progress.getIndeterminateDrawable() != null)
                main_loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        edit.setOnClickListener(this);
        delete = (TextView)findViewById(R.id.delete);

        description_question = (TextView) findViewById(R.id.description_question);
        answer_text = (TextView) findViewById(R.id.answer_text);
        question_title = (TextView) findViewById(R.id.question_title);
        add_answer = (FloatingActionButton) findViewById(R.id.add_answer);
        sharedPreferences = App.preference().getPreferences();
        // The add-answer button shows only when a non-empty user_id is stored, since CallApi sends
        // that id with the answer.
        if (!sharedPreferences.getString("user_id", "").isEmpty()) {
            add_answer.setVisibility(View.VISIBLE);
        } else {
            add_answer.setVisibility(View.GONE);
        }

        add_answer.setOnClickListener(this);
        delete.setOnClickListener(this);
        // The listener is given the answer list's layout manager; each onLoadMore raises
        // page_number by one and requests that page, and the response is appended.
        root_scroll.setOnScrollChangeListener(new EndlessParentScrollListener(((LinearLayoutManager) layoutManager)) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                page_number++;
                GettingAnswers(page_number);
            }
        });
        add_answer.setColorNormal(Constants.ALTERNATE_COLOR);
        add_answer.setColorPressed(Constants.ALTERNATE_COLOR);
        // The false call shows progress and renders the header; the true call sends type=2, and
        // its response does not touch the UI.
        Getting_DetailsQuestion(false);
        Getting_DetailsQuestion(true);
        // page_number is still 0 here, so the first response clears the list before filling it.
        GettingAnswers(page_number);

    }

    public void InitTypefaces() {
        qname.setTypeface(App.getOpenSansRegular());
        subject_title.setTypeface(App.getOpenSansRegular());
        anser_count.setTypeface(App.getOpenSansRegular());
        time_update.setTypeface(App.getOpenSansRegular());
        views_count.setTypeface(App.getOpenSansRegular());
        edit.setTypeface(App.getOpenSansRegular());
        delete.setTypeface(App.getOpenSansRegular());
        description_question.setTypeface(App.getOpenSansRegular());
        question_title.setTypeface(App.getOpenSansRegular());
    }

    /**
     * Both modes GET the same endpoint and differ only in the type parameter; only isViewed=false
     * shows progress, disables the views, parses the response and reports errors.
     */
    public void Getting_DetailsQuestion(final boolean isViewed) {
        String Url;
        if (isViewed) {
            Url = Constants.QUESTION_VIEW + "?question_id=" + question_id + "&type=2";

        } else {
            main_loading_progress.setVisibility(View.VISIBLE);
            Util.setViewAndChildrenEnabled(root_scroll, false);
            Url = Constants.QUESTION_VIEW + "?question_id=" + question_id + "&type=1";

        }
        AppLog.e("ques view ", " " + Url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("q header response ", " " + response);
                        if (!isViewed) {
                            main_loading_progress.setVisibility(View.GONE);
                            Util.setViewAndChildrenEnabled(root_scroll, true);
                            ParsingDetailQuestion(response);
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isViewed) {
                    main_loading_progress.setVisibility(View.GONE);
                    Util.setViewAndChildrenEnabled(root_scroll, true);
                    Util.showMessage(root_scroll, getResources().getString(R.string.pls_try));
                }
            }
        });

        queue = App.instance().getRequestQueue();
        // Timeout is 10000 ms; retry rethrows the error it gets, so Volley stops after the first
        // failure and calls the error listener.
        queue.add(stringRequest).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * The parameter hides the field, and the callbacks use the value captured here. For example,
     * if page 1 is in flight when a new answer resets the field to 0, the page 1 response is still
     * appended as page 1.
     */
    public void GettingAnswers(final int page_number) {
        main_loading_progress.setVisibility(View.VISIBLE);
        Util.setViewAndChildrenEnabled(root_scroll, false);
        final String Url = Constants.ANSWERLIST + "?question_id=" + question_id + "&page_no=" + page_number;
        AppLog.e("answers ", " " + Url);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("ans response ", " " + response);
                        main_loading_progress.setVisibility(View.GONE);
                        Util.setViewAndChildrenEnabled(root_scroll, true);
                        ParsingAnswerList(response, page_number);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                main_loading_progress.setVisibility(View.GONE);
                Util.setViewAndChildrenEnabled(root_scroll, true);
                Util.showMessage(root_scroll, getResources().getString(R.string.pls_try));
            }
        });

        queue = App.instance().getRequestQueue();
        queue.add(stringRequest).setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * A false status or unparseable JSON leaves the list untouched. Page 0 clears the list first:
     * 10 results on page 0 give 10 rows, then 10 on page 1 give 20. An empty result on a later
     * page adds nothing, but the adapter is still notified.
     */
    public void ParsingAnswerList(final String response, int page_number) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            if (status) {

                JSONArray result = jsonObject.getJSONArray("result");
                if (page_number == 0) {
                    getAnswerList.clear();
                }
                for (int i = 0; i < result.length(); i++) {
                    int answer_id = result.getJSONObject(i).getInt("answer_id");
                    int user_id = result.getJSONObject(i).getInt("user_id");
                    String user_image = result.getJSONObject(i).getString("user_image");
                    String user_name = result.getJSONObject(i).getString("user_name");
                    String created_date = result.getJSONObject(i).getString("created_date");
                    String answer_text = result.getJSONObject(i).getString("answer_text");
                    GetAnswerBean getAnswerBean = new GetAnswerBean(answer_id, user_id, user_image, user_name, answer_text, created_date);
                    getAnswerList.add(getAnswerBean);
                }
                recyclerAnswersAdapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the file list first, so a refresh does not keep old files; only the first element of
     * "result" is read, and an empty array leaves the header as it was.
     */
    public void ParsingDetailQuestion(final String response) {
        uploadArrayList.clear();

        try {

            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            if (status) {

                JSONArray result_array = jsonObject.getJSONArray("result");
                if (result_array.length() > 0) {
                    int question_id = result_array.getJSONObject(0).getInt("question_id");
                    int user_id = result_array.getJSONObject(0).getInt("user_id");
                    String user_images = result_array.getJSONObject(0).getString("user_image");
                    String user_names = result_array.getJSONObject(0).getString("user_name");
                    String question_titles = result_array.getJSONObject(0).getString("question_title");
                    String question_description = result_array.getJSONObject(0).getString("question_description");
                    String category = result_array.getJSONObject(0).getString("category");
                    String sub_category = result_array.getJSONObject(0).getString("sub_category");
                    // Stored in the static field, so a later answer post can increment this value.
                    answer_counst = result_array.getJSONObject(0).getInt("answer_count");
                    String created_date = result_array.getJSONObject(0).getString("created_date");
                    String view_count = result_array.getJSONObject(0).getString("view_count");
                    JSONArray files = result_array.getJSONObject(0).getJSONArray("files");
                    // Each file is added as a download entry, and an AskQuestionFileUpload adapter
                    // over the list is set on files_list; with zero files no adapter is set here.
                    for (int i = 0; i < files.length(); i++) {
                        int file_id = files.getJSONObject(i).getInt("file_id");
                        String filename = files.getJSONObject(i).getString("filename");
                        String file_url_to_download = files.getJSONObject(i).getString("file_url_to_download");
                        uploadArrayList.add(new UploadFileBean(String.valueOf(file_id), filename, file_url_to_download, false));
                        askQuestionFileUploadAdapter = new AskQuestionFileUpload(QuestionDetailPage.this, uploadArrayList, "download");
                        files_list.setAdapter(askQuestionFileUploadAdapter);
                    }
                    // The numeric owner id is compared as text with the stored id. String.valueOf
                    // of an int is never empty, so a logged-out user (empty stored id) never sees
                    // the owner controls.
                    if (String.valueOf(user_id).equalsIgnoreCase(sharedPreferences.getString("user_id", ""))) {
                        update_question_lay.setVisibility(View.VISIBLE);
                    } else {
                        update_question_lay.setVisibility(View.GONE);
                    }

                    // Picasso refuses an empty address (a removed user's)
                    App.getPicasso().load(user_images.isEmpty() ? null : user_images).into(user_image);
                    quser_name.setText(user_names);
                    qname.setText(question_titles);
                    question_title.setText(question_titles);
                    subject_title.setText(category);
                    description_question.setText(question_description);
                    // The label is the number followed by the localized ans_txt string; CallApi
                    // writes the same format after a post.
                    answer_count.setText(answer_counst + " " + getResources().getString(R.string.ans_txt));
                    time_update.setText(created_date);
                    views_count.setText(view_count + " " + getResources().getString(R.string.views));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three views that register this activity as listener: add_answer, edit and
        // delete.
        switch (view.getId()) {
            case R.id.add_answer:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.reply_questions);
                // Not cancelable, so only the close icon or the reply button dismisses the dialog.
                dialog.setCancelable(false);
                final EditText editText = (EditText) dialog.findViewById(R.id.your_answer);
                RelativeLayout title_rply = (RelativeLayout) dialog.findViewById(R.id.title_rply);
                title_rply.setBackgroundColor(Constants.THEME_VALUE);
                // The cast requires the EditText background in reply_questions to be a
                // GradientDrawable; it is given a 1 px stroke in the theme color.
                GradientDrawable myGrad = (GradientDrawable) editText.getBackground();
                myGrad.setStroke(1, Constants.THEME_VALUE);

                TextView reply_ques = (TextView) dialog.findViewById(R.id.reply_ques);
                reply_ques.setBackgroundColor(Constants.THEME_VALUE);
                ImageView close = (ImageView) dialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                reply_ques.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // CallApi dismisses the dialog at once, but it keeps the EditText and
                        // reads its text only when Volley builds the request body.
                        CallApi(editText, dialog);

                    }
                });
                dialog.show();
                break;

            case R.id.edit:
                EditQuestion();
                break;

            case R.id.delete:
                DeleteQuestion();
                break;
        }
    }

    /**
     * Opens Ask_Questions in edit mode over container_body, passing "option"="edit", the list
     * position and the question id. On success that fragment can call back the listener set in
     * onCreate.
     */
    public void EditQuestion() {
        Fragment fragment = null;
        fragment = new Ask_Questions();
        Bundle bundle = new Bundle();
        bundle.putString("option", "edit");
        bundle.putInt("pos", position);
        bundle.putString("id", String.valueOf(question_id));
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        // The transaction goes on the back stack, but onBackPressed here finishes the activity, so
        // the back key closes the whole page.
        fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
    }
    /**
     * Posts user_id and question_id. On a true status it removes the question from both shared
     * lists and closes the page; on a false status the views are re-enabled and the page stays
     * open.
     */
    public void DeleteQuestion(){
        main_loading_progress.setVisibility(View.VISIBLE);
        Util.setViewAndChildrenEnabled(root_scroll, false);
        RequestQueue requestQueue = App.instance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.DELETEQUESTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.e("del question response", "###" + response);
                try {
                    main_loading_progress.setVisibility(View.GONE);
                    Util.setViewAndChildrenEnabled(root_scroll, true);
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // Iterating from the end keeps the indices valid while removing: if items
                        // 3 and 4 match, removing 4 first leaves 3 in place for the next step.
                        for (int i = AllQuestionsFragment.getAllQuestions.size() - 1; i >= 0; i--)
                            if (String.valueOf(AllQuestionsFragment.getAllQuestions.get(i).getQuestion_id()).equals(question_id)) AllQuestionsFragment.getAllQuestions.remove(i);
                        AllQuestionsFragment.recyclerAllQuestionsAdapter.notifyDataSetChanged();
                        for (int i = MyQuestionsFragment.getMyQuestion.size() - 1; i >= 0; i--)
                            if (String.valueOf(MyQuestionsFragment.getMyQuestion.get(i).getQuestion_id()).equals(question_id)) MyQuestionsFragment.getMyQuestion.remove(i);
                        MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                main_loading_progress.setVisibility(View.GONE);
                Util.setViewAndChildrenEnabled(root_scroll, true);
                Util.showMessage(root_scroll, getResources().getString(R.string.pls_try));
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("question_id", question_id);
                AppLog.e("Del q ", " " + Constants.DELETEQUESTION+" params "+params);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Sends the reply without showing progress. On a true status it adds one to the matching
     * question's count in both shared lists, updates the local label and reloads the answers from
     * page 0.
     */
    public void CallApi(final EditText editText, final Dialog dialog) {
        dialog.dismiss();
        RequestQueue requestQueue = App.instance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.INSERTANSWER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // An exception from the MyQuestionsFragment update is caught and ignored,
                        // so the AllQuestionsFragment update below still runs.
                        try {
                            for (GetAllQuestionBean q : MyQuestionsFragment.getMyQuestion) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count() + 1);
                            MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                        for (GetAllQuestionBean q : AllQuestionsFragment.getAllQuestions) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count() + 1);
                        AllQuestionsFragment.recyclerAllQuestionsAdapter.notifyDataSetChanged();

                        // For example, a count of 4 becomes 5, and the label shows 5 followed by
                        // ans_txt, matching the format that ParsingDetailQuestion writes.
                        answer_counst = answer_counst + 1;
                        answer_count.setText(answer_counst + " " + getResources().getString(R.string.ans_txt));
                        // The answers are shown again from their first page
                        page_number = 0;
                        GettingAnswers(page_number);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showMessage(root_scroll, getResources().getString(R.string.pls_try));
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("question_id", question_id);
                // The text is read at send time; an empty answer is sent as an empty string, with
                // no check made here.
                params.put("reply_text", editText.getText().toString());

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit transition as the toolbar's back arrow, and closes the page even when
        // a fragment is on the back stack.
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
