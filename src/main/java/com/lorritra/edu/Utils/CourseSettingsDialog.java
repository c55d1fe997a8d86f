package com.lorritra.edu.Utils;

import android.content.Context;
import android.view.View;

// SKELETON: to be written by its issue
public class CourseSettingsDialog {
    public View rate, report, share;

    public CourseSettingsDialog(Context context) {
    }

    public void dismissDailog() {
    }
}
