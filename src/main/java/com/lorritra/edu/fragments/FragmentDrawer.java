/*
 * Builds the navigation drawer's content: a header with the user's photo and name, fixed entries
 * for home, courses, questions, membership and business packages, and a category list fetched from
 * the server. onCreate loads the preferences and the regular font. onCreateView binds and styles
 * the views, starts the category request and wires each entry's click handler. setUp must then run
 * with the host's DrawerLayout, because every handler closes the drawer through mDrawerLayout and
 * containerView, which only setUp assigns. Most entries close the drawer and, after a short
 * Handler delay, either add a fragment to R.id.container_body on the back stack or start an
 * activity; the membership and business entries for a stored user first ask the server for plan
 * status in checkPlanStatus.
 */
package com.lorritra.edu.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.NonScrollListView;
import com.lorritra.edu.activity.StartupActivity;
import com.lorritra.edu.activity.ViewProfileActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.business_package.BusinessPackage;
import com.lorritra.edu.business_package.User_List_Activity;
import com.lorritra.edu.membership_package.Membership_Details_Activity;
import com.lorritra.edu.membership_package.Membership_Plan_Activity;
import com.lorritra.edu.model.Category_item;
import com.lorritra.edu.ques_and_ans.QuestinsListFragment;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every view reference and the loaded categories in plain instance fields, so the click
 * handlers and the inner CategoryAdapter all read the same state.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Replaced by a new adapter on each successful categories response; stays null until the first
     * one arrives.
     */
    CategoryAdapter listAdapter;
    Boolean isInternetPresent = false;
    private NonScrollListView category_listview;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    TextView course, membership_plan, question, business_package;

    /**
     * Static, so each creation of the drawer view overwrites them with that view's header label
     * and image.
     */
    public static TextView login_signup;
    public static ImageView profile_img;
    RequestQueue queue;
    /**
     * Starts as the inline bar from the drawer layout, but checkPlanStatus reassigns it to the bar
     * inside its loader dialog, so later loader callbacks from the categories request act on
     * whichever bar was assigned last.
     */
    ProgressBar loading_progress;
    TextView home, home_img, course_img, question_img, membership_plan_img, business_package_img, cat_img;
    RelativeLayout course_layout, business_package_layout, home_layout, question_layout, nav_header_container;
    Dialog dialog;
    RelativeLayout membership_plans_layout;
    ScrollView scrollView;
    SharedPreferences prefs;
    Typeface openSans;
    Typeface font;
    TextView cat;
    /**
     * Reused by every navigation handler; after any tap it holds the fragment most recently
     * created for container_body.
     */
    Fragment fragment = null;
    String show_or_hide_business_package;
    ArrayList<Category_item> category_list_array;
    private static String TAG = FragmentDrawer.class.getSimpleName();
    private View containerView;
    /**
     * Stored here by setDrawerListener; nothing in this class calls it.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public FragmentDrawer() {

    }

    /**
     * Runs before onCreateView, so prefs and openSans are ready when the views and the adapter are
     * styled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isInternetPresent = NetworkReceiver.isOnline();
        prefs = App.preference().getPreferences();
        // Loaded from the asset root, unlike the icon font, which comes from the fonts folder
        // through FontManager.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        category_listview = (NonScrollListView) layout.findViewById(R.id.drawerList);
        scrollView = (ScrollView) layout.findViewById(R.id.scrollView);
        // Starts the drawer content at the top; onDrawerClosed resets it the same way each time
        // the drawer closes.
        scrollView.smoothScrollTo(0, 0);
        loading_progress = (ProgressBar) layout.findViewById(R.id.loading_progress);
        login_signup = (TextView) layout.findViewById(R.id.login_signup);
        home_layout = (RelativeLayout) layout.findViewById(R.id.home_layout);
        course_layout = (RelativeLayout) layout.findViewById(R.id.course_layout);
        business_package_layout = (RelativeLayout) layout.findViewById(R.id.business_package_layout);
        nav_header_container = (RelativeLayout) layout.findViewById(R.id.nav_header_container);
        // The icon TextViews show glyphs from this icon font instead of image drawables, so they
        // can be tinted with setTextColor.
        font = FontManager.getTypeface(getActivity(), "fonts/fontawesome-webfont.ttf");
        membership_plans_layout = (RelativeLayout) layout.findViewById(R.id.membership_plans_layout);
        profile_img = (ImageView) layout.findViewById(R.id.profile_img);
        // Header background and icon colors follow Constants.THEME_VALUE, so one theme value
        // recolors the whole drawer.
        nav_header_container.setBackgroundColor(Constants.THEME_VALUE);
        home_img = (TextView) layout.findViewById(R.id.home_img);
        course_img = (TextView) layout.findViewById(R.id.course_img);
        question_img = (TextView) layout.findViewById(R.id.question_img);
        membership_plan_img = (TextView) layout.findViewById(R.id.membership_plan_img);
        business_package_img = (TextView) layout.findViewById(R.id.business_package_img);
        cat_img = (TextView) layout.findViewById(R.id.cat_img);
        home = (TextView) layout.findViewById(R.id.home);
        cat = (TextView) layout.findViewById(R.id.txt);
        course = (TextView) layout.findViewById(R.id.course);
        membership_plan = (TextView) layout.findViewById(R.id.membership_plan);
        question_layout = (RelativeLayout) layout.findViewById(R.id.question_layout);
        // Forced visible here whatever the layout's default visibility is.
        question_layout.setVisibility(View.VISIBLE);
        question = (TextView) layout.findViewById(R.id.question);
        business_package = (TextView) layout.findViewById(R.id.business_package);

        home_img.setTextColor(Constants.THEME_VALUE);
        home_img.setTypeface(font);
        course_img.setTextColor(Constants.THEME_VALUE);
        course_img.setTypeface(font);
        question_img.setTextColor(Constants.THEME_VALUE);
        question_img.setTypeface(font);
        membership_plan_img.setTextColor(Constants.THEME_VALUE);
        membership_plan_img.setTypeface(font);
        business_package_img.setTextColor(Constants.THEME_VALUE);
        business_package_img.setTypeface(font);
        cat_img.setTextColor(Constants.THEME_VALUE);
        cat_img.setTypeface(font);
        home.setTypeface(openSans);
        course.setTypeface(openSans);
        login_signup.setTypeface(openSans);
        cat.setTypeface(openSans, Typeface.BOLD);
        business_package.setTypeface(openSans);
        membership_plan.setTypeface(openSans);
        question.setTypeface(openSans);
        // Asynchronous: the category list stays empty until the response callback sets an adapter,
        // and the request is sent again each time the view is created.
        APICallCategoriesList();
        // The default avatar is tinted with the light theme color; the tint is removed below only
        // when a stored photo URL is loaded.
        profile_img.setColorFilter(Constants.THEME_VALUE_LIGHT);
        if (prefs.getString("IMAGE_URL", "") != "") {
            // fit() sizes the image to the ImageView, centerCrop fills it, and CircleTransform
            // crops it round; a failed load shows defaul_user_img instead.
            App.getPicasso().load(prefs.getString("IMAGE_URL", ""))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.defaul_user_img)
                    .transform(new CircleTransform())
                    .into(profile_img);
            // Cleared so the loaded photo keeps its real colors rather than the theme tint.
            profile_img.setColorFilter(null);
        }

        // Shows the stored userName when present, else the account-setup string resource.
        if (prefs.getString("userName", "") != "")
            login_signup.setText(prefs.getString("userName", getResources().getString(R.string.side_bar_acc_setup)));
        else {
            login_signup.setText(R.string.side_bar_acc_setup);
        }

        // Decided once, when the view is created: if the label reads either of these two literal
        // texts, both the label and the photo always lead to StartupActivity; otherwise each tap
        // checks user_id at that moment.
        if (login_signup.getText().toString().equalsIgnoreCase("Login/Signup") || login_signup.getText().toString().equalsIgnoreCase("Masuk/Daftar")) {
            login_signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(containerView);
                    // The activity starts 100 ms after the drawer begins closing, while the photo
                    // handler below waits 350 ms.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Intent in = new Intent(getActivity(), StartupActivity.class);
                                    in.putExtra("page", "logout");
                                    // NEW_TASK with CLEAR_TASK ends every activity in the current
                                    // task, so StartupActivity becomes the only screen and Back
                                    // does not return to the drawer.
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(in);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            },
                            100);
                }
            });
            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(containerView);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Intent in = new Intent(getActivity(), StartupActivity.class);
                                    in.putExtra("page", "logout");
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(in);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            },
                            350);
                }
            });
        } else {
            // Logged-in branch: user_id is read inside the delayed Runnable, so a logout between
            // tap and run sends the user to StartupActivity instead of the profile.
            login_signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(containerView);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {

                                    if (prefs.getString("user_id", "") != "") {
                                        startActivity(new Intent(getActivity(), ViewProfileActivity.class));
                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                    } else {
                                        Intent in = new Intent(getActivity(), StartupActivity.class);
                                        in.putExtra("page", "logout");
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(in);
                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }
                                }
                            },
                            350);
                }
            });
            // Same tap-time choice as the label above: the profile for a stored user_id,
            // StartupActivity otherwise.
            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(containerView);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (prefs.getString("user_id", "") != "") {
                                        startActivity(new Intent(getActivity(), ViewProfileActivity.class));
                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                    } else {
                                        Intent in = new Intent(getActivity(), StartupActivity.class);
                                        in.putExtra("page", "logout");
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(in);
                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }
                                }
                            },
                            350);
                }
            });
        }

        // A stored user is routed through the plan-status call; a guest opens the business package
        // screen at once, with no delay.
        business_package_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(containerView);
                if (prefs.getString("user_id", "") != "") {
                    // false selects the business_plan branch of the status reply rather than the
                    // membership one.
                    checkPlanStatus(false);
                } else {
                    startActivity(new Intent(getActivity(), BusinessPackage.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        membership_plans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(containerView);
                // As the business entry: a guest sees the plans directly
                if (prefs.getString("user_id", "") != "") {
                    // true selects the membership branch of the status reply.
                    checkPlanStatus(true);
                } else {
                    startActivity(new Intent(getActivity(), Membership_Plan_Activity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
        question_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(containerView);
                // The 350 ms delay lets the drawer start closing before the fragment transaction
                // begins.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                fragment = new QuestinsListFragment();
                                if (fragment != null) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    // add rather than replace, so the previous fragment stays
                                    // underneath; addToBackStack lets Back remove it again, and
                                    // the tag "Ques" lets the fragment be looked up later.
                                    fragmentTransaction.add(R.id.container_body, fragment, "Ques").addToBackStack(null).commit();
                                }
                            }
                        },
                        350);

            }
        });

        home_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(containerView);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // Added without a tag, so each tap stacks another HomeFragment on
                                // the back stack.
                                fragment = new HomeFragment();
                                if (fragment != null) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                                }
                            }
                        },
                        350);
            }
        });
        course_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(containerView);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                fragment = new TrendingCoursesFragment();
                                if (fragment != null) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    // Tagged "TrendingFrag" so the instance can be found through
                                    // the fragment manager by that tag.
                                    fragmentTransaction.add(R.id.container_body, fragment, "TrendingFrag").addToBackStack(null).commit();
                                }
                            }
                        },
                        350);
            }
        });

        return layout;
    }

    /**
     * Fetches the categories through Common_API under the key CATEGORIES_LIST; the loader listener
     * shows loading_progress while the request runs and hides it afterwards.
     */
    public void APICallCategoriesList() {
        final Common_API api = new Common_API("CATEGORIES_LIST");
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loading_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
            }
        });
        // Uses the app-wide Volley queue from App, the same queue checkPlanStatus uses.
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("Categories list", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status is compared as text, so both a JSON boolean true and the string
                    // "true" in any letter case pass; any other value leaves the current list
                    // untouched.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        // result is read as a string and parsed again, which accepts either a JSON
                        // array or a string holding one.
                        JSONArray list = new JSONArray(result);
                        category_list_array = new ArrayList<>();
                        category_list_array.clear();
                        // Example: result [{"id":"3","name":" Art ","slug":"art"}] gives one
                        // Category_item("Art", "3", "art", false); the name is trimmed but id and
                        // slug are not.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            String cat_id = obj.getString("id");
                            String cat_name = obj.getString("name").trim();
                            String slug = obj.getString("slug");
                            category_list_array.add(new Category_item(cat_name, cat_id, slug, false));
                        }
                        // A fresh adapter over a fresh list, so a second response replaces the
                        // previous categories instead of appending to them.
                        listAdapter = new CategoryAdapter(getActivity(), category_list_array);
                        category_listview.setAdapter(listAdapter);

                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON stops parsing here; no adapter is set, so
                    // any list already shown stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    /**
     * Inner (non-static) adapter, so its views and click handlers use the outer fragment's
     * openSans, home, mDrawerLayout, containerView and fragment fields directly.
     */
    public class CategoryAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<Category_item> category_list_array;

        /**
         * Keeps the list passed in rather than a copy; getCount and getView read it on every call.
         */
        public CategoryAdapter(Context context, ArrayList<Category_item> category_list_array) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.category_list_array = category_list_array;
        }

        @Override
        public int getCount() {
            return category_list_array.size();
        }

        @Override
        public Object getItem(int position) {
            return category_list_array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; category ids are read from the item itself on
            // click.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a row is inflated only when no recycled view is offered,
            // and its ViewHolder travels with it through setTag and getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, parent, false);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                holder.category_name = (TextView) convertView.findViewById(R.id.catgeory_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.category_name.setTypeface(openSans);
            holder.category_name.setText(category_list_array.get(position).getCategory_name());
            // A new listener is set on every bind, so a recycled row always opens the category at
            // its current position.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the Home label to black when a category is chosen.
                    home.setTextColor(Color.parseColor("#000000"));
                    mDrawerLayout.closeDrawer(containerView);
                    // The bundle is filled before the delay, so it holds the tapped item's id and
                    // name even if the list changes during the 350 ms wait.
                    final Bundle bundle = new Bundle();
                    bundle.putString("selected_category_id", category_list_array.get(position).getCategory_id());
                    // which_list "all_courses" and the title travel with the category id to
                    // AllCoursesFragment as its arguments.
                    bundle.putString("which_list", "all_courses");
                    bundle.putString("title", category_list_array.get(position).getCategory_name());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    fragment = new AllCoursesFragment();
                                    fragment.setArguments(bundle);
                                    if (fragment != null) {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        fragmentTransaction.add(R.id.container_body, fragment).addToBackStack(null).commit();
                                    }
                                }
                            },
                            350);
                }
            });
            return convertView;
        }

        /**
         * Shared by the whole adapter and reassigned at the start of every getView call before it
         * is read, so no value carries over from one row to the next.
         */
        ViewHolder holder;

        public class ViewHolder {
            RelativeLayout item;
            public TextView category_name;
        }
    }


    /**
     * Shows a non-cancelable loader dialog, asks the plan-status endpoint about the stored user,
     * then opens the purchase screen or the details screen for either membership (isMembership
     * true) or the business package (false).
     */
    public void checkPlanStatus(final boolean isMembership) {
        // Start Loader
        dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.setContentView(R.layout.loader_layout);
        // Reassigns the shared loading_progress field to the bar inside the dialog, which is then
        // tinted below.
        loading_progress = (MaterialProgressBar) dialog.findViewById(R.id.loading_progress);
        // setIndeterminateTintList exists from API 21; older versions tint the indeterminate
        // drawable with an SRC_IN color filter instead, when one is present.
        if (Build.VERSION.SDK_INT >= 21) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Non-cancelable, so only the response listener, the error listener or the retry policy
        // closes it.
        dialog.setCancelable(false);
        dialog.show();

        // Create url
        final String url = Constants.PLAN_STATUS + "?user_id=" + prefs.getString("user_id", "");
        // A plain GET whose only parameter is user_id from the preferences.
        StringRequest currentleader = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // dismiss the loader
                        dialog.dismiss();

                        AppLog.e("Menu response", "@@@@" + response);
                        try {
                            final JSONObject responseobj = new JSONObject(response);
                            // getBoolean accepts either a JSON boolean or the strings "true" and
                            // "false"; a false status closes the loader and opens nothing.
                            boolean status = responseobj.getBoolean("status");
                            if (status) {

                                String isMemPurchased = responseobj.getString("membership");
                                String isBusiPurchased = responseobj.getString("business_plan");

                                // "0" means not purchased. Example:
                                // {"status":true,"membership":"1","business_plan":"0"} with
                                // isMembership true opens Membership_Details_Activity, while the
                                // same reply with isMembership false opens BusinessPackage.
                                if (isMembership) {
                                    if (isMemPurchased.equalsIgnoreCase("0")) {
                                        mDrawerLayout.closeDrawer(containerView);
                                        // Zero delay still posts the start to the end of the main
                                        // thread's queue, after the current callback returns.
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        Intent intent = new Intent(getActivity(), Membership_Plan_Activity.class);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    }
                                                },
                                                0);
                                    } else {
                                        mDrawerLayout.closeDrawer(containerView);
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        // The mem_details_drawer extra tells the details
                                                        // screen it was opened from the drawer.
                                                        Intent intent = new Intent(getActivity(), Membership_Details_Activity.class)
                                                                .putExtra("mem_details_drawer", true);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    }
                                                },
                                                350);
                                    }
                                } else {
                                    if (isBusiPurchased.equalsIgnoreCase("0")) {
                                        mDrawerLayout.closeDrawer(containerView);
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        Intent intent = new Intent(getActivity(), BusinessPackage.class);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    }
                                                },
                                                350);
                                    } else {
                                        // A business plan already bought leads to
                                        // User_List_Activity instead of the package screen.
                                        mDrawerLayout.closeDrawer(containerView);
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        Intent intent = new Intent(getActivity(), User_List_Activity.class);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    }
                                                },
                                                350);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // The dialog was dismissed before parsing, so a parse failure leaves
                            // no loader on screen, only nothing opened.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure only closes the loader; no screen is opened and no message
                // is shown.
                dialog.dismiss();
            }
        }
        );

        // The App's shared queue, which the categories request uses too.
        queue = App.instance().getRequestQueue();
        // The policy is set before the request is queued, so a network thread never takes it with
        // Volley's default policy, which asks again.
        queue.add(currentleader.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley reads this timeout in milliseconds, so each attempt waits up to 30
                // seconds.
                return 30000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

                // Posted to the main looper because the dialog must be touched on the UI thread,
                // not the network thread this runs on.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        AppLog.e("VOLLEY", "currentleader TimeOut");
                    }
                });
                throw error;
            }
        }));

    }

    /**
     * Must be called after the fragment is attached to its activity; it stores the drawer and the
     * drawer's container view that every click handler in this class needs.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle links the toolbar's navigation button to the drawer, with R.string.open and
        // R.string.close as its accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                try {
                    // If no view has focus, getCurrentFocus returns null and the empty catch
                    // swallows the resulting exception, so opening still succeeds without hiding
                    // the keyboard.
                    getActivity().invalidateOptionsMenu();
                    // Brings the DrawerLayout in front of its sibling views each time the drawer
                    // opens.
                    mDrawerLayout.bringToFront();
                    InputMethodManager inputManager = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                try {
                    // Returns the list to the top each time the drawer closes, so the next opening
                    // starts from the header.
                    scrollView.scrollTo(0, 0);
                    getActivity().invalidateOptionsMenu();
                    InputMethodManager inputManager = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {

                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                try {
                    // Fades the toolbar as the drawer slides: offset 0 keeps alpha 1, half open
                    // gives 0.75, fully open gives 0.5.
                    toolbar.setAlpha(1 - slideOffset / 2);
                } catch (Exception e) {
                }
            }
        };
        // The toggle replaces any earlier listener on the layout, so it alone receives the open,
        // close and slide events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after setUp returns, on a later pass of the main thread's
        // queue, and the toggle icon then matches the drawer's actual open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Covers a drawer that is already open when setUp runs, which fires no onDrawerOpened, by
        // hiding the keyboard here as well.
        try {
            if (mDrawerLayout.isDrawerOpen(containerView)) {
                InputMethodManager inputManager = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback contract taking the tapped view and its position; an implementation is handed in
     * through setDrawerListener.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * Adds nothing beyond the base Fragment lifecycle; the drawer's content refreshes only when
     * the view is created again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
