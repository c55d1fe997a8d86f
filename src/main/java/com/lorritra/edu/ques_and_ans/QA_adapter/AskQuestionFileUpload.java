/*
 * Lists the attachments of a question as rows, each with a file name and one action label, reading
 * from the caller's own list. The mode given at construction applies to every row. In "download"
 * mode a tap anywhere on the row hands the file URL to another app. In any other mode, tapping the
 * label removes that entry from the list and redraws every row.
 */
package com.lorritra.edu.ques_and_ans.QA_adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.UploadFileBean;

import java.util.ArrayList;

//AskQuestionFileUpload for the files of a question: "download" lists a question's attachments, any
//other mode lists the files on the ask/edit form, each removable before sending
public class AskQuestionFileUpload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list itself, not a copy: a removal here also changes what the caller later
     * sends, and getItemCount reads its size on every call.
     */
    ArrayList<UploadFileBean> files;
    /**
     * Compared with "download" on every bind, so it must not be null.
     */
    String mode;

    public AskQuestionFileUpload(Context context, ArrayList<UploadFileBean> files, String mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ask_question_file_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        if (mholder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) mholder;
            // Final so the click listeners capture the entry itself rather than its position,
            // which shifts once an earlier entry is removed.
            final UploadFileBean file = files.get(position);
            holder.file_name.setText(file.getFilename());

            if (mode.equals("download")) {
                holder.file_action.setText(context.getResources().getString(R.string.qa_download));
                // The attachment opens in whatever app handles its link, which downloads it.
                holder.file_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // ActivityNotFoundException is thrown when no installed app handles
                            // the URL; the user then gets a toast asking to try again.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getFile_url())));
                        } catch (ActivityNotFoundException e) {
                            Util.showToast(context.getResources().getString(R.string.pls_try));
                        }
                    }
                });
            } else {
                holder.file_action.setText(context.getResources().getString(R.string.qa_remove));
                holder.file_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // List.remove(Object) drops the first entry equal to this one.
                        // notifyDataSetChanged then rebinds every row, so removing the second of
                        // three files leaves two rows whose positions match the list again.
                        files.remove(file);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout file_root;
        TextView file_name, file_action;

        public ViewHolder(View v) {
            super(v);
            file_root = v.findViewById(R.id.file_root);
            file_name = v.findViewById(R.id.file_name);
            file_action = v.findViewById(R.id.file_action);

            file_name.setTypeface(App.getOpenSansRegular());
            file_action.setTypeface(App.getOpenSansRegular());
            // The theme colour is read only when a holder is created, so a colour changed later
            // shows only on holders made after the change.
            file_action.setTextColor(Constants.THEME_VALUE);
        }
    }
}
