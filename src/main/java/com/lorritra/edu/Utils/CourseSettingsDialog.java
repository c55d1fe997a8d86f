package com.lorritra.edu.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorritra.edu.R;

/**
 * The enrolled course's options popup: rate, report and share. It opens at the top right, under the
 * action bar's more icon, as soon as it is built. The caller sets the click listeners on the public
 * views and closes the popup with dismissDailog().
 */
public class CourseSettingsDialog {
    public View rate, report, share;
    Dialog dialog;

    public CourseSettingsDialog(Context context) {
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.course_settings_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.END);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        rate = dialog.findViewById(R.id.rate);
        report = dialog.findViewById(R.id.report);
        share = dialog.findViewById(R.id.share);

        Typeface openSans = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        ((TextView) rate).setTypeface(openSans);
        ((TextView) report).setTypeface(openSans);
        ((TextView) share).setTypeface(openSans);

        dialog.show();
    }

    public void dismissDailog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
