package com.lorritra.edu.ques_and_ans;

import androidx.fragment.app.Fragment;

// SKELETON: to be written by its issue
public class Ask_Questions extends Fragment {

    public interface updateAllQ {
        void callAPIsToUpdate();
    }

    public interface updateDetail {
        void callAPIsToUpdate();
    }

    public static void setUpdateListener(updateAllQ listener) {
    }

    public static void setListener(updateDetail listener) {
    }
}
