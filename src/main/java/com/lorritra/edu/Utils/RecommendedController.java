package com.lorritra.edu.Utils;

import android.view.View;

import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;

// SKELETON: to be written by its issue
public class RecommendedController {

    public static RecommendedController with(View root) {
        return new RecommendedController();
    }

    public void init(String courseId, ItemClickListener<RecommendedCourse> listener) {
    }

    public void makeListHide() {
    }
}
