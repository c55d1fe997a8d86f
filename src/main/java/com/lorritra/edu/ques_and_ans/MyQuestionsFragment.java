/*
 * Shows the signed-in user's questions as a searchable list that the server sends one page at a
 * time. onCreateView inflates the layout, and InitUIControlls wires the views and asks for page 0.
 * Scrolling to the end, submitting a search, clearing a sent search and pull-to-refresh all lead
 * to GettingMyQuestionsLsit, which sends a GET built from page_number, the stored user_id and
 * search_text. ParsingMyQuestionsList appends each answer's rows to getMyQuestion, the list the
 * adapter displays. Every return to page 0 clears the list first, and the loading flag and
 * page_number link the request callbacks to the scroll handling.
 */
package com.lorritra.edu.ques_and_ans;

import android.content.SharedPreferences;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.model.GetAllQuestionBean;
import com.lorritra.edu.ques_and_ans.QA_adapter.RecyclerMyQuestionsAdapter;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Myquestions fragment it contains sections like search adding questions. loading available
 * questions
 */

public class MyQuestionsFragment extends Fragment implements View.OnClickListener {
  MaterialProgressBar materialProgressBar;
  RecyclerView questions_list;
  SwipeRefreshLayout swipeRefreshLayout;
  FloatingActionButton add_question;
  SharedPreferences sharedPreferences;
  /**
   * Static, so every instance of this fragment shares it; each InitUIControlls call replaces it
   * with an adapter over the new list.
   */
  public static RecyclerMyQuestionsAdapter recyclerMyQuestionsAdapter;
  View rootView;
  SearchView search_txtview;
  /**
   * Static and shared like the adapter; the same list object is handed to the adapter, so clearing
   * or adding here and then notifying is how the screen changes.
   */
  public static ArrayList<GetAllQuestionBean> getMyQuestion;
  /**
   * Index of the last page asked for: 0 after any reset, raised by one per end-of-list scroll, and
   * lowered again when that page's request fails.
   */
  int page_number = 0;
  /**
   * True while a page request is on its way, so scrolling asks for no further page meanwhile.
   */
  boolean loading = false;
  /**
   * Last submitted search text, sent with every page request; it is empty at the start and after a
   * sent search is cleared.
   */
  String search_text = "";

  public static TextView empty_text;
  boolean _areLecturesLoaded = false;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The view is not attached here because the fragment returns it; InitUIControlls looks its
    // children up from rootView, so inflation must come first.
    rootView = inflater.inflate(R.layout.questions_list, container, false);
    InitUIControlls();
    InitListeners();
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    return rootView;

  }

  public void InitUIControlls() {
    sharedPreferences = App.preference().getPreferences();
    // A fresh list and page 0 for each new view, so pages from an earlier view are not shown
    // again.
    getMyQuestion = new ArrayList<>();
    page_number = 0;
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    materialProgressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
    // From API 21 the spinner is tinted through a tint list; on older versions the indeterminate
    // drawable gets a color filter, only when it is not null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      materialProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
    } else {
      if (materialProgressBar.getIndeterminateDrawable() != null)
        materialProgressBar.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE,
          PorterDuff.Mode.SRC_IN);
    }

    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
      R.color.colorPrimary);

    questions_list = (RecyclerView) rootView.findViewById(R.id.questions_list);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    questions_list.setLayoutManager(layoutManager);
    recyclerMyQuestionsAdapter = new RecyclerMyQuestionsAdapter(getActivity(), getMyQuestion);
    questions_list.setAdapter(recyclerMyQuestionsAdapter);
    add_question = (FloatingActionButton) rootView.findViewById(R.id.add_question);
    add_question.setOnClickListener(this);
    search_txtview = (SearchView) rootView.findViewById(R.id.search_txtview);
    // Keeping the field expanded with a submit button means a search is sent only through
    // onQueryTextSubmit.
    search_txtview.setIconified(false);
    search_txtview.setSubmitButtonEnabled(true);
    // Returning true marks the close as handled, so the SearchView skips its default close action
    // and only gives up focus.
    search_txtview.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        search_txtview.clearFocus();
        return true;
      }
    });
    empty_text = (TextView) rootView.findViewById(R.id.empty_text);
    search_txtview.clearFocus();

    // Touching the list hides the keyboard; returning false lets the same touch still scroll the
    // list.
    questions_list.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(App.instance().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
      }
    });

    add_question.setColorNormal(Constants.ALTERNATE_COLOR);
    add_question.setColorPressed(Constants.ALTERNATE_COLOR);


    search_txtview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText) {
        // Typing does not send requests. Only clearing a sent search reloads, which restores page
        // 0 with the current search text emptied.
        if (newText.length() == 0 && !search_text.isEmpty()) {
          page_number = 0;
          search_text = newText;
          getMyQuestion.clear();
          recyclerMyQuestionsAdapter.notifyDataSetChanged();
          GettingMyQuestionsLsit(page_number);
        }
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // A submitted search restarts at page 0 with an emptied list; returning false leaves the
        // default submit handling to the SearchView.
        page_number = 0;
        search_text = query;
        getMyQuestion.clear();
        recyclerMyQuestionsAdapter.notifyDataSetChanged();
        GettingMyQuestionsLsit(page_number);
        return false;
      }

    });
    swipeRefreshLayout.setOnRefreshListener(
      new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // The reload is posted to run after the current event, with the list emptied and the
          // page reset before page 0 is asked for.
          swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
              swipeRefreshLayout.setRefreshing(true);
              swipeRefreshLayout.setRefreshing(true);
              getMyQuestion.clear();
              recyclerMyQuestionsAdapter.notifyDataSetChanged();
              page_number = 0;
              GettingMyQuestionsLsit(0);


            }
          });
        }
      }
    );


    // The first page is asked for before the scroll listener exists, and loading is already true
    // when layout first reports a scroll, so no second page is sent at once.
    GettingMyQuestionsLsit(page_number);
    questions_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
      int previousLastPosition;

      public void resetLastIndex() {
        previousLastPosition = 0;
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPositions = mLayoutManager.findFirstVisibleItemPosition();
        // layoutManager is the same object as mLayoutManager, the one set on this list.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemsCount = layoutManager.getItemCount();
        // Load the next page once the end of the list is reached and no page is on its way
        if (!loading && firstVisibleItemPositions
          + visibleItemCount >= totalItemsCount) {
          // The field moves on before the request, so the error listener can move it back.
          page_number++;
          GettingMyQuestionsLsit(page_number);
        }
      }
    });
  }

  public void InitListeners() {
    add_question.setOnClickListener(this);
  }

  /**
   * The page_number parameter shadows the field. The page value captured here is the one passed to
   * the parser, regardless of later changes to the field. Each call uses the app's one Volley queue.
   */
  public void GettingMyQuestionsLsit(final int page_number) {
    // Set before the request is queued and cleared in both callbacks, so a scroll in between adds
    // no second request.
    loading = true;
    materialProgressBar.setVisibility(View.VISIBLE);
    RequestQueue requestQueue = App.instance().getRequestQueue();
    // Example: page 2, user_id 7 and search "a b" give
    // QUESTIONS_LIST?page_no=2&user_id=7&search_text=a%20b; with no stored user_id the value is
    // empty.
    String URL = Constants.QUESTIONS_LIST + "?page_no=" + page_number + "&user_id=" + sharedPreferences.getString("user_id", "") + "&search_text=" + Uri.encode(search_text);
    AppLog.e("URL of the My ouestions", URL);
    StringRequest request = new StringRequest(Request.Method.GET, URL,
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // The refresh spinner and the progress bar are cleared in both listeners.
          loading = false;
          swipeRefreshLayout.setRefreshing(false);
          materialProgressBar.setVisibility(View.GONE);
          ParsingMyQuestionsList(response, page_number);

        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          loading = false;
          swipeRefreshLayout.setRefreshing(false);
          materialProgressBar.setVisibility(View.GONE);
          // The failed page is asked for again by the next scroll
          if (page_number > 0 && MyQuestionsFragment.this.page_number == page_number)
            MyQuestionsFragment.this.page_number = page_number - 1;
          Util.showMessage(rootView, App.instance().getResources().getString(R.string.pls_try));
        }
      }
    );
    // A 10-second timeout with no retries; retry rethrows the error, so a timeout goes straight to
    // the error listener and nothing is sent twice.
    requestQueue.add(request).setRetryPolicy(new RetryPolicy() {
      @Override
      public int getCurrentTimeout() {
        return 10000;
      }

      @Override
      public int getCurrentRetryCount() {
        return 0;
      }

      @Override
      public void retry(VolleyError error) throws VolleyError {
        throw error;
      }
    });
  }

  /**
   * Expects an object with a boolean status and a result object holding a result array; a false
   * status changes nothing, and a missing key or wrong type throws JSONException, which is printed
   * and ends the parsing of that answer.
   */
  public void ParsingMyQuestionsList(String response, int page_number) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      boolean status = jsonObject.getBoolean("status");
      if (status) {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray result_array = result.getJSONArray("result");
        // The empty message is shown only for an empty first page. An empty later page changes
        // nothing, so earlier results or the message stay visible.
        if (page_number == 0 && result_array.length() == 0) {
          empty_text.setVisibility(View.VISIBLE);
          empty_text.setText("No Questions found");
        } else if (result_array.length() > 0) {
          empty_text.setVisibility(View.GONE);
          for (int i = 0; i < result_array.length(); i++) {
            // Each row is read field by field into a GetAllQuestionBean, with question_id, user_id
            // and answer_count as integers and the rest as strings, and appended after rows from
            // earlier pages.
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

            GetAllQuestionBean getAllQuestionBean = new GetAllQuestionBean(question_id, user_id, user_image, user_name, question_title, question_description, category, sub_category, answer_count, created_date);
            getMyQuestion.add(getAllQuestionBean);
          }
          // One notify after the whole page, so the list redraws once per answer rather than once
          // per row.
          recyclerMyQuestionsAdapter.notifyDataSetChanged();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the rows already in the list when the fragment comes back, without asking the server
    // again.
    recyclerMyQuestionsAdapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    // Adds Ask_Questions over container_body on the back stack, so Back returns to this list; it
    // is given an "option" of "Add".
    if (view.getId() == R.id.add_question) {
      Fragment fragment = new Ask_Questions();
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
      fragmentTransaction.add(R.id.container_body, fragment, "AddQuestion").addToBackStack(
        null).commit();
      Bundle args = new Bundle();
      args.putString("option", "Add");
      args.putString("id", "id");
      fragment.setArguments(args);
    }
  }
}
