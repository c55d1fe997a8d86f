package com.lorritra.edu.ques_and_ans.QA_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.model.UploadFileBean;

import java.util.ArrayList;

// SKELETON: to be written by its issue
public class AskQuestionFileUpload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public AskQuestionFileUpload(Context context, ArrayList<UploadFileBean> files, String mode) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
