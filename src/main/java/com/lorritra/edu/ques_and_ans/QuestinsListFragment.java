/*
 * Shows the questions screen as tabs in a ViewPager: an all-questions tab and, only when a user_id
 * is stored, a my-questions tab. onCreate builds the tab titles from the stored user_id, and the
 * pager adapter takes its page count from that title array, so the number of titles decides
 * whether MyQuestionsFragment is ever created. onCreateView styles the tab strip, attaches the
 * pager through the child fragment manager and hides the keyboard when a tab is selected.
 */
package com.lorritra.edu.ques_and_ans;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;

/**
 * This Fragment is to load tabs viewpager setting for all questions and my questions
 */

public class QuestinsListFragment extends Fragment {

  private PagerSlidingTabStrip tabs;
  /**
   * Static, so every instance shares the pager and adapter; each onCreateView replaces them.
   */
  public static ViewPager pager;
  public static MyPagerAdapter adapter;
  private Typeface openSans;
  View rootView;
  SharedPreferences prefs;
  LinearLayout root_view;
  SharedPreferences sharedPreferences;

  /**
   * Empty until onCreate fills it; getCount and getPageTitle both read it, so it must be set
   * before the adapter is used.
   */
  private String[] TITLES = {};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
    prefs = App.preference().getPreferences();
    // A non-empty stored user_id gives two titles and so two pages; without one only the
    // all-questions page exists.
    if (!prefs.getString("user_id", "").isEmpty()) {
      TITLES = new String[]{getResources().getString(R.string.all_quest), getResources().getString(R.string.my_ques)};
    } else {
      TITLES = new String[]{getResources().getString(R.string.all_quest)};
    }

  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    rootView = inflater.inflate(R.layout.questions_list_all, container, false);
    root_view = (LinearLayout) rootView.findViewById(R.id.root_view);
    root_view.setFocusable(false);
    tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.slidingTabs);
    tabs.setIndicatorColor(Constants.THEME_VALUE);
    tabs.setTextColor(Constants.THEME_VALUE);
    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Switching tabs hides the keyboard, so it does not stay open from the other tab's search
        // field.
        InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(App.instance().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tabs.getWindowToken(), 0);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    pager = (ViewPager) rootView.findViewById(R.id.pager);
    // The tab font is loaded from the app's assets by file name each time the view is built.
    openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    tabs.setTypeface(openSans, Typeface.NORMAL);
    // The child fragment manager makes the page fragments belong to this fragment rather than to
    // the activity.
    adapter = new MyPagerAdapter(getChildFragmentManager());
    pager.setAdapter(adapter);


    // 4 dp converted to pixels for the current screen, e.g. 8 px at a density of 2.0.
    int pageMargin = (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);

    // Linked after setAdapter, so the strip builds its tabs from the adapter's count and titles.
    tabs.setViewPager(pager);

    sharedPreferences = App.preference().getPreferences();


    return rootView;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Hides the activity's search action on this screen; findItem returns null if the menu has no
    // action_search item.
    menu.findItem(R.id.action_search).setVisible(false);
  }

  public class MyPagerAdapter extends FragmentPagerAdapter {


    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return TITLES[position];
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and
      // build it again.
      return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

      // Position 0 is always all questions; any other position gives MyQuestionsFragment, which is
      // reached only when TITLES has two entries.
      if (position == 0) {
        return new AllQuestionsFragment();
      } else {
        return new MyQuestionsFragment();
      }
    }

    @Override
    public int getCount() {
      return TITLES.length;
    }

  }


}
