/*
 * Sets up and fills a horizontal list of recommended courses inside an existing view tree. with
 * looks up the views once. init styles them, attaches the adapter, wires the title toggle and
 * starts the request. Its callbacks then fill the adapter and keep the "no data" label in step
 * with the list's visibility and emptiness. A null root turns every method into a no-op.
 */
package com.lorritra.edu.Utils;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.adapter.RecommendedAdapter;
import com.lorritra.edu.api.ApiRecommended;
import com.lorritra.edu.api.abstracts.ApiCallback;
import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Fills the "recommended courses" row of a course screen (the views of recommended_courses.xml
 * under root) from recommendation_courses. The current course is left out of the row. A tap on
 * the title shows or hides the row's list.
 */
public class RecommendedController {

    private View root;
    private TextView txtTitleRecommended, recommendedViewAll;
    private RecyclerView recycler;
    private View txtNoData;
    private MaterialProgressBar progress;
    private RecommendedAdapter adapter;
    private final List<RecommendedCourse> recommendedList = new ArrayList<>();

    private RecommendedController(View root) {
        this.root = root;
        // With a null root the view fields stay null. init and makeListHide check root first, so
        // they never touch those fields.
        if (root == null) return;
        txtTitleRecommended = (TextView) root.findViewById(R.id.txtTitleRecommended);
        recommendedViewAll = (TextView) root.findViewById(R.id.recommendedViewAll);
        recycler = (RecyclerView) root.findViewById(R.id.recyclerRecommended);
        txtNoData = root.findViewById(R.id.txtNoData);
        progress = (MaterialProgressBar) root.findViewById(R.id.progress);
    }

    public static RecommendedController with(View root) {
        return new RecommendedController(root);
    }

    /**
     * Must be called once, after with, before the row shows anything. The listener receives taps
     * on recommended courses.
     */
    public void init(final String courseId, ItemClickListener<RecommendedCourse> listener) {
        if (root == null) return;
        txtTitleRecommended.setTypeface(App.getOpenSansRegular(), Typeface.BOLD);
        // The row already holds every recommendation, so there is no further list to open here.
        recommendedViewAll.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));

        // The adapter is given recommendedList. The emptiness checks in the click and API
        // callbacks read that same list.
        adapter = new RecommendedAdapter(recommendedList).setClickListener(listener);
        recycler.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is turned off so that the horizontal row does not take part in the
        // parent's nested-scroll handling.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);

        txtTitleRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title toggles the list. Hiding goes through makeListHide so that the "no
                // data" label hides with it.
                if (recycler.getVisibility() == View.VISIBLE) {
                    makeListHide();
                } else {
                    recycler.setVisibility(View.VISIBLE);
                    // On showing, the label appears only when there is nothing to list.
                    txtNoData.setVisibility(recommendedList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });

        // The request names the current course. Its progress and results arrive through the
        // callback below.
        new ApiRecommended().setCourseId(courseId).makeCall(new ApiCallback() {
            @Override
            public void onApiResponse(String TAG, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without a true "status" leaves the list as it was. The course id
                    // goes to fromJsonArray along with the result array.
                    if (json.optBoolean("status", false)) {
                        adapter.setData(RecommendedCourse.fromJsonArray(json.getJSONArray("result"), courseId), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The label shows only when the list is both visible and empty, so a row the user
                // has collapsed stays collapsed.
                txtNoData.setVisibility(recommendedList.isEmpty() && recycler.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onApiError(String TAG, Exception err) {
                // A failed request leaves the list unchanged and applies the same rule to the
                // label.
                txtNoData.setVisibility(recommendedList.isEmpty() && recycler.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onApiProgress(String TAG, boolean show) {
                // The progress bar follows the request's own show and hide signals.
                progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }, root);
    }

    /**
     * Hides the list of the row, leaving its title, which shows it again.
     */
    public void makeListHide() {
        // The null-root check keeps this callable from outside even when the row does not exist.
        if (root == null) return;
        recycler.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
    }
}
