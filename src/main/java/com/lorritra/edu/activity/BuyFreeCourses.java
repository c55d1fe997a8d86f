/*
 * A confirmation screen that reads course details from the launching intent and styles its texts,
 * action bar and button with theme colours. Tapping the go-to button forwards the same five course
 * extras to EnrolledCourseDetailActivity and finishes this activity, so going back from the course
 * screen does not return here.
 */
package com.lorritra.edu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;

public class BuyFreeCourses extends Activity {
	
	TextView congo_txt, go_to_course, action_bar_txt, ready_to_go;
	Typeface openSans;
	Intent intent;
	String course_id,share_url,  courseAuthor,courseImage,courseName;
	RelativeLayout action_bar_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_success);

        // The static HomeActivity flag is raised on every creation, before any user action, so it
        // is set whether the user leaves through the button or through back.
        HomeActivity.clearFragments=true;

		intent = getIntent();
		Window window = getWindow();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Only for Android 5.0 and up
			window.setStatusBarColor(Constants.THEME_VALUE_DARK);
		}

		// When no intent is present, all five fields stay null and are later forwarded to the next
		// screen as null extras.
		if (intent != null) {
			course_id = intent.getStringExtra("course_id");
			share_url = intent.getStringExtra("share_url");
			courseAuthor = intent.getStringExtra("course_author");
			courseImage = intent.getStringExtra("course_image");
			courseName = intent.getStringExtra("course_name");
		}


		// The font is loaded from assets on each creation; createFromAsset fails if the file is
		// missing from assets.
		openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		congo_txt = (TextView) findViewById(R.id.congo);
		go_to_course = (TextView) findViewById(R.id.go_to);
		action_bar_txt = (TextView) findViewById(R.id.action_bar_txt);
		ready_to_go = (TextView) findViewById(R.id.ready_to_go);
		action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
		action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
		
		congo_txt.setTypeface(openSans, Typeface.BOLD);
		go_to_course.setTypeface(openSans);
		action_bar_txt.setTypeface(openSans);
		ready_to_go.setTypeface(openSans);

		// The cast only works if the layout gives the go_to view a GradientDrawable background,
		// such as a shape drawable.
		GradientDrawable myGrad = (GradientDrawable) go_to_course.getBackground();
		myGrad.setColor(Constants.ALTERNATE_COLOR);

		go_to_course.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Intent i = new Intent(BuyFreeCourses.this, EnrolledCourseDetailActivity.class);
					i.putExtra("course_id", course_id);
					i.putExtra("share_url", share_url);
					i.putExtra("course_name", courseName);
					i.putExtra("course_author", courseAuthor);
					i.putExtra("course_image", courseImage);
					startActivity(i);
					// finish() comes before the transition override so the enter/exit pair applies
					// to this screen closing and the next opening.
					finish();
					overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		}) ;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored app language is applied only on API 24 and up; older devices attach the base
		// context unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String lang = Preferences.getInstance(newBase).getAppLang().getValue();
			newBase = MyContextWrapper.wrap(newBase, lang);
		}

		super.attachBaseContext(newBase);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back uses the same enter/exit animation pair as the go-to button.
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}

}
