/*
 * Shows one question with its answers, loaded page by page, and lets the signed-in user answer,
 * edit or delete it. Setup reads the question id and position from the arguments and binds the
 * views. It then starts two Volley GET requests: one fills the header, the file list and the
 * owner-only controls, and the other fills the answer list, adding pages as the scroll view nears
 * its end. Posting an answer or deleting the question sends a POST request, and its success
 * handler also changes the static question lists and adapters of AllQuestionsFragment and
 * MyQuestionsFragment. The answer count lives in two public static fields shared by every
 * instance.
 */
package com.lorritra.edu.ques_and_ans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * The fragment is its own click listener for the add-answer button, edit and delete, and onClick
 * tells them apart by view id.
 */
public class QuestionDetailPageFragment extends Fragment implements View.OnClickListener {
    RecyclerView answer_list, files_list;
    TextView qname, quser_name, subject_title, anser_count, time_update, views_count, edit, delete, description_question, answer_text, question_title;
    NestedScrollView root_scroll;
    FloatingActionButton add_answer;
    Bundle bundle;
    ArrayList<UploadFileBean> uploadArrayList;
    /**
     * The list position from the arguments, passed on to Ask_Questions under the key pos when
     * editing.
     */
    int position;
    String question_id = "", from;
    ImageView user_image;
    LinearLayout update_question_lay;
    RequestQueue queue;
    TextView no_answer;
    AskQuestionFileUpload askQuestionFileUploadAdapter;
    /**
     * Static, so it holds the label from the instance that last ran InitUIControlls, and CallApi
     * updates that label.
     */
    public static TextView answer_count;
    RecyclerAnswersAdapter recyclerAnswersAdapter;
    /**
     * Counter of the last answer page requested. Page 0 replaces the list, and any higher page
     * appends to it.
     */
    int page_number = 0;
    /**
     * The same list object is handed to RecyclerAnswersAdapter, so it is changed in place and then
     * followed by notifyDataSetChanged, never replaced.
     */
    ArrayList<GetAnswerBean> getAnswerList;
    MaterialProgressBar main_loading_progress;
    SharedPreferences sharedPreferences;
    View rootView;
    /**
     * Answer count from the detail response, kept static. It is raised by one after each posted
     * answer, so the label updates without a new detail request.
     */
    public static int answer_counst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored before InitUIControlls runs, because every findViewById
        // there goes through rootView.
        rootView = inflater.inflate(R.layout.question_detail_page, container, false);
        // InitUIControlls must run before InitTypefaces, which uses the TextViews it assigns.
        InitUIControlls();
        InitTypefaces();

        // Registers a callback with Ask_Questions. When it fires, it reloads the header and
        // restarts the answers from page 0.
        Ask_Questions.setListener(new Ask_Questions.updateDetail() {
            @Override
            public void callAPIsToUpdate() {
                Getting_DetailsQuestion();
                // Reset before the reload so that later scroll-triggered pages count up from 1
                // again.
                page_number = 0;
                GettingAnswers(0);
            }
        });

        // Hides a soft keyboard left open by the previous screen, using the inflated view's window
        // token.
        InputMethodManager manager = (InputMethodManager) App.instance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        return rootView;
    }

    public void InitUIControlls() {
        // Requires arguments to be set. A null bundle would fail on the next lines.
        bundle = getArguments();
        getAnswerList = new ArrayList<>();
        question_id = bundle.getString("question_id");
        position = bundle.getInt("position");
        from = bundle.getString("from");

        root_scroll = (NestedScrollView) rootView.findViewById(R.id.root_scroll);
        answer_list = (RecyclerView) rootView.findViewById(R.id.answer_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        answer_list.setLayoutManager(linearLayoutManager);
        no_answer = (TextView) rootView.findViewById(R.id.no_answer);
        // The adapter gets the shared list, the question id and the no-answer label.
        recyclerAnswersAdapter = new RecyclerAnswersAdapter(getActivity(), getAnswerList, question_id, no_answer);
        answer_list.setAdapter(recyclerAnswersAdapter);
        // Nested scrolling is off so the outer NestedScrollView does all the scrolling, which is
        // why paging listens on the scroll view and not on the RecyclerView.
        answer_list.setNestedScrollingEnabled(false);
        user_image = (ImageView) rootView.findViewById(R.id.user_image);
        update_question_lay = (LinearLayout) rootView.findViewById(R.id.update_question_lay);
        files_list = (RecyclerView) rootView.findViewById(R.id.files_list);
        uploadArrayList = new ArrayList<>();
        LinearLayoutManager filesLayoutManager = new LinearLayoutManager(getActivity());
        files_list.setLayoutManager(filesLayoutManager);
        qname = (TextView) rootView.findViewById(R.id.qname);
        quser_name = (TextView) rootView.findViewById(R.id.quser_name);
        subject_title = (TextView) rootView.findViewById(R.id.subject_title);
        anser_count = (TextView) rootView.findViewById(R.id.anser_count);
        time_update = (TextView) rootView.findViewById(R.id.time_update);
        answer_count = (TextView) rootView.findViewById(R.id.answer_count);
        views_count = (TextView) rootView.findViewById(R.id.views_count);
        edit = (TextView) rootView.findViewById(R.id.edit);
        main_loading_progress = (MaterialProgressBar) rootView.findViewById(R.id.main_loading_progress);
        // Lollipop and later take a tint list for the indeterminate spinner. Older versions get a
        // colour filter on the drawable, which is skipped when the drawable is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            main_loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (main_loading_progress.getIndeterminateDrawable() != null) {
                main_loading_progress.getIndeterminateDrawable().
                        setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
            }
        }
        edit.setOnClickListener(this);

        delete = (TextView) rootView.findViewById(R.id.delete);
        description_question = (TextView) rootView.findViewById(R.id.description_question);
        answer_text = (TextView) rootView.findViewById(R.id.answer_text);
        question_title = (TextView) rootView.findViewById(R.id.question_title);
        add_answer = (FloatingActionButton) rootView.findViewById(R.id.add_answer);

        sharedPreferences = App.preference().getPreferences();

        // Answering needs a stored user id, so the button is hidden when that preference is
        // missing or empty.
        if (!sharedPreferences.getString("user_id", "").isEmpty()) {
            add_answer.setVisibility(View.VISIBLE);
        } else {
            add_answer.setVisibility(View.GONE);
        }

        add_answer.setOnClickListener(this);
        delete.setOnClickListener(this);
        // The listener uses the answer list's layout manager to judge when the bottom is near. Its
        // page argument is ignored and the field counter is advanced instead, so after the first
        // page 0 the requests go 1, 2, 3.
        root_scroll.setOnScrollChangeListener(new EndlessParentScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                page_number = page_number + 1;
                GettingAnswers(page_number);
            }
        });

        // The button colours follow the theme's accent and dark values.
        add_answer.setColorNormal(Constants.THEME_VALUE_ACCENT);
        add_answer.setColorPressed(Constants.THEME_VALUE_DARK);

        // Both first requests start together and share one spinner and the scroll-enable state, so
        // whichever finishes first re-enables the view while the other may still be loading.
        Getting_DetailsQuestion();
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
     * GETs the question detail with type=1 added. While it waits, the spinner shows and the scroll
     * subtree is disabled, and both are restored on success or error.
     */
    public void Getting_DetailsQuestion() {
        main_loading_progress.setVisibility(View.VISIBLE);
        Util.setViewAndChildrenEnabled(root_scroll, false);
        String Url = Constants.QUESTION_VIEW + "?question_id=" + question_id + "&type=1";
        AppLog.e("ques view ", " " + Url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("q header response ", " " + response);
                        main_loading_progress.setVisibility(View.GONE);
                        Util.setViewAndChildrenEnabled(root_scroll, true);
                        // Parsing happens only after the view is re-enabled, so a JSON error still
                        // leaves the screen usable.
                        ParsingDetailQuestion(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                main_loading_progress.setVisibility(View.GONE);
                Util.setViewAndChildrenEnabled(root_scroll, true);
                Util.showMessage(rootView, App.instance().getResources().getString(R.string.pls_try));
            }
        });
        queue = App.instance().getRequestQueue();
        // The policy is set on the request that add returns, and it gives a 10000 ms timeout.
        // Because retry rethrows the error at once, a timeout or failure goes straight to the
        // error listener without the request being sent again, and the logging thread just records
        // it.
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
                        AppLog.e("VOLLEY", "get_total_users_list TimeOut");
                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * The parameter hides the page_number field, so the URL and the handler use the page passed
     * in. For example, GettingAnswers(2) sends page_no=2 and its results are appended.
     */
    public void GettingAnswers(int page_number) {
        main_loading_progress.setVisibility(View.VISIBLE);
        Util.setViewAndChildrenEnabled(root_scroll, false);
        String Url = Constants.ANSWERLIST + "?question_id=" + question_id + "&page_no=" + page_number;
        AppLog.e("answers ", " " + Url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("ans response ", " " + response);
                        main_loading_progress.setVisibility(View.GONE);
                        Util.setViewAndChildrenEnabled(root_scroll, true);
                        // Passes the page this request was made for, not whatever the field holds
                        // when the response arrives.
                        ParsingAnswerList(response, page_number);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                main_loading_progress.setVisibility(View.GONE);
                Util.setViewAndChildrenEnabled(root_scroll, true);
                Util.showMessage(rootView, App.instance().getResources().getString(R.string.pls_try));
            }
        });
        queue = App.instance().getRequestQueue();
        // Same policy as the detail request: a 10 s timeout and no resend.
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
                        AppLog.e("VOLLEY", "get_total_users_list TimeOut");
                    }
                }).start();
                throw error;
            }
        });
    }

    /**
     * Reads status and result. On page 0 the list is cleared first, so a refresh replaces the old
     * answers, while other pages append. For example, page 0 with 10 results leaves 10 entries,
     * and page 1 with 10 more leaves 20. A false status leaves the list unchanged, and a missing
     * key stops parsing at that entry with the exception only printed.
     */
    public void ParsingAnswerList(String response, int page_number) {
        boolean status;
        int answer_id, user_id;
        String created_date, user_image, user_name, answer_text;
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getBoolean("status");

            if (status) {
                JSONArray result = jsonObject.getJSONArray("result");
                if (page_number == 0) {
                    getAnswerList.clear();
                }
                for (int i = 0; i < result.length(); i++) {
                    answer_id = result.getJSONObject(i).getInt("answer_id");
                    user_id = result.getJSONObject(i).getInt("user_id");
                    user_image = result.getJSONObject(i).getString("user_image");
                    user_name = result.getJSONObject(i).getString("user_name");
                    created_date = result.getJSONObject(i).getString("created_date");
                    answer_text = result.getJSONObject(i).getString("answer_text");

                    // The bean takes the answer text before the date, unlike the order the fields
                    // are read in.
                    GetAnswerBean getAnswerBean = new GetAnswerBean(answer_id, user_id, user_image, user_name, answer_text, created_date);
                    getAnswerList.add(getAnswerBean);
                }
                // One full refresh after the loop, not one per added row.
                recyclerAnswersAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //parsing detail question
    public void ParsingDetailQuestion(String response) {
        // Only the first element of result is used, and an empty array leaves the header
        // untouched. The file list is cleared first so that a reload does not duplicate
        // attachments.
        boolean status;
        int user_id, file_id;
        String user_images, user_names, question_titles, question_description, category,
                created_date, view_count, filename, file_url_to_download;
        uploadArrayList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getBoolean("status");
            if (status) {
                JSONArray result_array = jsonObject.getJSONArray("result");
                if (result_array.length() > 0) {
                    result_array.getJSONObject(0).getInt("question_id");
                    user_id = result_array.getJSONObject(0).getInt("user_id");
                    user_images = result_array.getJSONObject(0).getString("user_image");
                    user_names = result_array.getJSONObject(0).getString("user_name");
                    question_titles = result_array.getJSONObject(0).getString("question_title");
                    question_description = result_array.getJSONObject(0).getString("question_description");
                    category = result_array.getJSONObject(0).getString("category");
                    result_array.getJSONObject(0).getString("sub_category");
                    answer_counst = result_array.getJSONObject(0).getInt("answer_count");
                    created_date = result_array.getJSONObject(0).getString("created_date");
                    view_count = result_array.getJSONObject(0).getString("view_count");
                    // Each file becomes an UploadFileBean in download mode, with its id as a
                    // string. The adapter is built over the same list each time through the loop,
                    // so after the last file it shows all of them.
                    JSONArray files = result_array.getJSONObject(0).getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        file_id = files.getJSONObject(i).getInt("file_id");
                        filename = files.getJSONObject(i).getString("filename");
                        file_url_to_download = files.getJSONObject(i).getString("file_url_to_download");
                        uploadArrayList.add(new UploadFileBean(String.valueOf(file_id), filename, file_url_to_download, false));
                        askQuestionFileUploadAdapter = new AskQuestionFileUpload(getActivity(), uploadArrayList, "download");
                        files_list.setAdapter(askQuestionFileUploadAdapter);
                    }

                    // The edit and delete bar shows only when the question's user id, turned into
                    // a string, equals the stored user id.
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
                    // The labels are the number plus a fixed English suffix, so a count of 3 gives
                    // "3 Answers".
                    answer_count.setText(answer_counst + " Answers");
                    time_update.setText(created_date);
                    views_count.setText(view_count + " Views");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only add_answer, delete and edit register this listener, so no other id reaches the
        // switch.
        switch (v.getId()) {
            case R.id.add_answer:
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.reply_questions);
                // Not cancelable, so the back key and outside taps do nothing, and only the close
                // icon or submitting closes it.
                dialog.setCancelable(false);
                final EditText editText = (EditText) dialog.findViewById(R.id.your_answer);
                RelativeLayout title_rply = (RelativeLayout) dialog.findViewById(R.id.title_rply);
                title_rply.setBackgroundColor(Constants.THEME_VALUE);
                // Assumes the answer box's background is a GradientDrawable, and gives it a 1
                // pixel stroke in the theme colour.
                GradientDrawable myGrad = (GradientDrawable) editText.getBackground();
                myGrad.setStroke(1, Constants.THEME_VALUE);

                TextView reply_ques = (TextView) dialog.findViewById(R.id.reply_ques);
                reply_ques.setBackgroundColor(Constants.THEME_VALUE);
                ImageView close = (ImageView) dialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Submitting hands both the text box and the dialog to CallApi, which dismisses
                // the dialog itself.
                reply_ques.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallApi(editText, dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.delete:
                DeleteQuestion();
                break;

            case R.id.edit:
                EditQuestion();
                break;
        }
    }

    /**
     * Opens Ask_Questions in edit mode on top of this fragment and on the back stack. Commit only
     * schedules the transaction, so the arguments set after it are in place before the fragment is
     * attached. The keys are option, pos and id.
     */
    public void EditQuestion() {
        Fragment fragment = new Ask_Questions();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putString("option", "edit");
        bundle.putInt("pos", position);
        bundle.putString("id", String.valueOf(question_id));
        fragment.setArguments(bundle);
    }

    //Delete Questions
    public void DeleteQuestion() {
        // POSTs user_id and question_id at the tap, with no confirmation step. On a true status it
        // removes the question from both static question lists and refreshes their adapters.
        main_loading_progress.setVisibility(View.VISIBLE);
        Util.setViewAndChildrenEnabled(root_scroll, false);
        final RequestQueue requestQueue = App.instance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.DELETEQUESTION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.e("del question response", "###" + response);
                        try {
                            main_loading_progress.setVisibility(View.GONE);
                            Util.setViewAndChildrenEnabled(root_scroll, true);
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // Walks backwards so that removing an item does not shift the next
                                // one past the index. For example, ids [5, 7, 5] with question_id
                                // "5" become [7]. Ids are compared as strings.
                                for (int i = AllQuestionsFragment.getAllQuestions.size() - 1; i >= 0; i--)
                                    if (String.valueOf(AllQuestionsFragment.getAllQuestions.get(i).getQuestion_id()).equals(question_id)) AllQuestionsFragment.getAllQuestions.remove(i);
                                // Refreshes the static adapters of the other fragments directly,
                                // so those adapters must already be set when this runs.
                                AllQuestionsFragment.recyclerAllQuestionsAdapter.notifyDataSetChanged();
                                for (int i = MyQuestionsFragment.getMyQuestion.size() - 1; i >= 0; i--)
                                    if (String.valueOf(MyQuestionsFragment.getMyQuestion.get(i).getQuestion_id()).equals(question_id)) MyQuestionsFragment.getMyQuestion.remove(i);
                                MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
                                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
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
                Util.showMessage(rootView, App.instance().getResources().getString(R.string.pls_try));
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // Volley reads getParams when it builds the body. An empty user_id is sent if none
                // is stored.
                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("question_id", question_id);
                AppLog.e("Del q ", " " + Constants.DELETEQUESTION + " params " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //call reply questions api
    public void CallApi(final EditText editText, final Dialog dialog) {
        dialog.dismiss();
        final RequestQueue requestQueue = App.instance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.INSERTANSWER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // Any exception from the MyQuestionsFragment update is swallowed,
                                // so the AllQuestionsFragment update and the local count still
                                // run.
                                try {
                                    // Raises the count of every cached entry with this id by one,
                                    // so a count of 4 becomes 5.
                                    for (GetAllQuestionBean q : MyQuestionsFragment.getMyQuestion) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count() + 1);
                                    MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                                for (GetAllQuestionBean q : AllQuestionsFragment.getAllQuestions) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count() + 1);
                                AllQuestionsFragment.recyclerAllQuestionsAdapter.notifyDataSetChanged();
                                // The count is raised here rather than fetched again in a detail
                                // request.
                                answer_counst++;
                                answer_count.setText(answer_counst + " Answers");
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
                Util.showMessage(rootView, App.instance().getResources().getString(R.string.pls_try));
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("question_id", question_id);
                params.put("reply_text", editText.getText().toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Activity act = getActivity();
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No focused view means there is no keyboard to hide
        if (act.getCurrentFocus() != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
