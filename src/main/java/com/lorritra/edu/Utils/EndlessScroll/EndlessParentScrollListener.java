/*
 * Pages a list that sits inside a NestedScrollView, where the list itself does not scroll. Each
 * scroll change compares the adapter's item count with the last count seen. That tells it whether
 * the previous page has arrived or the list has shrunk. When the parent is scrolled down to its
 * bottom and no load is pending, it asks the subclass for the next page.
 */
package com.lorritra.edu.Utils.EndlessScroll;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Asks for the next page when the scrolling parent of a list reaches its bottom. Pages count from 0.
 */
public abstract class EndlessParentScrollListener implements NestedScrollView.OnScrollChangeListener {

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessParentScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int totalItemCount = layoutManager.getItemCount();
        // Any shrink resets paging to page 0. loading stays true only when the list is now empty,
        // so that the next non-empty count is taken as the first page. After a partial shrink, the
        // next bottom scroll asks for page 1.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // A higher count while loading means the requested page arrived, which allows the next
        // request.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // The parent is at its bottom once scrollY covers the child's height minus the visible
        // height. For example, a 2000 px child in an 800 px view is at the bottom from scrollY
        // 1200.
        boolean atBottom = v.getChildCount() > 0 && scrollY >= v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
        // scrollY > oldScrollY limits loading to downward scrolls, and loading set below blocks
        // repeat calls until the count grows.
        if (!loading && atBottom && scrollY > oldScrollY) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
