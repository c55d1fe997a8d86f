/*
 * Shows the answers to one question and lets the signed-in author of an answer edit or delete it
 * in place. Binding shows the edit and delete controls only on rows whose author id matches the
 * stored user_id; edit opens a dialog whose submit posts the new text, and delete posts the answer
 * id. On a true status an edit rewrites the text in the answer list, while a delete removes the
 * row and lowers the answer count held in QuestionDetailPage and in the static question lists of
 * AllQuestionsFragment and MyQuestionsFragment. The no_answer label's visibility follows the list
 * size whenever the item count is read.
 */
package com.lorritra.edu.ques_and_ans.QA_adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.model.GetAnswerBean;
import com.lorritra.edu.ques_and_ans.AllQuestionsFragment;
import com.lorritra.edu.ques_and_ans.MyQuestionsFragment;
import com.lorritra.edu.ques_and_ans.QuestionDetailPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//RecyclerAnswersAdapter for answers of a question
public class RecyclerAnswersAdapter extends RecyclerView.Adapter {
    /**
     * Static and shared by all instances; it serves inflation, dialogs and string lookup, so it
     * holds the context of the latest adapter built.
     */
    static Context context;
    SharedPreferences sharedPreferences;
    ArrayList<GetAnswerBean> getAnswerList;
    /**
     * Kept as text and compared with each question bean's id through String.valueOf when a delete
     * adjusts the question lists' counts.
     */
    String question_id;
    /**
     * Supplied by the caller and toggled by getItemCount, so it must not be null.
     */
    TextView no_answer;

    public RecyclerAnswersAdapter(Context context, ArrayList<GetAnswerBean> getAnswerBeen, String question_id, TextView no_answer) {
        this.context = context;
        this.sharedPreferences = App.preference().getPreferences();
        this.getAnswerList = getAnswerBeen;
        this.question_id = question_id;
        this.no_answer = no_answer;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.answer_repeat_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        if(mholder instanceof ViewHolder) {

            ViewHolder holder = (ViewHolder) mholder;

            // The stored id is compared as text, ignoring case, with the answer's user id: stored
            // "42" and answer user id 42 show the controls, any mismatch removes them from the
            // layout.
            if (sharedPreferences.getString("user_id", "").equalsIgnoreCase(String.valueOf(getAnswerList.get(position).getUser_id()))) {
                holder.update_question_lay.setVisibility(View.VISIBLE);
            } else {
                holder.update_question_lay.setVisibility(View.GONE);
            }

            // Picasso refuses an empty address (a removed user's); null clears the row's image instead.
            App.getPicasso().load(getAnswerList.get(position).getUser_image().isEmpty() ? null : getAnswerList.get(position).getUser_image()).transform(new CircleTransform()).into(holder.user_image);
            holder.user_name.setText(getAnswerList.get(position).getUser_name());
            holder.user_upload_time.setText(getAnswerList.get(position).getCreated_date());
            holder.ans_desc.setText(getAnswerList.get(position).getAnswer_text());

            // Both listeners capture the position from this bind; the delete call removes that
            // index once the server confirms.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteAnswer(getAnswerList.get(position).getAnswer_id(), position);
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Edit_Dialog(question_id, position, getAnswerList.get(position).getAnswer_text(), getAnswerList.get(position).getAnswer_id());
                }
            });
        }
    }

    /**
     * Builds a fresh untitled dialog from reply_questions each time, pre-filled with the current
     * answer text and tinted with the theme colour. It is not cancelable, so back or outside taps
     * leave it open; only the close icon or the submit button dismiss it.
     */
    public void Edit_Dialog(String q_id, int pos, String ans_txt, int ans_id){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_questions);
        dialog.setCancelable(false);

         final EditText editText = dialog.findViewById(R.id.your_answer);
         editText.setText(ans_txt);
        // Assumes the EditText background is a GradientDrawable, else the cast throws; the 1-pixel
        // stroke takes the theme colour.
        GradientDrawable myGrad = (GradientDrawable)editText.getBackground();
        myGrad.setStroke(1, Constants.THEME_VALUE);

        TextView reply_ques = dialog.findViewById(R.id.reply_ques);
        reply_ques.setBackgroundColor(Constants.THEME_VALUE);

        RelativeLayout title_rply = dialog.findViewById(R.id.title_rply);
        title_rply.setBackgroundColor(Constants.THEME_VALUE);

        ImageView close = dialog.findViewById(R.id.close);


        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        reply_ques.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the EditText itself rather than its text, so the request reads whatever
                // it holds when the request is built.
                CallApi(editText, dialog, pos, ans_id, q_id );
            }
        });

        dialog.show();

    }


    /**
     * Closes the dialog first, then queues a POST to Constants.INSERTANSWER with the user, answer
     * and question ids and the edited text. Only a JSON reply whose status is true changes local
     * state: the answer at pos takes the new text and the whole list redraws. A false status,
     * unparsable JSON (stack trace printed) or a network error leaves the list as it was.
     */
    public void CallApi(final EditText editText, final Dialog dialog, final int pos, final int ans_id, final String q_id){
        dialog.dismiss();

        // The app's one request queue.
        RequestQueue requestQueue = App.instance().getRequestQueue();
        StringRequest objectRequest = new StringRequest(Request.Method.POST, Constants.INSERTANSWER,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");

                            if (status)
                            {
                                getAnswerList.get(pos).setAnswer_text(editText.getText().toString());
                                dialog.dismiss();
                                notifyDataSetChanged();
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        }){
            @Override
            public HashMap<String, String> getParams()
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("answer_id", String.valueOf(ans_id));
                params.put("question_id", q_id);
                params.put("reply_text" , editText.getText().toString());

                AppLog.d("user_id", sharedPreferences.getString("user_id", ""));
                AppLog.d("answer_id", String.valueOf(ans_id));
                AppLog.d("question_id", String.valueOf(q_id));
                AppLog.d("reply_text" , editText.getText().toString());



                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the user id and answer id to Constants.DELETEANSWERS; an error response or false
     * status leaves everything unchanged. On success it removes the row at position, lowers
     * QuestionDetailPage's static counter by one and rewrites its label, e.g. 3 answers becomes 2
     * followed by the ans_txt text.
     */
    public void DeleteAnswer(int ans, final int position){
        RequestQueue queue = App.instance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.DELETEANSWERS,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");

                            if (status)
                            {
                                // Removal shifts later rows up by one; notifyDataSetChanged
                                // rebinds every row so their captured positions match the new
                                // indices.
                                getAnswerList.remove(position);
                                notifyDataSetChanged();
                                QuestionDetailPage.answer_counst--;
                                QuestionDetailPage.answer_count.setText(QuestionDetailPage.answer_counst+" "+context.getResources().getString(R.string.ans_txt));

                                // Each question list update sits in its own try block, so if one
                                // fragment's static list or adapter is null the other is still
                                // updated. Matching compares the id as text, e.g. bean id 17 with
                                // question_id "17".
                                try {
                                    for (GetAllQuestionBean q : MyQuestionsFragment.getMyQuestion) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count()-1);
                                    MyQuestionsFragment.recyclerMyQuestionsAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                                // Same one-down adjustment for the all-questions list, so its row
                                // shows the lower count when it is next bound.
                                try {
                                    for (GetAllQuestionBean q : AllQuestionsFragment.getAllQuestions) if (String.valueOf(q.getQuestion_id()).equals(question_id)) q.setAnswer_count(q.getAnswer_count()-1);
                                    AllQuestionsFragment.recyclerAllQuestionsAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        }){
            @Override
            public HashMap<String, String> getParams()
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", sharedPreferences.getString("user_id", ""));
                params.put("answer_id", String.valueOf(ans));

                AppLog.e("params "," "+params);

                return params;
            }
        };

        queue.add(request);
    }

    @Override
    public int getItemCount() {

        if(getAnswerList.size()==0){
            no_answer.setVisibility(View.VISIBLE);
        }
        else {
            no_answer.setVisibility(View.GONE);
        }

        return getAnswerList.size();
    }

    /**
     * Only the time, text, edit and delete labels get the custom typeface; the name keeps the
     * layout's font.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView user_image;
        TextView user_name, user_upload_time, ans_desc, edit,delete;
        LinearLayout update_question_lay;

        public ViewHolder(View v) {
            super(v);

            user_image = v.findViewById(R.id.user_image);
            user_name = v.findViewById(R.id.user_name);
            user_upload_time = v.findViewById(R.id.user_upload_time);
            ans_desc = v.findViewById(R.id.ans_desc);
            edit = v.findViewById(R.id.edit);
            delete = v.findViewById(R.id.delete);
            update_question_lay = v.findViewById(R.id.update_question_lay);

            user_upload_time.setTypeface(App.getOpenSansRegular());
            ans_desc.setTypeface(App.getOpenSansRegular());
            edit.setTypeface(App.getOpenSansRegular());
            delete.setTypeface(App.getOpenSansRegular());
        }
    }
}
