package com.vellezo.happytao.views.viewdata.base;

import android.view.View;
import android.widget.BaseAdapter;

import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshListView;

/**
 * @ClassName base.LoadDataListView
 */
public interface LoadDataListView extends LoadDataView {

    /**
     * 获取data adapter
     *
     * @return
     */
    BaseAdapter getAdapter();

    /**
     * 获取LoadingView
     *
     * @return
     */
    View getLoadingView();

    /**
     * 获取List View
     *
     * @return
     */
    PullToRefreshListView getListView();

    /**
     * 获取LoadingView对象
     *
     * @return
     */
    View renderLoadingView();

    /**
     * 设置loading初始状态
     *
     * @param message
     * @param loadingIcon
     */
    void setLoadingView(String message, int loadingIcon);

    /**
     * 设置List Refresh
     */
    void setRefresh();

    void showLoadMoreView();
}
