/*
 * Binds a list of question beans to questions_repeat_item rows, filling in title, description,
 * category, answer count, author name, date and author picture, and opens QuestionDetailPage when
 * a row is tapped. The list is held by reference, so changes the caller makes to it show after a
 * notify call on this adapter. Theme colour and typeface are set once in the ViewHolder when a row
 * view is created, while text and image are set on every bind.
 */
package com.lorritra.edu.ques_and_ans.QA_adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.ques_and_ans.QuestionDetailPage;

import java.util.ArrayList;

//RecyclerAllQuestionsAdapter for All question Adapter
public class RecyclerAllQuestionsAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every instance uses the context passed to the most recently constructed adapter
     * of this class; a row tap needs it to be an AppCompatActivity.
     */
    static Context context;
    ArrayList<GetAllQuestionBean> getAllQuestions;

    public RecyclerAllQuestionsAdapter(Context context, ArrayList<GetAllQuestionBean> getAllQuestionBeen) {
        this.context = context;
        this.getAllQuestions = getAllQuestionBeen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View         v      = LayoutInflater.from(context).inflate(R.layout.questions_repeat_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {


        if(mholder instanceof ViewHolder){
            final ViewHolder holder = (ViewHolder) mholder;
            holder.qa_title.setText(getAllQuestions.get(position).getQuestion_title());
            holder.qa_description.setText(getAllQuestions.get(position).getQuestion_description());
            holder.subject_title.setText(getAllQuestions.get(position).getCategory());
            // Count and the localised ans_txt text joined by a space, e.g. a count of 3 gives "3 "
            // followed by that text.
            holder.anser_count.setText(getAllQuestions.get(position).getAnswer_count()+" "+context.getResources().getString(R.string.ans_txt));
            holder.user_name.setText(getAllQuestions.get(position).getUser_name());
            holder.time_update.setText(getAllQuestions.get(position).getCreated_date());

            // Picasso refuses an empty address (a removed user's); null clears the row's image instead.
            App.getPicasso().load(getAllQuestions.get(position).getUser_image().isEmpty() ? null : getAllQuestions.get(position).getUser_image()).into(holder.user_image);

            holder.root_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The extras carry the question id as a string, the row position captured when
                    // this row was bound, and the tag "all" naming the source list; the enter/exit
                    // animation pair is then applied.
                    context.startActivity(new Intent(context, QuestionDetailPage.class)
                            .putExtra("question_id", String.valueOf(getAllQuestions.get(position).getQuestion_id()))
                            .putExtra("position", position)
                            .putExtra("from", "all"));
                    ((AppCompatActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Sized straight from the list given to the constructor, so that list must not be null.
        return getAllQuestions.size();
    }

    /**
     * Looks up each child view once per inflated row; setup that does not depend on the data lives
     * here, so rebinding a recycled row only updates text and image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView user_image;
        TextView qa_title, qa_description, subject_title, anser_count, time_update, user_name;
        RelativeLayout root_lay;
        View divider;

        public ViewHolder(View v) {
            super(v);

            user_image = v.findViewById(R.id.user_image);
            qa_title = v.findViewById(R.id.qa_title);
            qa_description = v.findViewById(R.id.qa_description);
            subject_title = v.findViewById(R.id.subject_title);
            anser_count = v.findViewById(R.id.anser_count);
            time_update = v.findViewById(R.id.time_update);
            user_name = v.findViewById(R.id.user_name);
            root_lay = v.findViewById(R.id.root_lay);
            divider = v.findViewById(R.id.divider);


            subject_title.setTextColor(Constants.THEME_VALUE);
            divider.setBackgroundColor(Constants.THEME_VALUE);
            anser_count.setTextColor(Constants.THEME_VALUE);
            time_update.setTextColor(Constants.THEME_VALUE);

            qa_title.setTypeface(App.getOpenSansRegular());
            qa_description.setTypeface(App.getOpenSansRegular());
            subject_title.setTypeface(App.getOpenSansRegular());
            anser_count.setTypeface(App.getOpenSansRegular());
            time_update.setTypeface(App.getOpenSansRegular());
            user_name.setTypeface(App.getOpenSansRegular());
        }
    }
}
