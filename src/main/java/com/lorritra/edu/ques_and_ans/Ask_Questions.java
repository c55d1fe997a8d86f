/*
 * Runs a form for a new or an edited question. InitUIControlls reads the option and the id from
 * the arguments; for an edit, GettingQuestion fills the fields and the file list from the server,
 * and onActivityResult appends files the user picks to that same list. On submit, onClick checks
 * the title, the description and the connection, then SendQuestion splits the list into ids of
 * files already on the server and streams of new ones and posts everything in one multipart
 * request. Sent turns the reply into a GetAllQuestionBean, updates MyQuestionsFragment's static
 * list, calls the static listeners and leaves the form.
 */
package com.lorritra.edu.ques_and_ans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.model.UploadFileBean;
import com.lorritra.edu.ques_and_ans.QA_adapter.AskQuestionFileUpload;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form to ask a question (option "Add") or to edit one's own (option "edit", with its id): a title, a description and attached files, sent together
 * as one multipart post. On success the lists and the question's page reload through the listeners.
 */
public class Ask_Questions extends Fragment implements View.OnClickListener {

    /**
     * Whoever registers through setUpdateListener is called by Sent after every successful post,
     * whether the question is new or edited.
     */
    public interface updateAllQ {
        void callAPIsToUpdate();
    }

    /**
     * Registered through setListener; Sent calls it only after an edit, never after a new
     * question.
     */
    public interface updateDetail {
        void callAPIsToUpdate();
    }

    /**
     * Static, so the most recent AllQuestionsFragment and QuestionDetailPage to register are the ones
     * called back.
     */
    static updateAllQ updateAllQListener;
    static updateDetail updateDetailListener;
    /**
     * The request code that onActivityResult matches to tell the file picker's result from any
     * other.
     */
    static final int PICK_FILE = 1001;

    View rootView;
    LinearLayout ask_root;
    RelativeLayout ask_header;
    ImageView back_btn;
    TextView ask_header_title, attach_file, submit_question;
    EditText ask_title, ask_description;
    RecyclerView upload_files_list;
    MaterialProgressBar ask_progress;
    ArrayList<UploadFileBean> uploadArrayList;
    AskQuestionFileUpload askQuestionFileUpload;
    SharedPreferences sharedPreferences;
    /**
     * The form starts as a new question. InitUIControlls overrides both values from the arguments,
     * and every later check uses equalsIgnoreCase, so "Edit" and "edit" behave the same.
     */
    String option = "Add", question_id = "";

    /**
     * Replaces any earlier listener, since the static field holds one at a time; passing null
     * turns the callback off, because Sent checks for null first.
     */
    public static void setUpdateListener(updateAllQ listener) {
        updateAllQListener = listener;
    }

    public static void setListener(updateDetail listener) {
        updateDetailListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view has to exist before InitUIControlls runs, because every child view is
        // looked up through it.
        rootView = inflater.inflate(R.layout.ask_questions, container, false);
        InitUIControlls();
        return rootView;
    }

    /**
     * Reads the arguments before wiring the views, so option is already known at the end when it
     * decides whether to load a question for editing.
     */
    public void InitUIControlls() {
        sharedPreferences = App.preference().getPreferences();
        Bundle args = getArguments();
        if (args != null) {
            // getString with a default covers a missing key as well as missing arguments: the
            // option stays "Add" and the id stays empty.
            option = args.getString("option", "Add");
            question_id = args.getString("id", "");
        }
        ask_root = (LinearLayout) rootView.findViewById(R.id.ask_root);
        ask_header = (RelativeLayout) rootView.findViewById(R.id.ask_header);
        back_btn = (ImageView) rootView.findViewById(R.id.back_btn);
        ask_header_title = (TextView) rootView.findViewById(R.id.ask_header_title);
        attach_file = (TextView) rootView.findViewById(R.id.attach_file);
        submit_question = (TextView) rootView.findViewById(R.id.submit_question);
        ask_title = (EditText) rootView.findViewById(R.id.ask_title);
        ask_description = (EditText) rootView.findViewById(R.id.ask_description);
        ask_progress = (MaterialProgressBar) rootView.findViewById(R.id.ask_progress);
        upload_files_list = (RecyclerView) rootView.findViewById(R.id.upload_files_list);
        upload_files_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        uploadArrayList = new ArrayList<>();
        // The adapter gets this same list object, so additions made here and in onActivityResult
        // appear after notifyDataSetChanged without handing it a new list.
        askQuestionFileUpload = new AskQuestionFileUpload(getActivity(), uploadArrayList, "upload");
        upload_files_list.setAdapter(askQuestionFileUpload);

        ask_header.setBackgroundColor(Constants.THEME_VALUE);
        submit_question.setBackgroundColor(Constants.ALTERNATE_COLOR);
        attach_file.setTextColor(Constants.THEME_VALUE);
        ask_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        ask_header_title.setTypeface(App.getOpenSansRegular());
        ask_title.setTypeface(App.getOpenSansRegular());
        ask_description.setTypeface(App.getOpenSansRegular());
        attach_file.setTypeface(App.getOpenSansRegular());
        submit_question.setTypeface(App.getOpenSansRegular());

        back_btn.setOnClickListener(this);
        attach_file.setOnClickListener(this);
        submit_question.setOnClickListener(this);

        // Editing starts from the question as the server has it, its files included.
        if (option.equalsIgnoreCase("edit")) {
            ask_header_title.setText(getResources().getString(R.string.qa_edit_question));
            GettingQuestion();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                Util.hideKeyboard(rootView);
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.attach_file:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.qa_attach_file)), PICK_FILE);
                break;

            case R.id.submit_question:
                // The checks run in order and stop at the first failure: an empty or all-space
                // title first, then the description, then the connection. The question is sent
                // only when all three pass.
                if (ask_title.getText().toString().trim().isEmpty()) {
                    ask_title.setError(getResources().getString(R.string.qa_err_title));
                    ask_title.requestFocus();
                } else if (ask_description.getText().toString().trim().isEmpty()) {
                    ask_description.setError(getResources().getString(R.string.qa_err_description));
                    ask_description.requestFocus();
                } else if (!NetworkReceiver.isOnline()) {
                    Util.showMessage(ask_root, getResources().getString(R.string.err_no_internet));
                } else {
                    Util.hideKeyboard(rootView);
                    SendQuestion();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a uri is ignored. Picking the same file twice adds
        // two entries, because nothing here checks for duplicates.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Not on the server yet: it goes up with the question.
            uploadArrayList.add(new UploadFileBean("", FileName(uri), uri.toString(), false));
            askQuestionFileUpload.notifyDataSetChanged();
        }
    }

    /** The picked file's name as its provider gives it, else the last part of its address. */
    public String FileName(Uri uri) {
        String name = uri.getLastPathSegment();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // index is -1 when the provider lacks the column, and moveToFirst is false on an
                // empty cursor; in either case the fallback name stays.
                if (cursor.moveToFirst() && index >= 0) {
                    name = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return name;
    }

    /** Fills the form with the question being edited. */
    public void GettingQuestion() {
        ask_progress.setVisibility(View.VISIBLE);
        // question_id is appended as it came from the arguments, with no encoding.
        String Url = Constants.QUESTION_VIEW + "?question_id=" + question_id + "&type=1";
        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley can deliver after the fragment is detached, and getResources and the
                // views must not be used then, so both callbacks return early.
                if (!isAdded()) return;
                ask_progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        // Only the first result entry is used. A missing field throws
                        // JSONException, which is logged and leaves the fields after it unfilled.
                        JSONObject question = jsonObject.getJSONArray("result").getJSONObject(0);
                        ask_title.setText(question.getString("question_title"));
                        ask_description.setText(question.getString("question_description"));
                        JSONArray files = question.getJSONArray("files");
                        // Cleared before refilling, so a repeated load does not duplicate entries,
                        // though files picked before the load finished are dropped too. Server
                        // files are marked uploaded with their id, so SendQuestion keeps them
                        // through file_ids instead of sending them again.
                        uploadArrayList.clear();
                        for (int i = 0; i < files.length(); i++) {
                            // file_id arrives as an int and is stored as a string so SendQuestion
                            // can join it into file_ids.
                            uploadArrayList.add(new UploadFileBean(String.valueOf(files.getJSONObject(i).getInt("file_id")),
                                    files.getJSONObject(i).getString("filename"),
                                    files.getJSONObject(i).getString("file_url_to_download"), true));
                        }
                        askQuestionFileUpload.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                ask_progress.setVisibility(View.GONE);
                Util.showMessage(ask_root, getResources().getString(R.string.pls_try));
            }
        });
        // The request goes on the app's shared Volley queue; both callbacks hide the progress bar
        // shown above.
        App.instance().addToRequestQueue(request);
    }

    /**
     * Posts the title, the description and each new file (fields files[0], files[1], …); an edit also
     * names the question and the attached files it keeps (file_ids).
     */
    public void SendQuestion() {
        RequestParams params = new RequestParams();
        // An empty user_id is sent when none is stored.
        params.put("user_id", sharedPreferences.getString("user_id", ""));
        params.put("question_title", ask_title.getText().toString().trim());
        params.put("question_description", ask_description.getText().toString().trim());
        // kept gathers the ids of files already on the server, and n numbers the new files from 0
        // in list order. For the list [server 7, new a, server 9, new b], the post carries
        // files[0]=a, files[1]=b and, for an edit, file_ids=7,9.
        ArrayList<String> kept = new ArrayList<>();
        int n = 0;
        try {
            for (UploadFileBean file : uploadArrayList) {
                if (file.isUploaded()) {
                    kept.add(file.getFile_id());
                } else {
                    // Each stream is opened now, so a file that can no longer be read fails here,
                    // before anything is posted.
                    params.put("files[" + n++ + "]", getActivity().getContentResolver().openInputStream(Uri.parse(file.getFile_url())), file.getFilename());
                }
            }
        } catch (FileNotFoundException e) {
            // One unreadable file stops the whole send with a message. Nothing has been posted
            // yet, and the progress bar and the button are untouched, since they change only after
            // this point.
            Util.showMessage(ask_root, getResources().getString(R.string.pls_try));
            return;
        }
        String url = Constants.INSERTQUESTION;
        // A new question posts to INSERTQUESTION without file_ids. An edit posts to EDITQUESTION
        // with the question id and the kept ids joined by commas, which is an empty string when no
        // server files remain.
        if (option.equalsIgnoreCase("edit")) {
            url = Constants.EDITQUESTION;
            params.put("question_id", question_id);
            params.put("file_ids", TextUtils.join(",", kept));
        }

        ask_progress.setVisibility(View.VISIBLE);
        // Disabling submit blocks a second post while this one is in flight; both success and
        // failure enable it again.
        submit_question.setEnabled(false);
        AsyncHttpClient client = new AsyncHttpClient();
        // 300000 ms is five minutes, the time allowed for the whole multipart upload.
        client.setTimeout(300000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The form may have been closed while the files went up.
                if (!isAdded()) return;
                // The body is decoded with the platform's default charset.
                String response = new String(responseBody);
                AppLog.d("ask question response", response);
                ask_progress.setVisibility(View.GONE);
                submit_question.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        Sent(jsonObject.getJSONObject("result"));
                    } else {
                        // A false status shows the server's first error. If there is no errors
                        // array, the JSONException is only logged and the user sees nothing.
                        Util.showMessage(ask_root, jsonObject.getJSONArray("errors").getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                ask_progress.setVisibility(View.GONE);
                submit_question.setEnabled(true);
                // The generic message is the fallback: when the body is null, or is not JSON with
                // an errors array, the exception is caught and the generic message stays.
                String message = getResources().getString(R.string.pls_try);
                try {
                    message = new JSONObject(new String(responseBody)).getJSONArray("errors").getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.showMessage(ask_root, message);
            }
        });
    }

    /**
     * The question as the server now has it: it goes into my questions (first when new, in place when
     * edited), all questions reload from page 0, an edited question's page reloads, and the form
     * closes.
     */
    public void Sent(JSONObject q) throws JSONException {
        // A missing field throws JSONException back to onSuccess, which logs it; then no list is
        // updated and the form stays open.
        GetAllQuestionBean bean = new GetAllQuestionBean(q.getInt("question_id"), q.getInt("user_id"),
                q.getString("user_image"), q.getString("user_name"), q.getString("question_title"),
                q.getString("question_description"), q.getString("category"), q.getString("sub_category"),
                q.getInt("answer_count"), q.getString("created_date"));
        // MyQuestionsFragment's static list is null until that screen has loaded, and then this
        // step is skipped. Whenever the list is set, this code expects empty_text and
        // recyclerMyQuestionsAdapter to be set as well.
        if (MyQuestionsFragment.getMyQuestion != null) {
            if (option.equalsIgnoreCase("edit")) {
                // Every entry with a matching question_id is replaced; when none matches, the edit
                // leaves the list unchanged.
                for (int i = 0; i < MyQuestionsFragment.getMyQuestion.size(); i++) {
                    if (MyQuestionsFragment.getMyQuestion.get(i).getQuestion_id() == bean.getQuestion_id()) {
                        MyQuestionsFragment.getMyQuestion.set(i, bean);
                    }
                }
            } else {
                // A new question goes to index 0, and the empty-list text is hidden because the
                // list now holds at least one entry.
                MyQuestionsFragment.getMyQuestion.add(0, bean);
                MyQuestionsFragment.empty_text.setVisibility(View.GONE);
            }
            MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
        }
        if (updateAllQListener != null) {
            updateAllQListener.callAPIsToUpdate();
        }
        if (option.equalsIgnoreCase("edit") && updateDetailListener != null) {
            updateDetailListener.callAPIsToUpdate();
        }
        // The toast and popBackStack come last, after every list has been updated. getActivity
        // needs no check here because onSuccess already returned if the fragment was not added.
        Util.showToast(getResources().getString(option.equalsIgnoreCase("edit") ? R.string.qa_question_updated : R.string.qa_question_added));
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
