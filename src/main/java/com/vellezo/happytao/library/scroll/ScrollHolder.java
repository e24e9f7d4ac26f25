/*
 * Callback contract for scrolling of a ScrollView, AbsListView or RecyclerView. The ScrollView and
 * list callbacks also receive the header height, and adjustScroll receives both a header height
 * and a scroll height.
 */
package com.vellezo.happytao.library.scroll;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollHolder {

    void adjustScroll(int headerHeight, int scrollHeight);

    void onScrollViewScroll(ScrollView scrollView, int l, int t, int oldl, int oldt, int headerHeight);

    void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int headerHeight);

    void onRecyclerViewScroll(RecyclerView recyclerView, int dx, int dy);
}
