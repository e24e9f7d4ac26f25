/*
 * Adds grid-specific members to LoadDataView: access to the adapter, loading view and
 * PullToRefreshGridView, plus hooks to set up loading, refresh and load-more display.
 */
package com.vellezo.happytao.views.viewdata.base;

import android.view.View;
import android.widget.BaseAdapter;

import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshGridView;

/**
 * @ClassName base.LoadDataGridView
 */
public interface LoadDataGridView extends LoadDataView {

    BaseAdapter getAdapter();

    View getLoadingView();

    PullToRefreshGridView getGridView();

    View renderLoadingView();

    void setLoadingView(String message, int loadingIcon);

    void setRefresh();

    void showLoadMoreView();
}
