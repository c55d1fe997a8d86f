/*
 * Shows a paged, searchable list of questions fetched with Volley, appending each page to a static
 * list that the static adapter displays. onCreateView inflates the layout and calls
 * InitUIControlls, which wires up the views and listeners and requests page 0. Submitting a
 * search, clearing a sent search, pull-to-refresh and the update callback registered with
 * Ask_Questions each clear the list, set page_number to 0 and request again. Scrolling to the end
 * requests page_number plus one. GettingAllQuestionsList shares page_number, search_text and the
 * loading flag with these listeners: it sets loading before sending, and its reply handlers clear
 * it and, on failure, step page_number back.
 */
package com.lorritra.edu.ques_and_ans;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.NetworkReceiver;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.ques_and_ans.QA_adapter.RecyclerAllQuestionsAdapter;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllQuestionsFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares this adapter and the list below it.
     * InitUIControlls replaces both each time it runs.
     */
    public static RecyclerAllQuestionsAdapter recyclerAllQuestionsAdapter;
    public static ArrayList<GetAllQuestionBean> getAllQuestions;
    RecyclerView questions_list;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout all_ques_root;
    MaterialProgressBar loading_progress, materialProgressBar, bottom_progress;
    RequestQueue queue;
    boolean _areLecturesLoaded = false;
    /**
     * The last page requested, with 0 as the first page. Every reload path resets it to 0, each
     * end-of-list scroll raises it by one, and the error handler lowers it again when that page's
     * request fails.
     */
    int page_number = 0;
    /** True while a page request is on its way, so scrolling asks for no further page meanwhile. */
    boolean loading = false;
    /**
     * Sent with every page request. It is set only on submit or when a sent query is emptied, so
     * text that is still being typed does not change the pages loaded.
     */
    String search_text = "";
    TextView empty_text;
    SearchView search_txtview;
    FloatingActionButton add_question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.questions_list, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Builds the views and listeners and sends the page 0 request, so loading starts as soon
        // as the view is created.
        InitUIControlls();

        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it. It creates a new
     * list and adapter and resets page_number, so rows from an earlier view are dropped.
     */
    public void InitUIControlls() {

        getAllQuestions = new ArrayList<>();
        page_number = 0;
        questions_list = (RecyclerView) rootView.findViewById(R.id.questions_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        all_ques_root = (CoordinatorLayout) rootView.findViewById(R.id.all_ques_root);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        loading_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tints the spinner with the theme color. From Lollipop on this uses the tint list; on
        // older versions it uses a color filter on the drawable, and it is skipped when there is
        // no drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        else if (loading_progress.getIndeterminateDrawable() != null)
            loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);

        // Hides the keyboard whenever the list is touched, and returns false so the touch still
        // reaches the list for scrolling and taps.
        questions_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

        bottom_progress = (MaterialProgressBar) rootView.findViewById(R.id.bottom_progress);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bottom_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        else if (bottom_progress.getIndeterminateDrawable() != null)
            bottom_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);

        empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        questions_list.setLayoutManager(layoutManager);

        add_question = (FloatingActionButton) rootView.findViewById(R.id.add_question);
        add_question.setVisibility(View.GONE);
        // page_number was just reset to 0, so this shows the full-screen spinner and hides the
        // bottom one for the first load.
        if (page_number == 0) {
            loading_progress.setVisibility(View.VISIBLE);
            bottom_progress.setVisibility(View.GONE);
        } else {
            loading_progress.setVisibility(View.GONE);
            bottom_progress.setVisibility(View.VISIBLE);
        }


        // Uses the same id as loading_progress, so both fields refer to one view; showing
        // materialProgressBar shows the full-screen spinner.
        materialProgressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            materialProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        else if (materialProgressBar.getIndeterminateDrawable() != null)
            materialProgressBar.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);

        // The adapter is given the shared list itself, so rows change by adding to or clearing
        // getAllQuestions and then calling notifyDataSetChanged.
        recyclerAllQuestionsAdapter = new RecyclerAllQuestionsAdapter(getActivity(), getAllQuestions);
        questions_list.setAdapter(recyclerAllQuestionsAdapter);

        search_txtview = (SearchView) rootView.findViewById(R.id.search_txtview);
        // setIconified(false) opens the search field right away, and clearFocus then stops the
        // keyboard from popping up for it.
        search_txtview.setIconified(false);
        search_txtview.setSubmitButtonEnabled(true);
        search_txtview.clearFocus();

        add_question.setColorNormal(Constants.ALTERNATE_COLOR);
        add_question.setColorPressed(Constants.ALTERNATE_COLOR);

        InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_txtview.getWindowToken(), 0);

        // Returning true takes over the close action, so the SearchView neither clears its text
        // nor collapses; it only loses focus.
        search_txtview.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                search_txtview.clearFocus();
                return true;
            }
        });

        search_txtview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A new search restarts paging. The list is emptied before the request so old
                // results do not stay above the new ones. When offline, the list stays empty and a
                // message is shown. Returning false lets the SearchView carry out its default
                // submit handling.
                page_number = 0;
                search_text = s;
                getAllQuestions.clear();
                recyclerAllQuestionsAdapter.notifyDataSetChanged();
                if (NetworkReceiver.isOnline())
                    GettingAllQuestionsList(page_number);
                else
                    Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.err_no_internet));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only emptying a sent query reloads, which brings back the unfiltered list. Typed
                // text is sent only on submit.
                if (s.length() == 0 && !search_text.isEmpty()) {
                    page_number = 0;
                    search_text = s;
                    getAllQuestions.clear();
                    recyclerAllQuestionsAdapter.notifyDataSetChanged();
                    if (NetworkReceiver.isOnline())
                        GettingAllQuestionsList(page_number);
                    else
                        Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.err_no_internet));
                }
                // Returning true marks every text change as handled, so the SearchView does
                // nothing more with it.
                return true;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posted to the layout's queue, so the indicator and the reload run after the
                // current gesture is handled. The reload always starts again from page 0 and does
                // not check the loading flag.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        swipeRefreshLayout.setRefreshing(true);
                        getAllQuestions.clear();
                        recyclerAllQuestionsAdapter.notifyDataSetChanged();
                        page_number = 0;
                        if (NetworkReceiver.isOnline())
                            GettingAllQuestionsList(0);
                        else
                            Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.err_no_internet));
                    }
                });
            }
        });

        questions_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int previousLastPosition = 0;

            public void resetLastIndex() {
                this.previousLastPosition = 0;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the last row is showing, firstVisibleItemPosition plus the number of child
                // views on screen reaches the item count. For example, with row 15 first, 5 rows
                // visible and 20 items, 15 + 5 >= 20, so the next page is requested; with row 10
                // first the sum is 15 and nothing happens.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();


                // Load the next page once the end of the list is visible and no page is on its way
                if (!loading && firstVisibleItemPosition + visibleItemCount >= totalItemCount) {

                    // A scroll callback that passes the test while online advances page_number by
                    // one and sends a request for that page.
                    if (NetworkReceiver.isOnline())
                        GettingAllQuestionsList(page_number = page_number + 1);
                    else
                        Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.err_no_internet));
                }
            }
        });

        // Registered with Ask_Questions. When it calls back, the list is emptied and page 0 is
        // requested again, without the online check that the other reload paths make.
        Ask_Questions.setUpdateListener(new Ask_Questions.updateAllQ() {
            @Override
            public void callAPIsToUpdate() {
                getAllQuestions.clear();
                recyclerAllQuestionsAdapter.notifyDataSetChanged();
                page_number = 0;
                GettingAllQuestionsList(0);
            }
        });

        // First load: page_number is 0 and search_text is empty here, so this requests the first
        // unfiltered page.
        if (NetworkReceiver.isOnline())
            GettingAllQuestionsList(page_number);
        else
            Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.err_no_internet));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The parameter shadows the field page_number. The reply handlers use the page this request
     * was sent for, while the field may have moved on by the time they run. loading is set before
     * sending, so the scroll listener sends nothing more until a reply or an error clears it.
     */
    public void GettingAllQuestionsList(int page_number) {
        loading = true;
        // materialProgressBar is the same view as loading_progress, so for pages after 0 the
        // branch below hides it again.
        materialProgressBar.setVisibility(View.VISIBLE);
        if (page_number == 0) {
            loading_progress.setVisibility(View.VISIBLE);
            bottom_progress.setVisibility(View.GONE);
        } else {
            loading_progress.setVisibility(View.GONE);
            bottom_progress.setVisibility(View.VISIBLE);
        }

        // search_text goes through Uri.encode, so "java basics" is sent as java%20basics, giving
        // for example ?page_no=2&search_text=java%20basics.
        String URL = Constants.QUESTIONS_LIST + "?page_no=" + page_number + "&search_text=" + Uri.encode(search_text);

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                AppLog.e("resposne ", " " + response);
                // Cleared before parsing, so even a reply whose body cannot be parsed lets the
                // next end-of-list scroll request again.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                materialProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false status is treated like an empty result: the empty text is shown for
                    // page 0 and hidden for later pages.
                    if (jsonObject.getBoolean("status")) {
                        loading_progress.setVisibility(View.GONE);
                        bottom_progress.setVisibility(View.GONE);
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray result_array = result.getJSONArray("result");

                        // Only an empty first page shows the empty text. An empty later page changes
                        // nothing: the rows or the empty text already shown stay.
                        if (page_number == 0 && result_array.length() == 0) {
                            empty_text.setVisibility(View.VISIBLE);
                            empty_text.setText("No Questions found");
                        } else if (result_array.length() > 0) {
                            empty_text.setVisibility(View.GONE);
                            // Each row needs all ten keys with the right types. A missing or
                            // mistyped key throws JSONException, which stops the loop, and the
                            // catch below only logs it.
                            for (int i = 0; i < result_array.length(); i++) {
                                int question_id = result_array.getJSONObject(i).getInt("question_id");
                                int user_id = result_array.getJSONObject(i).getInt("user_id");
                                String user_image = result_array.getJSONObject(i).getString("user_image");
                                String user_name = result_array.getJSONObject(i).getString("user_name");
                                String question_title = result_array.getJSONObject(i).getString("question_title");
                                String question_description = result_array.getJSONObject(i).getString("question_description");
                                String category = result_array.getJSONObject(i).getString("category");
                                String sub_category = result_array.getJSONObject(i).getString("sub_category");
                                int answer_count = result_array.getJSONObject(i).getInt("answer_count");
                                String created_date = result_array.getJSONObject(i).getString("created_date");

                                GetAllQuestionBean getAllQuestionBean = new GetAllQuestionBean(question_id,
                                        user_id,
                                        user_image,
                                        user_name,
                                        question_title,
                                        question_description,
                                        category,
                                        sub_category,
                                        answer_count,
                                        created_date);

                                // Appended after the rows of earlier pages, so the list grows page
                                // by page until a reload clears it.
                                getAllQuestions.add(getAllQuestionBean);
                            }
                            recyclerAllQuestionsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page_number == 0)
                            empty_text.setVisibility(View.VISIBLE);
                        else
                            empty_text.setVisibility(View.GONE);
                        empty_text.setText("No Questions found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops both spinners and the refresh indicator, whichever page failed.
                loading = false;
                loading_progress.setVisibility(View.GONE);
                bottom_progress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The failed page is asked for again by the next scroll
                if (page_number > 0 && AllQuestionsFragment.this.page_number == page_number)
                    AllQuestionsFragment.this.page_number = page_number - 1;
                // Shows the same retry message for every Volley error, whether it is a timeout, a
                // failed connection or an error status from the server.
                Util.showMessage(all_ques_root, App.instance().getResources().getString(R.string.pls_try));
            }
        });

        // Sent through the app-wide queue reached by App.instance(). The response and error
        // listeners above run when Volley delivers the result.
        App.instance().addToRequestQueue(request);
    }


}
