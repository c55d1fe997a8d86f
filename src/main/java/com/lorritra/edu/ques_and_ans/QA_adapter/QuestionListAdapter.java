/*
 * Supplies the question screen's tabbed pager: page 0 builds an AllQuestionsFragment and page 1 a
 * MyQuestionsFragment, with titles read from string resources in that order. The page count comes
 * from the stored user_id preference, so the second page and its title are reachable only while
 * that value is non-empty. The constructor also passes the activity's focused view to
 * Util.hideKeyboard.
 */
package com.lorritra.edu.ques_and_ans.QA_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.ques_and_ans.AllQuestionsFragment;
import com.lorritra.edu.ques_and_ans.MyQuestionsFragment;

// QuestionListAdapter for question list
public class QuestionListAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position; both titles are always built, and getCount decides whether index 1
     * is reachable.
     */
    private final String[] TITLES ;
    Context context;
    SharedPreferences sharedPreferences;

    public QuestionListAdapter(FragmentManager fm, Context context) {
        super(fm);

        TITLES = new String[] {context.getResources().getString(R.string.all_quest),
                context.getResources().getString(R.string.my_ques)};
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        Activity activity = (Activity) context;

        Util.hideKeyboard(activity.getCurrentFocus ());
        sharedPreferences = App.preference().getPreferences();

    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AllQuestionsFragment();
            case 1:
                return new MyQuestionsFragment();
        }
        return null;
    }

    @Override
    public int getCount() {

        // "My questions" tab is only shown to a logged-in user
        if (!sharedPreferences.getString("user_id","").isEmpty()) {
            return 2;
        }
        else{
            return 1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
