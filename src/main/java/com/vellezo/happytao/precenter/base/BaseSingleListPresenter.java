/*
 * Base for list screens that fetch one result type R per request. getPostUI builds the service
 * callback, routing a success by load status to refreshView or loadMoreView. Those hooks call
 * refreshData2List or addModeData2List to copy items into a caller-owned list and update the
 * adapter, footer, pull-to-refresh state and loadFinish.
 */
package com.vellezo.happytao.precenter.base;

import android.view.View;

import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.views.viewdata.base.LoadDataListView;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

import java.util.List;

public abstract class BaseSingleListPresenter<R, D extends LoadDataListView, S extends BaseListService> extends BaseSinglePresenter<R, LoadDataView, BaseService> {

    public int pageNum = 1;

    /**
     * Same objects as the parent's fields, typed as D and S so list methods are reachable;
     * assigned after super so its null check runs first.
     */
    protected D dataView;
    protected S service;

    public boolean loadFinish = true;

    public BaseSingleListPresenter(D dataView, S service) {
        super(dataView, service);
        this.dataView = dataView;
        this.service = service;

    }

    public final void addModeData2List(List data, List more_data) {
        dataView.hideFailView();
        // A null or short page, e.g. 6 items, sets loadFinish false and hides the loading view; a
        // full page of 10 leaves loadFinish unchanged.
        if (more_data == null || more_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.setLoadingView("已经是最后一条数据", View.GONE);
        }
        if (more_data != null) {
            data.addAll(more_data);
            if (dataView.getAdapter() != null)
                dataView.getAdapter().notifyDataSetChanged();
        }

    }

    public final void refreshData2List(List data, List refresh_data, String emptyMsg) {
        dataView.hideFailView();
        dataView.getListView().onRefreshComplete();
        loadFinish = true;// 有其他数据加载
        if (refresh_data == null || refresh_data.size() == 0) {
            dataView.showFailView(emptyMsg);
        }

        // A page of 0 to 9 items also removes the loading footer; 10 or more keeps it with
        // loadFinish true.
        if (refresh_data == null || refresh_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.getListView().getRefreshableView().removeFooterView(dataView.getLoadingView());
        }
        refreshData(data, refresh_data);
    }

    public final void refreshData(List data, List refresh_data) {
        // Clears first, so a null or empty page empties the list.
        data.clear();
        if (refresh_data != null && refresh_data.size() > 0) {
            data.addAll(refresh_data);
        }
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();
    }

    public final void refreshData2List(List data, List refresh_data) {
        refreshData2List(data, refresh_data, "没有任何记录");
    }

    /**
     * 按加载状态分发结果的回调：0 刷新，1 加载更多
     */
    public final MyAsynTask.PostUI<R> getPostUI(final int loadStatus) {
        return new MyAsynTask.PostUI<R>() {

            @Override
            public void onSuccessPostUI(ResponseResult<R> result) {

                // Any status other than 0 or 1 drops a success silently; a failure always reaches
                // loadFailView.
                switch (loadStatus) {
                    case 0:
                        refreshView(result);

                        break;
                    case 1:
                        loadMoreView(result);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailPostUI(String errorMsg) {
                loadFailView(errorMsg);

            }
        };
    }

    /**
     * Removes the loading footer before ending pull-to-refresh, so a failed load leaves no footer.
     */
    public void onRefreshComplete() {
        dataView.getListView().getRefreshableView().removeFooterView(dataView.getLoadingView());
        dataView.getListView().onRefreshComplete();
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();

    }

    protected abstract void loadMoreView(ResponseResult<R> r);
}
