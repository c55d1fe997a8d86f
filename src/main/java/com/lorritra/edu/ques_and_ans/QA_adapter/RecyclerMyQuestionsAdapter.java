/*
 * Binds the signed-in user's question beans to questions_repeat_item rows, showing title,
 * description, category, answer count, author, date and author picture, and opens
 * QuestionDetailPage on a tap with "my" as the source tag. Row views get the theme colour and
 * typeface once when created; data is set on each bind, and the whole bind runs inside a try
 * block.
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

//RecyclerMyQuestionsAdapter for My question Adapter
public class RecyclerMyQuestionsAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every instance uses the context of the last adapter built; a row tap casts it to
     * AppCompatActivity.
     */
    static Context context;
    /**
     * Held by reference, not copied, so edits to these beans appear on the next bind.
     */
    ArrayList<GetAllQuestionBean> getMyQuestions;

    public RecyclerMyQuestionsAdapter(Context context, ArrayList<GetAllQuestionBean> mybean) {
        this.context = context;
        this.getMyQuestions = mybean;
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

            // An exception from any getter, such as a null user image string, is printed and stops
            // the bind there, leaving the remaining views of a recycled row with their previous
            // values and no new click listener set.
            try {

                holder.qa_title.setText(getMyQuestions.get(position).getQuestion_title());
                holder.qa_description.setText(getMyQuestions.get(position).getQuestion_description());
                holder.subject_title.setText(getMyQuestions.get(position).getCategory());
                // Count and the ans_txt text joined by a space, e.g. 5 gives "5 " followed by that
                // text.
                holder.anser_count.setText(getMyQuestions.get(position).getAnswer_count()+" "+context.getResources().getString(R.string.ans_txt));
                holder.user_name.setText(getMyQuestions.get(position).getUser_name());
                holder.time_update.setText(getMyQuestions.get(position).getCreated_date());

                // Picasso refuses an empty address (a removed user's); null clears the row's image instead.
                App.getPicasso().load(getMyQuestions.get(position).getUser_image().isEmpty() ? null : getMyQuestions.get(position).getUser_image()).into(holder.user_image);

                holder.root_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Sends the question id as a string, the position captured at bind time
                        // and "my" as the source tag, then applies the enter/exit animations.
                        context.startActivity(new Intent(context, QuestionDetailPage.class)
                                .putExtra("question_id", String.valueOf(getMyQuestions.get(position).getQuestion_id()))
                                .putExtra("position", position)
                                .putExtra("from", "my"));
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return getMyQuestions.size();
    }

    /**
     * Child views are found once per inflated row; colour and typeface set here persist across
     * recycling, so binds only touch data.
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
