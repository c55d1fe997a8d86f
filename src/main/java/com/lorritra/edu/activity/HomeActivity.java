/*
 * Hosts the main navigation: a themed toolbar, a drawer fragment wired to it, and a container
 * where HomeFragment is added on a fresh start and course lists are stacked above it. Keyboard
 * search and the my-courses and wishlist menu entries each build a Bundle with a which_list mode
 * and hand it to openList, which adds an AllCoursesFragment to the back stack. Two static fields
 * are shared with other screens: clearFragments is checked and reset in onResume, and
 * search_txtview exposes the search field. Back closes an open drawer before normal back-stack
 * handling.
 */
package com.lorritra.edu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.fragments.AllCoursesFragment;
import com.lorritra.edu.fragments.FragmentDrawer;
import com.lorritra.edu.fragments.HomeFragment;

/**
 * Main screen: toolbar, navigation drawer and R.id.container_body, into which the drawer and the
 * lists add their fragments. Home is the first fragment.
 */
public class HomeActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Set by the purchase screens, so the next onResume drops the added fragments and reloads Home.
     */
    public static boolean clearFragments;
    /**
     * The search field under the toolbar. The course lists hide it when they open.
     */
    public static View search_txtview;

    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    EditText search_edit;
    /**
     * Shared app preferences. Only user_id is read here, to decide which menu items appear.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        prefs = App.preference().getPreferences();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        search_edit = (EditText) findViewById(R.id.search_edit);
        // Published through the static field so that other screens can hide it. The static holds
        // this activity's view, so it refers to the most recently created instance.
        search_txtview = search_edit;
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it even
                // for blank text, while other actions return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = search_edit.getText().toString().trim();
                    // Blank queries do nothing. For example, " java " is trimmed to "java" and
                    // sent as search_txt with mode "search" and no title.
                    if (!text.isEmpty()) {
                        hideKeyboard();
                        Bundle bundle = new Bundle();
                        bundle.putString("which_list", "search");
                        bundle.putString("search_txt", text);
                        openList(bundle);
                    }
                    return true;
                }
                return false;
            }
        });

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp needs the drawer layout and the toolbar to attach the drawer toggle. The listener
        // is this activity, whose onDrawerItemSelected does nothing.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // Runs only on a fresh start. After recreation the fragment manager restores its own
        // fragments, and adding Home again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_body, new HomeFragment()).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? base : MyContextWrapper.wrap(base, Preferences.getInstance(base).getAppLang().getValue()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // My courses and the wishlist belong to a signed-in user.
        boolean signedIn = !prefs.getString("user_id", "").isEmpty();
        // A missing user_id reads as empty and hides both items. Visibility is fixed when the menu
        // is built, so it reflects the sign-in state at that moment.
        menu.findItem(R.id.action_my_courses).setVisible(signedIn);
        menu.findItem(R.id.action_wishlist).setVisible(signedIn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Toggles the search field under the toolbar.
            if (search_edit.getVisibility() == View.VISIBLE) {
                search_edit.setVisibility(View.GONE);
                hideKeyboard();
            } else {
                search_edit.setVisibility(View.VISIBLE);
                // requestFocus moves the cursor into the field; the keyboard is not opened
                // explicitly here.
                search_edit.requestFocus();
            }
            return true;
        } else if (id == R.id.action_my_courses) {
            Bundle bundle = new Bundle();
            bundle.putString("which_list", "my_courses");
            bundle.putString("title", getResources().getString(R.string.my_courses_menu));
            // My courses and wishlist differ only in their mode and title strings; both go through
            // openList.
            openList(bundle);
            return true;
        } else if (id == R.id.action_wishlist) {
            Bundle bundle = new Bundle();
            bundle.putString("which_list", "wishlist");
            bundle.putString("title", getResources().getString(R.string.wishlist_menu));
            openList(bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds an AllCoursesFragment with the given mode on top of the current fragment, as the
     * drawer does.
     */
    private void openList(Bundle bundle) {
        Fragment fragment = new AllCoursesFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // add, rather than replace, keeps the fragment below alive under the new list.
        // addToBackStack(null) lets back pop the list and show that fragment again.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened. The search field's token identifies
        // this activity's window.
        inputManager.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a purchase every added fragment is dropped and Home is loaded again.
        if (clearFragments) {
            // Reset first so that each raised flag clears the stack only once.
            clearFragments = false;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry immediately.
            // The following replace then swaps whatever is left in the container for a new
            // HomeFragment.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new HomeFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is located by the drawer fragment's view. While it is open, back only closes
        // it and leaves the fragment stack untouched.
        if (drawer.isDrawerOpen(findViewById(R.id.fragment_navigation_drawer))) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
