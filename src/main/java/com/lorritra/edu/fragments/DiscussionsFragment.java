/*
 * Shows one course's discussion threads and lets the user add, search, edit and delete threads,
 * and view, add, edit and delete replies; each action goes to the server through Common_API as a
 * named POST request. Loading starts in setUserVisibleHint and runs again on swipe-to-refresh, on
 * closing the search dialog and after a post; APICallviewDiscussions refills the static
 * discussion_list and lecture_list and builds the main and view-all adapters over that one list.
 * Edits and deletes change local entries and notify the adapters without waiting for the server.
 * Dialogs store their views in fragment fields, so reply calls act on the detail dialog opened
 * last.
 */
package com.lorritra.edu.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.model.Discussion_list;
import com.lorritra.edu.model.Replies_list;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class fields discussion_list, discussionAdapter, viewall_discussionAdapter,
 * search_discussionAdapter and search_discussion_list are static, so every instance of this
 * fragment shares them. A load in one instance replaces the adapters that the others notify. The
 * inner adapters are non-static inner classes, so they read the outer fragment's prefs, openSans,
 * course_id and dialog fields directly.
 */
public class DiscussionsFragment extends ListFragment
{
    /**
     * The fragment argument key for the page position.
     */
    private static final String ARG_POSITION = "position";
    /**
     * List view inside the search dialog. It is looked up again each time that dialog opens, and
     * search results and a cleared query both rebind it.
     */
    ListView dis_listview;
    /**
     * Wraps the same list object as discussionAdapter once a load has finished. It is notified
     * next to discussionAdapter after every local change, so both the main list and the search
     * dialog show the change.
     */
    public static ViewallDiscussionAdapter viewall_discussionAdapter;
    /**
     * Rebuilt on every search over a freshly parsed search_discussion_list, so its entries are
     * separate objects from those in discussion_list.
     */
    public static SearchDiscussionAdapter search_discussionAdapter;
    /**
     * Cleared and refilled by each successful view load. The main and view-all adapters hold this
     * object itself, so removing or editing an entry through either adapter shows in both after a
     * notify.
     */
    public static ArrayList<Discussion_list> discussion_list = new ArrayList<>();
    /**
     * Null until the first search runs. After that, each search replaces it with a new list.
     */
    public static ArrayList<Discussion_list> search_discussion_list  ;
    /**
     * Set as this ListFragment's adapter by each view load, and notified from all the add, edit
     * and delete paths. The delete and add-reply responses dereference it, so they need a finished
     * load first.
     */
    public static DiscussionAdapter discussionAdapter;
    /**
     * Regular OpenSans face, loaded once in onCreate and applied to the text in every row and
     * dialog.
     */
    Typeface openSans;
    /**
     * App-wide preferences. The current user's id, name and image URL are read from them for
     * requests, ownership checks and locally added entries.
     */
    SharedPreferences prefs;
    /**
     * root anchors the fragment's snackbar messages. dialog_root anchors the add dialog's
     * validation message.
     */
    RelativeLayout root, dialog_root;
    /**
     * The selected_lecture_* values are written by the spinner listener that LectureAdapter
     * installs and read when a new thread is posted.
     */
    String course_id, selected_lecture_id, selected_lecture_name, selected_lecture_order;
    /**
     * Page position taken from the fragment arguments in onCreate.
     */
    private int position;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton add_discussion;

    /**
     * Each dialog is created again on every tap. These fields only keep the latest one, so the
     * back and cancel listeners can dismiss it.
     */
    Dialog add_discussion_dialog, discussion_detail_dialog, view_all_dis_dialog;
    /**
     * Set only by newInstance, so it is null when the fragment is created any other way. The
     * menu-expanded listener checks for that before use.
     */
    EnrolledCourseDetailActivity activity;
    TextView actionbar_text, no_results_text;
    RelativeLayout action_bar_layout;
    EditText disc_title, dis_content;
    Button post_btn, edit_reply_btn;
    TextView reply_btn;
    /**
     * Lecture choices for the add dialog's spinner. After a load, index 0 is a placeholder with an
     * empty id, and the real lectures follow in server order.
     */
    ArrayList<Discussion_list> lecture_list = new ArrayList<>();
    Spinner lectures;
    EditText reply_edit_txt;
    ListView replies_listview;
    TextView empty_text;
    /**
     * Replies of the discussion open in the detail dialog. Each APICallViewReplies replaces it,
     * and APICallAddReply appends to it.
     */
    ArrayList<Replies_list> replies_list;
    /**
     * loader belongs to the main view, reply_loader to the latest detail dialog, and
     * view_all_loader to the latest search dialog. Each request's loader listener shows and hides
     * one of them.
     */
    MaterialProgressBar loader, reply_loader, view_all_loader;
    FloatingActionButton addDiscussion, searchDiscussion;
    /**
     * Floating menu that holds the add and search buttons. Both click handlers collapse it before
     * opening their dialog.
     */
    FloatingActionsMenu rightLabels;


    /**
     * Root of the latest detail dialog. Reply validation messages are shown there, so they appear
     * above the dialog and not behind it.
     */
    RelativeLayout root_reply;

    TextView view_all_discussions;
    /**
     * Rebuilt by each APICallViewReplies response. The edit and delete handlers in
     * RepliesListAdapter notify this field, so they refresh the list of the latest detail dialog.
     */
    RepliesListAdapter repliesListAdapter;
    /**
     * Keeps position and course_id in the argument bundle, so onCreate can read them back, and
     * keeps the activity reference in a plain field.
     */
    public static DiscussionsFragment newInstance(int position, String course_id, EnrolledCourseDetailActivity activity) {
        DiscussionsFragment f = new DiscussionsFragment();
        f.activity = activity;
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("course_id", course_id);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance or was
        // given arguments some other way.
        position = getArguments().getInt(ARG_POSITION);
        course_id = getArguments().getString("course_id");

        // Loaded from the app's assets folder. createFromAsset throws if the file is missing, so
        // this step must succeed before any view uses openSans.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        prefs = App.preference().getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the main layout and wires the floating buttons, the swipe refresh and the
        // search and add dialogs. No request starts here; the first load waits for
        // setUserVisibleHint.
        View rootView = inflater.inflate(R.layout.enrolled_course_discussion, container, false);
        add_discussion = rootView.findViewById(R.id.add_discussion);
        // Colours come from the app's runtime theme constants, not from XML, so the buttons follow
        // the theme chosen at run time.
        add_discussion.setColorNormal(Constants.THEME_VALUE_ACCENT);
        add_discussion.setColorPressed(Constants.THEME_VALUE_DARK);
        view_all_discussions = rootView.findViewById(R.id.view_all);
        loader = rootView.findViewById(R.id.loading_progress);



        // Tint lists on the progress bar exist from Lollipop on. Older versions tint the
        // indeterminate drawable with a colour filter instead, and only when that drawable exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loader.getIndeterminateDrawable() != null)
                loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        addDiscussion = rootView.findViewById(R.id.addDiscussion);
        searchDiscussion = rootView.findViewById(R.id.searchDiscussion);
        rightLabels = rootView.findViewById(R.id.right_labels);
        // When the menu expands, makeListHide is called on the activity's controller, guarded
        // against a null activity or a null controller. Nothing happens on collapse.
        rightLabels.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (activity != null) {
                    if (activity.controller != null) {
                        activity.controller.makeListHide();
                    }
                }
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        addDiscussion.setColorNormal(Constants.ALTERNATE_COLOR);
        addDiscussion.setColorPressed(Constants.ALTERNATE_COLOR);
        searchDiscussion.setColorNormal(Constants.ALTERNATE_COLOR);
        searchDiscussion.setColorPressed(Constants.ALTERNATE_COLOR);

        empty_text = rootView.findViewById(R.id.empty_text);
        root = rootView.findViewById(R.id.root_layout);
        empty_text.setTypeface(openSans);

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // The same colour is passed three times, so the refresh spinner does not cycle through
        // colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        // Builds a full-screen dialog listing every loaded discussion, with a search field whose
        // submit runs a server search.
        searchDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collapses without animation, so the menu is already closed when the dialog
                // covers the screen.
                rightLabels.collapseImmediately();
                view_all_dis_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                view_all_dis_dialog.setContentView(R.layout.view_all_discussion_dialog);
                final Window window = view_all_dis_dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Changes the window's attributes object in place and does not pass it back
                // through setAttributes.
                wlp.windowAnimations = R.style.PauseDialogAnimation;
                // Keeps the keyboard hidden when the dialog opens, even though
                // onActionViewExpanded below focuses the search field.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Must run after setContentView so the dialog fills the screen and not the default
                // dialog width.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                dis_listview = view_all_dis_dialog.findViewById(R.id.dis_listview);
                action_bar_layout = view_all_dis_dialog.findViewById(R.id.action_bar_layout);
                no_results_text = view_all_dis_dialog.findViewById(R.id.no_results_text);
                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                ImageButton back_btn = view_all_dis_dialog.findViewById(R.id.back_btn);
                final SearchView search_txt = view_all_dis_dialog.findViewById(R.id.search_txt);
                view_all_loader = view_all_dis_dialog.findViewById(R.id.loading_progress);
                // Same version split as the main loader, applied to this dialog's own progress
                // bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view_all_loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                } else {
                    if (view_all_loader.getIndeterminateDrawable() != null)
                        view_all_loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                }

                search_txt.setSubmitButtonEnabled(true);
                // Expands the SearchView at once, so the query field shows without tapping the
                // search icon.
                search_txt.onActionViewExpanded();

                // Looks up the framework's internal search plate view by its resource name.
                // getIdentifier gives no match if the name is unknown on a device, and the null
                // check then skips the recolouring.
                int searchPlateId = search_txt.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View searchPlateView = search_txt.findViewById(searchPlateId);
                if (searchPlateView != null) {
                    searchPlateView.setBackgroundColor(Color.parseColor("#c8c8c8"));
                }

                // Same lookup for the submit button area, giving it the same grey as the plate.
                int submit_areaId = search_txt.getContext().getResources().getIdentifier("android:id/submit_area", null, null);
                View SubmitIconView = search_txt.findViewById(submit_areaId);
                if (SubmitIconView != null) {
                    SubmitIconView.setBackgroundColor(Color.parseColor("#c8c8c8"));
                }

                search_txt.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Hides the keyboard only while the fragment is attached. The search still
                        // runs when it is not.
                        if(getActivity()!=null) {
                            InputMethodManager inputManager = (InputMethodManager) App.instance().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(search_txt.getApplicationWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Sends the query to the server. Returning false lets SearchView also do
                        // its default submit handling.
                        APICallsearchDiscussion(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Fires on every keystroke but acts only when the field becomes empty. It
                        // then rebinds the full shared list through a new view-all adapter,
                        // replacing any search results. For example, erasing "java" letter by
                        // letter swaps the adapter only when the last letter goes.
                        if (search_txt.getQuery().length() == 0) {
                            dis_listview.setVisibility(View.VISIBLE);
                            no_results_text.setVisibility(View.GONE);
                            viewall_discussionAdapter = new ViewallDiscussionAdapter(getActivity(), discussion_list);
                            dis_listview.setAdapter(viewall_discussionAdapter);
                        }
                        return false;
                    }
                });
                // Back and cancel both reload from the server before dismissing. This brings the
                // main list in line after deletions made in search results, which only touch
                // search_discussion_list.
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APICallviewDiscussions(course_id, false);
                        view_all_dis_dialog.dismiss();
                    }
                });

                view_all_dis_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        APICallviewDiscussions(course_id, false);
                        view_all_dis_dialog.dismiss();
                    }
                });

                // Shows the last loaded discussions at once. If no load has finished yet, no
                // adapter is set and the list stays empty until a search.
                if (viewall_discussionAdapter != null)
                    dis_listview.setAdapter(viewall_discussionAdapter);
                view_all_dis_dialog.show();
            }
        });

        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting defers the work to the next pass of the UI thread's message queue.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        swipeRefreshLayout.setRefreshing(true);
                        // Passing true tells the loader listener to keep the centre progress bar
                        // hidden, since the swipe indicator already shows progress.
                        APICallviewDiscussions(course_id, true);
                    }
                });
            }
        });

        // Opens the new-discussion dialog. The post button inside it gets its click handler from
        // LectureAdapter.getView, so posting needs the lecture list filled by a prior load.
        addDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightLabels.collapse();
                // A translucent, title-less full-screen theme, unlike the other dialogs, which use
                // MyMaterialTheme.
                add_discussion_dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                final Window window = add_discussion_dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.windowAnimations = R.style.PauseDialogAnimation;
                // Called before setContentView, unlike the search dialog. Both leave the window at
                // MATCH_PARENT in each direction.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                add_discussion_dialog.setContentView(R.layout.add_discussion);

                // The toolbar container becomes the anchor for the "please enter all" message that
                // the post handler shows.
                dialog_root = add_discussion_dialog.findViewById(R.id.container_toolbar);
                actionbar_text = add_discussion_dialog.findViewById(R.id.actionbar_text);
                action_bar_layout = add_discussion_dialog.findViewById(R.id.action_bar_layout);
                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                // disc_title and dis_content are fragment fields, so the post handler and
                // APICallAddDiscussion's response read them even after the dialog is dismissed.
                disc_title = add_discussion_dialog.findViewById(R.id.dis_title);
                dis_content = add_discussion_dialog.findViewById(R.id.dis_content);
                post_btn = add_discussion_dialog.findViewById(R.id.post_btn);
                post_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
                lectures = add_discussion_dialog.findViewById(R.id.lectures);

                ImageView back_btn = add_discussion_dialog.findViewById(R.id.back_btn);
                TextInputLayout layout = add_discussion_dialog.findViewById(R.id.dis_title_widget);

                disc_title.setTypeface(openSans);
                dis_content.setTypeface(openSans);
                post_btn.setTypeface(openSans);
                actionbar_text.setTypeface(openSans);
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_discussion_dialog.dismiss();
                    }
                });

                // lecture_list is empty only before the first successful load. In that case the
                // spinner only gets a prompt, and the post button stays without a handler.
                if (lecture_list.size() != 0) {
                    LectureAdapter lectureAdapter = new LectureAdapter(getActivity());
                    lectures.setAdapter(lectureAdapter);
                } else
                    lectures.setPrompt("Lectures");

                // Keeps the keyboard closed until the user taps a field.
                add_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                add_discussion_dialog.show();
            }
        });
        return rootView;
    }

    /**
     * Fetches the course's discussions and its lectures in one request. On success both shared
     * lists are rebuilt and new adapters are set. refresh is true only from swipe-to-refresh and
     * decides which progress indicator is used.
     */
    public void APICallviewDiscussions(String course_id, final boolean refresh) {
        // The user id falls back to an empty string when none is stored.
        Common_API api = new Common_API("VIEW_DISCUSSIONS", course_id, prefs.getString("user_id", ""));

        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // A swipe refresh already shows its own spinner, so the centre loader is hidden.
                // Every other caller shows it.
                if (refresh) {
                    loader.setVisibility(View.GONE);
                } else {
                    loader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                // Hides the centre loader after every response or error, whichever indicator was
                // used.
                loader.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        // Lets Common_API show its own messages over the main layout.
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("viewdiscussion response", "is" + response);
                // The response can arrive after the fragment has been detached. In that case
                // nothing is touched, so no view or resource lookup runs on a detached fragment.
                if (isAdded()) {
                    // Stops the swipe indicator even for non-swipe loads, where it was not
                    // running.
                    swipeRefreshLayout.setRefreshing(false);
                    // Emptied before the status is checked. A non-true status or a parse error
                    // therefore leaves the shared list empty, and the adapters are told below.
                    discussion_list.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The status is a string compared without regard to case, so "true" and
                        // "TRUE" both count. Any other value skips parsing and leaves the list
                        // empty.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            String result = jsonObject.getString("result");
                            // getJSONArray throws when "lecture" is absent, which jumps to the
                            // catch with discussion_list already cleared and nothing added.
                            JSONArray lecture_array = jsonObject.getJSONArray("lecture");
                            // result is read as a string and parsed again. getString on an array
                            // value returns its JSON text, so this works whether the server sends
                            // an array or a string holding one.
                            JSONArray obj = new JSONArray(result);

                            if (obj.length() == 0) {
                                empty_text.setVisibility(View.VISIBLE);
                            } else {
                                empty_text.setVisibility(View.GONE);
                            }

                            // Any field missing from any item throws, which stops the loop. The
                            // entries parsed before it stay in the list.
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject review = obj.getJSONObject(i);

                                String user_id = review.getString("user_id");
                                String user_name = review.getString("user_name");
                                String user_image = review.getString("user_image");
                                String discussion_id = review.getString("discussion_id");
                                String discussion_title = review.getString("discussion_title");
                                String discussion_cmt = review.getString("discussion_cmt");
                                String added_date = review.getString("added_date");
                                String reply_count = review.getString("reply_count");
                                // In this response the lecture label is read from the key
                                // lecture_number. The search response reads lecture_name instead.
                                String lecture_name = review.getString("lecture_number");
                                String lecture_order = review.getString("lecture_order");

                                discussion_list.add(new Discussion_list(user_id, user_name, user_image, discussion_id, discussion_title, discussion_cmt, added_date, reply_count, lecture_name, lecture_order));
                            }

                            // Rebuilt only on success, so a failed load keeps the previous lecture
                            // choices.
                            lecture_list.clear();
                            // Placeholder entry with an empty lecture id. The post check rejects
                            // an empty id, so choosing the placeholder can never send a
                            // discussion.
                            lecture_list.add(new Discussion_list("", getResources().getString(R.string.sel_lec), ""));
                            for (int i = 0; i < lecture_array.length(); i++) {

                                JSONObject review = lecture_array.getJSONObject(i);

                                String lecture_id = review.getString("lecture_id");
                                String lecture_name = review.getString("lecture_name");
                                String lecture_order = review.getString("lecture_order");

                                lecture_list.add(new Discussion_list(lecture_id, lecture_name, lecture_order));
                            }
                            // getActivity() can be null here even though isAdded was true when
                            // checked. Both adapters get the same list object, so they always show
                            // the same entries.
                            if (getActivity() != null) {

                                    discussionAdapter = new DiscussionAdapter(getActivity(), discussion_list);
                                    viewall_discussionAdapter = new ViewallDiscussionAdapter(getActivity(), discussion_list);
                                    // Replaces any adapter a previous load set. Scroll position in
                                    // the main list may reset.
                                    setListAdapter(discussionAdapter);
                                }
                        }


                    } catch (JSONException e) {
                        // A malformed response is only printed; the list keeps whatever the steps
                        // before the failure left.
                        e.printStackTrace();
                    }
                    // Runs even after a non-true status or a parse error, so the cleared list is
                    // shown as empty. Before the first successful load the adapter is null and
                    // nothing is notified.
                    if (discussionAdapter != null) {
                        discussionAdapter.notifyDataSetChanged();
                        viewall_discussionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only a message is shown. Both lists and the adapters keep their state from
                // before the request.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Loads the replies of one discussion into the open detail dialog. discussion, the entry of
     * the list the dialog was opened from, is passed on to RepliesListAdapter for updating the
     * reply count.
     */
    public void APICallViewReplies(String course_id, String discussion_id, final Discussion_list discussion) {
        // A new list per call, so replies from a previously opened dialog never mix in.
        // APICallAddReply appends to this same object, so it must run after this method for the
        // dialog it updates.
        replies_list = new ArrayList<>();
        // Identified by course id and discussion id only, without the user id that the other calls
        // send.
        final Common_API api = new Common_API("VIEW_REPLY", course_id, discussion_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // Uses the reply_loader of the detail dialog that called this method, so callers
                // must assign that field before calling.
                reply_loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                reply_loader.setVisibility(View.GONE);
            }
        });
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {

            @Override
            public void onResponse(String response) {
                AppLog.d("View reply response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true status builds an adapter. Otherwise the dialog's list keeps no
                    // adapter and shows nothing.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        JSONArray obj = new JSONArray(result);

                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject review = obj.getJSONObject(i);

                            String user_id = review.getString("user_id");
                            String user_name = review.getString("user_name");
                            String user_image = review.getString("user_image");
                            String comment_text = review.getString("reply_txt");
                            String reply_id = review.getString("reply_id");
                            String reply_time = review.getString("reply_time");

                            replies_list.add(new Replies_list(user_name, user_image, comment_text, reply_time, user_id, reply_id));
                        }

                        // getActivity() is not checked here. The adapter is given the discussion
                        // entry so that deleting a reply can lower the count shown for that entry.
                        repliesListAdapter = new RepliesListAdapter(getActivity(), replies_list, discussion);
                        replies_listview.setAdapter(repliesListAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Sends the edited title and content of one discussion. Callers have already written the new
     * text into the local entry and refreshed the adapters, so the response only shows a
     * confirmation, and a failure leaves the local edit in place.
     */
    public void APICallEditDiscussion(String course_id, String discussion_txt, String discussion_cnt, String discussion_id) {

        // The parameter order is course id, user id, title, content and discussion id.
        Common_API api = new Common_API("EDIT_DISCUSSION", course_id, prefs.getString("user_id", ""), discussion_txt , discussion_cnt, discussion_id);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("editdiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-true status is silent; the local entry keeps the edited text.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(root, App.instance().getResources().getString(R.string.discussion_edited));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }


    /**
     * Sends an edited reply text. The RepliesListAdapter handler has already changed the local
     * reply, so success only brings a message.
     */
    public void APICalleditReply(String course_id, String reply_id, String reply_cmt) {

        // The parameter order is course id, user id, reply id and the new text.
        Common_API api = new Common_API("EDIT_REPLY", course_id, prefs.getString("user_id", ""), reply_id, reply_cmt);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                reply_loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                reply_loader.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        // No snackbar root is set for this request. Progress shows on the detail dialog's loader.
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("editdiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(root, App.instance().getResources().getString(R.string.reply_edited));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Deletes a reply or a discussion by id. type is sent as the second parameter, and callers
     * pass "reply" or "discussion". Every caller removes the local item before calling, so the
     * response only confirms and refreshes.
     */
    public void APICallDelete_Reply_or_Discussion(String reply_id, final String type) {
        Common_API api = new Common_API("DEL_DIS_REPLY", type, prefs.getString("user_id", ""), reply_id);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // Any type containing "reply" uses the detail dialog's loader. Every other type
                // uses the main loader.
                if (type.contains("reply")) {
                    reply_loader.setVisibility(View.VISIBLE);
                } else {
                    loader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTransmission() {
                if (type.contains("reply")) {
                    reply_loader.setVisibility(View.GONE);
                } else {
                    loader.setVisibility(View.GONE);
                }
            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("DelReply_or_Discu res", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // Hides the loader again, as onStopTransmission does.
                        if (type.contains("reply")) {
                            reply_loader.setVisibility(View.GONE);
                        } else {
                            loader.setVisibility(View.GONE);
                        }
                        Util.showMessage(root, App.instance().getResources().getString(R.string.delete_success));
                        // Both static adapters are dereferenced, so a delete needs a finished view
                        // load. This holds for every caller, since rows only exist after one.
                        discussionAdapter.notifyDataSetChanged();
                        viewall_discussionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    //add discussion
    public void APICallAddDiscussion(String course_id, String title, String content, String selected_lecture_id, final String selected_lecture_name, final String selected_lecture_order) {
        // Both branches of each try assign the same parameter, so title and content pass through
        // unchanged into the request.
        String discussion_txt = null, discussion_cnt = null;
        try {
            discussion_txt = title;
        } catch (Exception e) {
            discussion_txt = title;
        }
        try {
            discussion_cnt = content;
        } catch (Exception e) {
            discussion_cnt = content;
        }
        // The parameter order is course id, user id, title, content and lecture id. The lecture
        // name and order are kept only for the local entry.
        final Common_API api = new Common_API("ADD_DISCUSSION", course_id, prefs.getString("user_id", ""), discussion_txt, discussion_cnt, selected_lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // Hides the empty message as soon as any response arrives, whatever its status.
                empty_text.setVisibility(View.GONE);
                AppLog.d("adddiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        // Reads the new discussion's id from the first element of the result
                        // array. An empty array throws and goes to the catch.
                        String result = jsonObject.getJSONArray("result").getJSONObject(0).getString("discussion_id");

                        // The local entry takes the user's name and image from preferences, the
                        // time "Just now" and a reply count of "0". Its text is read again from
                        // the add dialog's fields, which keep their text after dismissal.
                        discussion_list.add(new Discussion_list(prefs.getString("user_id", ""), prefs.getString("userName", ""), prefs.getString("IMAGE_URL", ""), result, disc_title.getText().toString(), dis_content.getText().toString(), "Just now", "0", selected_lecture_name, selected_lecture_order));
                        // The reload clears discussion_list when its response arrives, so the
                        // entry added above shows only until the server's list replaces it.
                        APICallviewDiscussions(course_id, false);

                        Util.showMessage(root, App.instance().getResources().getString(R.string.discussion_added));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    //add reply
    public void APICallAddReply(String course_id, String discussion_id, final String reply_cmt) {

        // Posts a new reply to one discussion. The calling handler has already raised the
        // discussion's reply count, so a failed request leaves the count one higher than the
        // replies shown.
        Common_API api = new Common_API("ADD_REPLY", course_id, prefs.getString("user_id", ""), discussion_id, reply_cmt);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                reply_loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                reply_loader.setVisibility(View.GONE);
            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("adddiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the new reply is appended to the list of the last loaded detail
                    // dialog, with the server's reply id so it can be edited or deleted later.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        String result = jsonObject.getJSONArray("result").getJSONObject(0).getString("reply_id");

                        // The constructor order is name, image, text, time, user id and reply id.
                        // The time shows "Just now" until the replies are loaded again.
                        replies_list.add(new Replies_list(prefs.getString("userName", ""), prefs.getString("IMAGE_URL", ""), reply_cmt, "Just now", prefs.getString("user_id", ""), result));
                        repliesListAdapter.notifyDataSetChanged();
                        Util.showMessage(root, App.instance().getResources().getString(R.string.reply_added));
                        // Both main adapters are refreshed so the raised reply count shows in the
                        // list behind the dialog.
                        discussionAdapter.notifyDataSetChanged();
                        viewall_discussionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }


    /**
     * Runs a server search for query within this course and shows the results in the search
     * dialog's list. Results go into a new search_discussion_list, so later edits and deletes of
     * them do not touch discussion_list.
     */
    public void APICallsearchDiscussion(final String query) {
        // Created when the request starts, not when its response arrives. A second search started
        // before the first one answers replaces this list, and the first response then appends
        // into the newer list.
        search_discussion_list= new ArrayList<>();
        final Common_API api = new Common_API("SEARCH_DISCUSSIONS", course_id, prefs.getString("user_id", ""), query);

        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                // Uses the search dialog's loader, so a search dialog must have been opened first.
                view_all_loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                view_all_loader.setVisibility(View.GONE);
            }
        });
        api.setSnackBarRoot(root);
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("viewdiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        JSONArray discussion_array = new JSONArray(result);

                        for (int i = 0; i < discussion_array.length(); i++) {

                            JSONObject review = discussion_array.getJSONObject(i);

                            String user_id = review.getString("user_id");
                            String user_name = review.getString("user_name");
                            String user_image = review.getString("user_image");
                            String discussion_id = review.getString("discussion_id");
                            String discussion_title = review.getString("discussion_title");
                            String discussion_cmt = review.getString("discussion_cmt");
                            String added_date = review.getString("added_date");
                            String reply_count = review.getString("reply_count");
                            // Search items carry the lecture label under lecture_name, not
                            // lecture_number as in the view response.
                            String lecture_name = review.getString("lecture_name");
                            String lecture_order = review.getString("lecture_order");

                            search_discussion_list.add(new Discussion_list(user_id, user_name, user_image, discussion_id, discussion_title, discussion_cmt, added_date, reply_count, lecture_name, lecture_order));

                        }
                        // Zero results hide the list and show the no-results text. Any results
                        // reverse that.
                        if (discussion_array.length() == 0) {
                            no_results_text.setVisibility(View.VISIBLE);
                            dis_listview.setVisibility(View.GONE);
                        } else {
                            dis_listview.setVisibility(View.VISIBLE);
                            no_results_text.setVisibility(View.GONE);
                        }
                        if (getActivity() != null) {
                            // A new adapter for each search. It replaces the view-all adapter on
                            // the list until the query is cleared.
                            search_discussionAdapter = new SearchDiscussionAdapter(getActivity(), search_discussion_list);
                            dis_listview.setAdapter(search_discussionAdapter);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Row adapter for the main list. Each row shows one discussion, lets its author edit or delete
     * it, and opens a detail dialog with its replies.
     */
    public class DiscussionAdapter extends BaseAdapter {

        /**
         * Shadows the outer static list. The constructor stores the caller's list object itself,
         * so changes made here reach the shared list.
         */
        ArrayList<Discussion_list> discussion_list = new ArrayList<>();
        String date_of_workout;
        private LayoutInflater inflater;
        private Context context;

        public DiscussionAdapter(Context context, ArrayList<Discussion_list> discussion_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.discussion_list = discussion_list;
        }

        @Override
        public int getCount() {
            return discussion_list.size();
        }

        @Override
        public Object getItem(int position) {
            return discussion_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id. Ids are not stable across deletions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // New rows inflate the layout and set fonts and colours once. Recycled rows reuse
            // their tagged holder, so only data and listeners are bound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.enrolled_course_discussion_item, parent, false);
                holder = new ViewHolder();
                holder = new ViewHolder();

                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.discussion_title = (TextView) convertView.findViewById(R.id.discussion_title);
                holder.discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
                holder.reply_txt = (TextView) convertView.findViewById(R.id.reply);
                holder.reply_txt.setTextColor(Constants.ALTERNATE_COLOR);
                holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.edit = (ImageView) convertView.findViewById(R.id.edit);

                holder.username.setTypeface(openSans, Typeface.BOLD);
                holder.date_time.setTypeface(openSans);
                holder.discussion_title.setTypeface(openSans, Typeface.BOLD);
                holder.discussion_title.setTextColor(Constants.THEME_VALUE);
                holder.discussion_content.setTypeface(openSans);
                holder.reply_txt.setTypeface(openSans, Typeface.BOLD);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Builds a line with the user name in bold theme colour, then the posted_in text, then
            // the lecture label in bold black. Html.fromHtml turns it into styled text.
            String username_html = "<font color='" + Constants.THEME_VALUE + "'><b>" + discussion_list.get(position).getUser_name() + "</b></font>" + "  " + getResources().getString(R.string.posted_in) + "  <font color='#000000'><b>" + discussion_list.get(position).getLecture_order1() + "</b></font>";
            holder.username.setText(Html.fromHtml(username_html));
            holder.date_time.setText(discussion_list.get(position).getAdded_date());
            holder.discussion_title.setText(discussion_list.get(position).getDiscussion_title());
            holder.discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());
            // Joins the reply count string with the localized word, for example "3" and "replies"
            // give "3 replies".
            holder.reply_txt.setText(discussion_list.get(position).getReply_count() + " " + getResources().getString(R.string.replies));
            // An image is requested only when the URL is not empty. Picasso loads it with a circle
            // transform.
            if (discussion_list.get(position).getUser_image().length() != 0) {
                App.getPicasso().load(discussion_list.get(position).getUser_image()).transform(new CircleTransform()).into(holder.profile_img);
            }

            // The edit dialog is prefilled with this row's title and content and is created again
            // on each tap.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog edit_discussion_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    edit_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = edit_discussion_dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.windowAnimations = R.style.PauseDialogAnimation;
                    // The status bar colour needs Lollipop. This dialog sets it, while the other
                    // edit dialogs do not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(Constants.THEME_VALUE_DARK);
                    }
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    edit_discussion_dialog.setContentView(R.layout.edit_discussion_dialog);

                    final EditText discussion_title = edit_discussion_dialog.findViewById(R.id.discussion_title);
                    final EditText discussion_content = edit_discussion_dialog.findViewById(R.id.discussion_content);
                    TextView discussion_title_txt = edit_discussion_dialog.findViewById(R.id.dis_title_txt);
                    TextView discussion_content_txt = edit_discussion_dialog.findViewById(R.id.dis_content_txt);
                    TextView action_bar_text = edit_discussion_dialog.findViewById(R.id.actionbar_text);
                    Button post_discussion = edit_discussion_dialog.findViewById(R.id.post_discussion);
                    ImageButton back = edit_discussion_dialog.findViewById(R.id.back_btn);
                    // Reuses the shared action_bar_layout field, which from here on points at this
                    // dialog's toolbar.
                    action_bar_layout = edit_discussion_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                    discussion_title.setTypeface(openSans);
                    discussion_content.setTypeface(openSans);
                    discussion_title_txt.setTypeface(openSans);
                    action_bar_text.setTypeface(openSans);
                    discussion_content_txt.setTypeface(openSans);
                    post_discussion.setTypeface(openSans);

                    discussion_title.setText(discussion_list.get(position).getDiscussion_title());
                    discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit_discussion_dialog.dismiss();
                        }
                    });


                    // position is the final value bound with this row, so the handler always edits
                    // the entry the row showed when last bound.
                    post_discussion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The local entry is changed first and both main adapters refresh
                            // before the request is sent. The text is read from the fields, which
                            // keep their content after dismissal.
                            discussion_list.get(position).setDiscussion_cmt(discussion_content.getText().toString());
                            discussion_list.get(position).setDiscussion_title(discussion_title.getText().toString());
                            discussionAdapter.notifyDataSetChanged();
                            viewall_discussionAdapter.notifyDataSetChanged();
                            edit_discussion_dialog.dismiss();
                            APICallEditDiscussion(course_id, discussion_title.getText().toString(), discussion_content.getText().toString(), discussion_list.get(position).getDiscussion_id());
                        }
                    });

                    edit_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    edit_discussion_dialog.show();
                }
            });

            // The request is sent and the row removed at once, without waiting for the server. The
            // id is read before the removal, since remove shifts later entries down.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APICallDelete_Reply_or_Discussion(discussion_list.get(position).getDiscussion_id(), "discussion");
                    discussion_list.remove(position);
                    discussionAdapter.notifyDataSetChanged();
                    viewall_discussionAdapter.notifyDataSetChanged();
                }
            });

            // Only the author, matched by user id without regard to case, sees edit and delete.
            // INVISIBLE keeps their space, so rows line up either way.
            if (discussion_list.get(position).getUser_id().equalsIgnoreCase(prefs.getString("user_id", ""))) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }

            // Opens the detail dialog for this discussion and points the fragment's reply fields
            // at the dialog's views. APICallViewReplies, APICallAddReply and RepliesListAdapter
            // then use this dialog.
            holder.reply_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discussion_detail_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    discussion_detail_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = discussion_detail_dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.windowAnimations = R.style.PauseDialogAnimation;
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    discussion_detail_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    discussion_detail_dialog.setContentView(R.layout.discussion_detail_dialog);

                    reply_edit_txt = discussion_detail_dialog.findViewById(R.id.reply_edit_txt);
                    replies_listview = discussion_detail_dialog.findViewById(R.id.replies_list);
                    actionbar_text = discussion_detail_dialog.findViewById(R.id.actionbar_text);
                    // Must be assigned before APICallViewReplies below, whose loader listener
                    // shows this view as the request starts.
                    reply_loader = discussion_detail_dialog.findViewById(R.id.loading_progress);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        reply_loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                    } else {
                        if (reply_loader.getIndeterminateDrawable() != null)
                            reply_loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                    }

                    ImageButton back_btn = discussion_detail_dialog.findViewById(R.id.back_btn);
                    root_reply = discussion_detail_dialog.findViewById(R.id.root);
                    action_bar_layout = discussion_detail_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                    // Called before reply_btn and edit_reply_btn are looked up. RepliesListAdapter
                    // only uses them when rows are bound, after the asynchronous response, by
                    // which time this method has set them.
                    APICallViewReplies(course_id, discussion_list.get(position).getDiscussion_id(), discussion_list.get(position));

                    reply_btn = discussion_detail_dialog.findViewById(R.id.reply_btn);
                    reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
                    edit_reply_btn = discussion_detail_dialog.findViewById(R.id.edit_reply_btn);
                    edit_reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);

                    reply_edit_txt.setTypeface(openSans);
                    reply_btn.setTypeface(openSans);
                    edit_reply_btn.setTypeface(openSans);
                    actionbar_text.setTypeface(openSans);

                    // The dialog opens in add mode. A reply's edit icon later swaps which of the
                    // two buttons is visible.
                    reply_btn.setVisibility(View.VISIBLE);
                    edit_reply_btn.setVisibility(View.INVISIBLE);

                    reply_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sending the done action ends editing in the field. toggleSoftInput
                            // then flips the keyboard's visibility.
                            reply_edit_txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            // An empty reply is refused with a message inside the dialog, and no
                            // request is sent.
                            if (reply_edit_txt.getText().toString().length() == 0) {
                                Util.showMessage(root_reply, App.instance().getResources().getString(R.string.short_discussions));
                            } else {
                                APICallAddReply(course_id, discussion_list.get(position).getDiscussion_id(), reply_edit_txt.getText().toString());
                                // Raises the count right away by parsing the string and adding
                                // one, so "3" becomes "4". A count that is not a number throws
                                // NumberFormatException here.
                                discussion_list.get(position).setReply_count(String.valueOf(Integer.parseInt(discussion_list.get(position).getReply_count()) + 1));
                                reply_edit_txt.setText("");
                                // The field is cleared and shows its hint again for the next
                                // reply.
                                reply_edit_txt.setHint("Type in your reply");
                            }
                        }
                    });

                    back_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discussion_detail_dialog.dismiss();
                        }
                    });
                    discussion_detail_dialog.show();
                }
            });
            return convertView;
        }

        /**
         * One holder field per adapter, overwritten on every getView call. It is only read within
         * the getView call that set it.
         */
        ViewHolder holder;

        public class ViewHolder {
            public TextView username;
            public TextView date_time;
            public TextView reply_txt;
            public TextView discussion_title;
            public TextView discussion_content;
            RelativeLayout item;
            ImageView profile_img;
            ImageView delete, edit;
        }
    }

    /**
     * Adapter for the replies of one discussion. discussion is that discussion's entry, in the
     * main or the search list, used to lower its reply count on delete.
     */
    public class RepliesListAdapter extends BaseAdapter {

        /**
         * The caller's list is stored, not copied, so APICallAddReply's appends to the fragment's
         * replies_list show after a notify.
         */
        ArrayList<Replies_list> replies_list = new ArrayList<>();
        String date_of_workout;
        /**
         * Index of the reply chosen by its edit icon. The shared edit button saves the text to
         * this index.
         */
        int pos;
        Discussion_list discussion;
        private LayoutInflater inflater;
        private Context context;

        public RepliesListAdapter(Context context, ArrayList<Replies_list> replies_list, Discussion_list discussion) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.replies_list = replies_list;
            this.discussion = discussion;
        }

        @Override
        public int getCount() {
            return replies_list.size();
        }

        @Override
        public Object getItem(int position) {
            return replies_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Same holder pattern as the discussion rows, with a reply layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.replies_repeat_item, parent, false);
                holder = new RepliesListAdapter.ViewHolder();
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.reply_txt = (TextView) convertView.findViewById(R.id.reply);
                holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.edit = (ImageView) convertView.findViewById(R.id.edit);

                holder.username.setTypeface(openSans, Typeface.BOLD);
                holder.date_time.setTypeface(openSans);
                holder.reply_txt.setTypeface(openSans);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.username.setText(replies_list.get(position).getUser_name());
            holder.date_time.setText(replies_list.get(position).getReply_date_time());
            holder.reply_txt.setText(replies_list.get(position).getComment_text());
            if (replies_list.get(position).getUser_image().length() != 0) {
                App.getPicasso().load(replies_list.get(position).getUser_image()).transform(new CircleTransform()).into(holder.profile_img);
            }

            // Switches the dialog to edit mode: the edit button shows, the reply button hides, the
            // field gets this reply's text and pos records its index. For example, tapping the
            // icon on the third reply sets pos to 2.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_reply_btn.setVisibility(View.VISIBLE);
                    reply_btn.setVisibility(View.INVISIBLE);
                    reply_edit_txt.setText(replies_list.get(position).getComment_text());
                    pos = position;
                    AppLog.d("poss", "is" + pos);
                }
            });

            // Re-registered on every row bind, so the last bind wins. Every binding does the same
            // thing, because it reads the index from pos, not from its own position.
            edit_reply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply_edit_txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    AppLog.d("poss", "is" + pos);
                    // An empty edit is refused with the same message as an empty new reply.
                    if (reply_edit_txt.getText().toString().length() == 0) {
                        Util.showMessage(root_reply, App.instance().getResources().getString(R.string.short_discussions));
                    } else {
                        // The local text changes before the request is sent. A failed request
                        // keeps the new text on screen.
                        replies_list.get(pos).setComment_text(reply_edit_txt.getText().toString());
                        APICalleditReply(course_id, replies_list.get(pos).getComment_id(), reply_edit_txt.getText().toString());
                        // Notifies the fragment's current adapter, which is this one as long as no
                        // other detail dialog has loaded since.
                        repliesListAdapter.notifyDataSetChanged();
                        // The field is emptied, but the edit button stays visible, so a further
                        // tap edits the same reply again.
                        reply_edit_txt.setText("");
                        reply_edit_txt.setHint("Type in your reply");
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply id is read before the removal. The row disappears at once, without
                    // waiting for the server.
                    APICallDelete_Reply_or_Discussion(replies_list.get(position).getComment_id(), "reply");
                    replies_list.remove(position);
                    repliesListAdapter.notifyDataSetChanged();
                    // The count string is parsed and lowered, so "5" becomes "4".
                    discussion.setReply_count(String.valueOf(Integer.parseInt(discussion.getReply_count()) - 1));
                    // Refreshes the main lists so the lowered count shows behind the dialog.
                    discussionAdapter.notifyDataSetChanged();
                    viewall_discussionAdapter.notifyDataSetChanged();
                }
            });

            // Same ownership rule as discussion rows: only the reply's author sees edit and
            // delete.
            if (replies_list.get(position).getUser_id().equalsIgnoreCase(prefs.getString("user_id", ""))) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        ViewHolder holder;

        public class ViewHolder {
            public TextView username;
            public TextView date_time;
            public TextView reply_txt;
            public TextView discussion_title;
            public TextView discussion_content;
            RelativeLayout item;
            ImageView profile_img, delete, edit;
        }
    }

    /**
     * Spinner adapter over the fragment's lecture_list. Its getView also installs the spinner's
     * selection listener and the add dialog's post handler, so both exist only once the spinner
     * has drawn a row.
     */
    public class LectureAdapter extends BaseAdapter {

        String date_of_workout;
        ViewHolder holder;
        int pos;
        private LayoutInflater inflater;
        private Context context;

        public LectureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer lecture_list directly, so the spinner always shows that list's
            // current contents.
            return lecture_list.size();
        }

        @Override
        public Object getItem(int position) {
            return lecture_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lecture_repeat_item, parent, false);
                holder = new ViewHolder();
                holder.lecture_name = (TextView) convertView.findViewById(R.id.lecture_name);
                holder.lecture_name.setTypeface(openSans);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The placeholder at index 0 shows only its name. Other entries show order and name
            // joined by a colon, so order "2" and name "Intro" give "2:Intro".
            if (position == 0)
                holder.lecture_name.setText(lecture_list.get(position).getLecture_name());
            else
                holder.lecture_name.setText(lecture_list.get(position).getLecture_order() + ":" + lecture_list.get(position).getLecture_name());

            // Set again on each row bind, each time replacing the last one with an identical
            // listener. It copies the chosen entry's id, name and order into the fragment, and the
            // placeholder gives an empty id.
            lectures.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected_lecture_id = lecture_list.get(position).getLecture_id();
                    selected_lecture_name = lecture_list.get(position).getLecture_name();
                    selected_lecture_order = lecture_list.get(position).getLecture_order1();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Posting needs a non-empty title, non-empty content and a chosen lecture with a
            // non-empty id. Otherwise a message appears in the dialog. On success the dialog
            // closes before the server answers.
            post_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (disc_title.getText().toString().length() != 0 && dis_content.getText().toString().length() != 0 && selected_lecture_id != null && !selected_lecture_id.isEmpty()) {
                        APICallAddDiscussion(course_id, disc_title.getText().toString(), dis_content.getText().toString(), selected_lecture_id, selected_lecture_name, selected_lecture_order);

                        add_discussion_dialog.dismiss();
                    } else
                        Util.showMessage(dialog_root, App.instance().getResources().getString(R.string.err_pls_enter_all));
                }
            });
            return convertView;

        }

        public class ViewHolder {
            public TextView lecture_name;
        }
    }

    /**
     * Row adapter for the search dialog when no query is active. Each load builds it over the
     * shared discussion_list, so its rows and actions match the main list's.
     */
    public class ViewallDiscussionAdapter extends BaseAdapter {

        /**
         * Stores the caller's list object, the shared discussion_list in every caller.
         */
        ArrayList<Discussion_list> discussion_list = new ArrayList<>();
        String date_of_workout;
        private LayoutInflater inflater;
        private Context context;

        public ViewallDiscussionAdapter(Context context, ArrayList<Discussion_list> discussion_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.discussion_list = discussion_list;
        }

        @Override
        public int getCount() {
            return discussion_list.size();
        }

        @Override
        public Object getItem(int position) {
            return discussion_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.enrolled_course_discussion_item, parent, false);
                holder = new ViewallViewHolder();

                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.discussion_title = (TextView) convertView.findViewById(R.id.discussion_title);
                holder.discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
                holder.reply_txt = (TextView) convertView.findViewById(R.id.reply);
                holder.reply_txt.setTextColor(Constants.ALTERNATE_COLOR);
                holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.edit = (ImageView) convertView.findViewById(R.id.edit);

                holder.username.setTypeface(openSans, Typeface.BOLD);
                holder.date_time.setTypeface(openSans);
                holder.discussion_title.setTypeface(openSans, Typeface.BOLD);
                holder.discussion_title.setTextColor(Constants.THEME_VALUE);
                holder.discussion_content.setTypeface(openSans);
                holder.reply_txt.setTypeface(openSans, Typeface.BOLD);
                convertView.setTag(holder);
            } else {
                holder = (ViewallViewHolder) convertView.getTag();
            }

            // The same binding as the main list rows, with the user line set after the image.
            holder.date_time.setText(discussion_list.get(position).getAdded_date());
            holder.discussion_title.setText(discussion_list.get(position).getDiscussion_title());
            holder.discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());
            holder.reply_txt.setText(discussion_list.get(position).getReply_count() + " " + getResources().getString(R.string.replies));
            if (discussion_list.get(position).getUser_image().length() != 0) {
                App.getPicasso().load(discussion_list.get(position).getUser_image()).transform(new CircleTransform()).into(holder.profile_img);

            }

            String username_html = "<font color='" + Constants.THEME_VALUE + "'><b>" + discussion_list.get(position).getUser_name() + "</b></font>" + "  " + getResources().getString(R.string.posted_in) + "  <font color='#000000'><b>" + discussion_list.get(position).getLecture_order1() + "</b></font>";
            holder.username.setText(Html.fromHtml(username_html));

            // Same edit dialog as in the main adapter, without the status bar colour.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog edit_discussion_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    edit_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = edit_discussion_dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.windowAnimations = R.style.PauseDialogAnimation;
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    edit_discussion_dialog.setContentView(R.layout.edit_discussion_dialog);

                    final EditText discussion_title = edit_discussion_dialog.findViewById(R.id.discussion_title);
                    final EditText discussion_content = edit_discussion_dialog.findViewById(R.id.discussion_content);
                    TextView discussion_title_txt = edit_discussion_dialog.findViewById(R.id.dis_title_txt);
                    TextView discussion_content_txt = edit_discussion_dialog.findViewById(R.id.dis_content_txt);
                    TextView action_bar_text = edit_discussion_dialog.findViewById(R.id.actionbar_text);
                    Button post_discussion = edit_discussion_dialog.findViewById(R.id.post_discussion);
                    ImageButton back = edit_discussion_dialog.findViewById(R.id.back_btn);
                    action_bar_layout = edit_discussion_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                    discussion_title.setTypeface(openSans);
                    discussion_content.setTypeface(openSans);
                    discussion_title_txt.setTypeface(openSans);
                    action_bar_text.setTypeface(openSans);
                    discussion_content_txt.setTypeface(openSans);
                    post_discussion.setTypeface(openSans);

                    discussion_title.setText(discussion_list.get(position).getDiscussion_title());
                    discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit_discussion_dialog.dismiss();
                        }
                    });

                    post_discussion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry lives in the shared list, so after the notify below the
                            // main list shows the new text as well.
                            discussion_list.get(position).setDiscussion_cmt(discussion_content.getText().toString());
                            discussion_list.get(position).setDiscussion_title(discussion_title.getText().toString());
                            discussionAdapter.notifyDataSetChanged();
                            viewall_discussionAdapter.notifyDataSetChanged();
                            edit_discussion_dialog.dismiss();
                            APICallEditDiscussion(course_id, discussion_title.getText().toString(), discussion_content.getText().toString(), discussion_list.get(position).getDiscussion_id());
                        }
                    });

                    edit_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    edit_discussion_dialog.show();
                }
            });

            // Removes the entry from the shared list, so after the notify below it is gone from
            // both the main list and this dialog.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APICallDelete_Reply_or_Discussion(discussion_list.get(position).getDiscussion_id(), "discussion");
                    discussion_list.remove(position);
                    discussionAdapter.notifyDataSetChanged();
                    viewall_discussionAdapter.notifyDataSetChanged();
                }
            });

            if (discussion_list.get(position).getUser_id().equalsIgnoreCase(prefs.getString("user_id", ""))) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }

            // Same detail dialog as the main rows open. reply_loader is set before
            // APICallViewReplies, and both button fields are set before any reply row is bound.
            holder.reply_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discussion_detail_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    discussion_detail_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = discussion_detail_dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    discussion_detail_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    discussion_detail_dialog.setContentView(R.layout.discussion_detail_dialog);

                    reply_edit_txt = discussion_detail_dialog.findViewById(R.id.reply_edit_txt);
                    replies_listview = discussion_detail_dialog.findViewById(R.id.replies_list);
                    actionbar_text = discussion_detail_dialog.findViewById(R.id.actionbar_text);
                    reply_loader = discussion_detail_dialog.findViewById(R.id.loading_progress);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        reply_loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                    } else {
                        if (reply_loader.getIndeterminateDrawable() != null)
                            reply_loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                    }

                    ImageButton back_btn = discussion_detail_dialog.findViewById(R.id.back_btn);
                    root_reply = discussion_detail_dialog.findViewById(R.id.root);
                    action_bar_layout = discussion_detail_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                    // Passes the shared entry, so deleting a reply lowers the count seen in both
                    // lists.
                    APICallViewReplies(course_id, discussion_list.get(position).getDiscussion_id(), discussion_list.get(position));

                    reply_btn = discussion_detail_dialog.findViewById(R.id.reply_btn);
                    edit_reply_btn = discussion_detail_dialog.findViewById(R.id.edit_reply_btn);

                    reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
                    edit_reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
                    reply_edit_txt.setTypeface(openSans);
                    reply_btn.setTypeface(openSans);
                    edit_reply_btn.setTypeface(openSans);
                    actionbar_text.setTypeface(openSans);

                    reply_btn.setVisibility(View.VISIBLE);
                    edit_reply_btn.setVisibility(View.INVISIBLE);

                    reply_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reply_edit_txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            if (reply_edit_txt.getText().toString().length() == 0) {
                                Util.showMessage(root_reply, App.instance().getResources().getString(R.string.short_discussions));
                            } else {
                                APICallAddReply(course_id, discussion_list.get(position).getDiscussion_id(), reply_edit_txt.getText().toString());
                                // Raises the count of the shared entry, so "3" becomes "4" in both
                                // lists once they are notified.
                                discussion_list.get(position).setReply_count(String.valueOf(Integer.parseInt(discussion_list.get(position).getReply_count()) + 1));
                                reply_edit_txt.setText("");
                                reply_edit_txt.setHint("Type in your reply");
                            }
                        }
                    });
                    back_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discussion_detail_dialog.dismiss();
                        }
                    });
                    discussion_detail_dialog.show();
                }
            });
            return convertView;
        }

        ViewallViewHolder holder;

        public class ViewallViewHolder {
            public TextView username;
            public TextView date_time;
            public TextView reply_txt;
            public TextView discussion_title;
            public TextView discussion_content;
            RelativeLayout item;
            ImageView profile_img;
            ImageView delete, edit;
        }
    }

    /**
     * Row adapter for search results over search_discussion_list. Those entries are parsed
     * separately, so edits and deletes here change only the search results until the main list is
     * loaded again.
     */
    public class SearchDiscussionAdapter extends BaseAdapter {

        /**
         * Stores the search list passed by APICallsearchDiscussion.
         */
        ArrayList<Discussion_list> discussion_list = new ArrayList<>();
        String date_of_workout;
        private LayoutInflater inflater;
        private Context context;

        public SearchDiscussionAdapter(Context context, ArrayList<Discussion_list> discussion_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.discussion_list = discussion_list;
        }

        @Override
        public int getCount() {
            return discussion_list.size();
        }

        @Override
        public Object getItem(int position) {
            return discussion_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.enrolled_course_discussion_item, parent, false);
                holder = new ViewHolder();
                holder = new ViewHolder();

                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.discussion_title = (TextView) convertView.findViewById(R.id.discussion_title);
                holder.discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
                holder.reply_txt = (TextView) convertView.findViewById(R.id.reply);
                holder.reply_txt.setTextColor(Constants.ALTERNATE_COLOR);
                holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.edit = (ImageView) convertView.findViewById(R.id.edit);

                holder.username.setTypeface(openSans, Typeface.BOLD);
                holder.date_time.setTypeface(openSans);
                holder.discussion_title.setTypeface(openSans, Typeface.BOLD);
                holder.discussion_content.setTypeface(openSans);
                holder.reply_txt.setTypeface(openSans, Typeface.BOLD);
                holder.discussion_title.setTextColor(Constants.THEME_VALUE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.date_time.setText(discussion_list.get(position).getAdded_date());
            holder.discussion_title.setText(discussion_list.get(position).getDiscussion_title());
            holder.discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());
            holder.reply_txt.setText(discussion_list.get(position).getReply_count() + " " + getResources().getString(R.string.replies));
            if (discussion_list.get(position).getUser_image().length() != 0) {
                App.getPicasso().load(discussion_list.get(position).getUser_image()).transform(new CircleTransform()).into(holder.profile_img);
            }

            String username_html = "<font color='" + Constants.THEME_VALUE + "'><b>" + discussion_list.get(position).getUser_name() + "</b></font>" + "  " + getResources().getString(R.string.posted_in) + "  <font color='#000000'><b>" + discussion_list.get(position).getLecture_order1() + "</b></font>";
            holder.username.setText(Html.fromHtml(username_html));

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog edit_discussion_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    edit_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = edit_discussion_dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.windowAnimations = R.style.PauseDialogAnimation;
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    edit_discussion_dialog.setContentView(R.layout.edit_discussion_dialog);

                    final EditText discussion_title = edit_discussion_dialog.findViewById(R.id.discussion_title);
                    final EditText discussion_content = edit_discussion_dialog.findViewById(R.id.discussion_content);
                    TextView discussion_title_txt = edit_discussion_dialog.findViewById(R.id.dis_title_txt);
                    TextView discussion_content_txt = edit_discussion_dialog.findViewById(R.id.dis_content_txt);
                    TextView action_bar_text = edit_discussion_dialog.findViewById(R.id.actionbar_text);
                    Button post_discussion = edit_discussion_dialog.findViewById(R.id.post_discussion);
                    ImageButton back = edit_discussion_dialog.findViewById(R.id.back_btn);
                    action_bar_layout = edit_discussion_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                    discussion_title.setTypeface(openSans);
                    discussion_content.setTypeface(openSans);
                    discussion_title_txt.setTypeface(openSans);
                    action_bar_text.setTypeface(openSans);
                    discussion_content_txt.setTypeface(openSans);
                    post_discussion.setTypeface(openSans);

                    discussion_title.setText(discussion_list.get(position).getDiscussion_title());
                    discussion_content.setText(discussion_list.get(position).getDiscussion_cmt());

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit_discussion_dialog.dismiss();
                        }
                    });

                    post_discussion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Changes the search entry only. The main adapters are notified, but
                            // their entries are separate objects and keep the old text until the
                            // next load.
                            discussion_list.get(position).setDiscussion_cmt(discussion_content.getText().toString());
                            discussion_list.get(position).setDiscussion_title(discussion_title.getText().toString());
                            discussionAdapter.notifyDataSetChanged();
                            viewall_discussionAdapter.notifyDataSetChanged();
                            edit_discussion_dialog.dismiss();
                            APICallEditDiscussion(course_id, discussion_title.getText().toString(), discussion_content.getText().toString(), discussion_list.get(position).getDiscussion_id());
                        }
                    });

                    edit_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    edit_discussion_dialog.show();
                }
            });

            // Removes the row from the search results only. The main list drops it when closing
            // the search dialog triggers a reload.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APICallDelete_Reply_or_Discussion(discussion_list.get(position).getDiscussion_id(), "discussion");
                    discussion_list.remove(position);
                    // The search adapter is notified here because its list is the one that
                    // changed.
                    search_discussionAdapter.notifyDataSetChanged();
                    discussionAdapter.notifyDataSetChanged();
                    viewall_discussionAdapter.notifyDataSetChanged();
                }
            });

            if (discussion_list.get(position).getUser_id().equalsIgnoreCase(prefs.getString("user_id", ""))) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.edit.setVisibility(View.INVISIBLE);
            }

            holder.reply_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discussion_detail_dialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
                    discussion_detail_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    final Window window = discussion_detail_dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    discussion_detail_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    discussion_detail_dialog.setContentView(R.layout.discussion_detail_dialog);

                    reply_edit_txt = discussion_detail_dialog.findViewById(R.id.reply_edit_txt);
                    replies_listview = discussion_detail_dialog.findViewById(R.id.replies_list);
                    actionbar_text = discussion_detail_dialog.findViewById(R.id.actionbar_text);
                    reply_loader = discussion_detail_dialog.findViewById(R.id.loading_progress);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        reply_loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
                    } else {
                        if (reply_loader.getIndeterminateDrawable() != null)
                            reply_loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
                    }

                    ImageButton back_btn = discussion_detail_dialog.findViewById(R.id.back_btn);
                    root_reply = discussion_detail_dialog.findViewById(R.id.root);
                    action_bar_layout = discussion_detail_dialog.findViewById(R.id.action_bar_layout);
                    action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

                    // The search entry is passed, so deleting a reply lowers the count shown in
                    // the search results, not in the main list.
                    APICallViewReplies(course_id, discussion_list.get(position).getDiscussion_id(), discussion_list.get(position));

                    reply_btn = discussion_detail_dialog.findViewById(R.id.reply_btn);
                    reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);
                    edit_reply_btn = discussion_detail_dialog.findViewById(R.id.edit_reply_btn);
                    edit_reply_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);

                    reply_edit_txt.setTypeface(openSans);
                    reply_btn.setTypeface(openSans);
                    edit_reply_btn.setTypeface(openSans);
                    actionbar_text.setTypeface(openSans);

                    reply_btn.setVisibility(View.VISIBLE);
                    edit_reply_btn.setVisibility(View.INVISIBLE);

                    reply_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reply_edit_txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            if (reply_edit_txt.getText().toString().length() == 0) {
                                Util.showMessage(root_reply, App.instance().getResources().getString(R.string.short_discussions));
                            } else {
                                APICallAddReply(course_id, discussion_list.get(position).getDiscussion_id(), reply_edit_txt.getText().toString());
                                // Raises the count of the search entry only. The main list catches
                                // up on its next load.
                                discussion_list.get(position).setReply_count(String.valueOf(Integer.parseInt(discussion_list.get(position).getReply_count()) + 1));
                                reply_edit_txt.setText("");
                                reply_edit_txt.setHint("Type in your reply");
                            }
                        }
                    });

                    back_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discussion_detail_dialog.dismiss();
                        }
                    });
                    discussion_detail_dialog.show();
                }
            });
            return convertView;
        }

        ViewHolder holder;

        public class ViewHolder {
            public TextView username;
            public TextView date_time;
            public TextView reply_txt;
            public TextView discussion_title;
            public TextView discussion_content;
            RelativeLayout item;
            ImageView profile_img;
            ImageView delete, edit;
        }
    }

    /**
     * Starts the first load when the page first becomes visible in a pager, not when the view is
     * created. Later loads come from refresh, dialog closes and posts.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag stops a second load when the user swipes away and back. It is set even if the
        // load later fails, so a retry needs swipe-to-refresh.
        if (isVisibleToUser && !_areLecturesLoaded ) {
            APICallviewDiscussions(course_id, false);
            _areLecturesLoaded = true;
        }
    }
    /**
     * Per instance and not saved, so a recreated fragment loads again when it next becomes
     * visible.
     */
    boolean _areLecturesLoaded = false;
}
