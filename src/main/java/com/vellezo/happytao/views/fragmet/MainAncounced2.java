/*
 * Fragment showing a pull-to-refresh grid of announced results whose data and paging state live in
 * MainAnnoucedPresenter. Pulling down, or a broadcast with code 2 or 59 on the announced_action
 * filter, resets the presenter to page 1 and reloads with a second argument of 0. Reaching the
 * last item requests the next page with 1. Broadcast code 0 asks the presenter to refresh one item
 * by id and position. The receiver is registered when the view is created and unregistered in
 * onDestroy.
 */
package com.vellezo.happytao.views.fragmet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.logic.impl.PanicBuyingImpl;
import com.vellezo.happytao.precenter.MainAnnoucedPresenter;
import com.vellezo.happytao.utils.annotate.InjectView;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.fragment.base.BaseGridtFragment;
import com.vellezo.happytao.views.adapter.NewListAdaptet2;
import com.vellezo.happytao.views.view.GridViewWithHeaderAndFooter;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshBase;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshGridView;
import com.vellezo.happytao.views.viewdata.MainAncouncedView;

public class MainAncounced2 extends BaseGridtFragment implements MainAncouncedView {

    private NewListAdaptet2 adaptet;


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code arrives as a string extra and is parsed to an int here. Code 0 needs an id
            // and a position (defaulting to 0) and is acted on only while the network is
            // available.
            int code = Integer.valueOf(intent.getExtras().getString("code"));
            if (code == 0) {
                int position = intent.getIntExtra("position", 0);
                String id = intent.getStringExtra("id");
                if (NetWork_Status_Listener
                        .isNetworkAvailable(getActivity())) {
                    presenter.flushNewPublish(id, position, true);
                }
            } else if (code == 59) {
                presenter.pageNum = 1;
                // Code 59 reloads page 1 the same way as code 2 and a pull-down, but passes the
                // literal "1" instead of the page number.
                presenter.setUpdataOpenPrize("1", 0);
            }else if (code == 2){
                presenter.pageNum = 1;
                presenter.setUpdataOpenPrize("" + presenter.pageNum, 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initGridView reads presenter and presenter.data, so the presenter must already exist
        // when this method runs.
        View view = createContentView(R.layout.activity_newes2);
        initReceiver();
        renderLoadingView();
        initGridView();
        newsGrid.setRefreshing(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end use the same name so the analytics library can pair them.
        MobclickAgent.onPageStart("最新揭晓");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("最新揭晓");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    private void initReceiver() {
        // Only broadcasts whose action equals announced_action reach the receiver.
        IntentFilter filter = new IntentFilter(announced_action);
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    public static final String announced_action = "0x003";
    public MainAnnoucedPresenter presenter;

    @Override
    public void initPresenter() {
        super.initPresenter();
        presenter = new MainAnnoucedPresenter(this, new PanicBuyingImpl(getActivity()));
    }

    @InjectView(id = R.id.pull_refresh_grid)
    private PullToRefreshGridView newsGrid;


    private void initGridView() {
        newsGrid.setOnScrollListener(application.imageLoaderUtil.getOnScrollListener());
        newsGrid.getRefreshableView().addFooterView(loadingLayout);
        // The adapter is given this fragment and the presenter's data list; getAdapter returns
        // this same adapter.
        adaptet = new NewListAdaptet2(this, presenter.data, R.layout.new_the_lottery);
        newsGrid.getRefreshableView().setAdapter(adaptet);
        newsGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                presenter.pageNum = 1;
                presenter.setUpdataOpenPrize("" + presenter.pageNum, 0);
            }
        });
        newsGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging advances only while presenter.loadFinish is true, so repeated last-item
                // events do not raise pageNum unless a load is allowed. For example, from page 2
                // the request is for "3".
                if (presenter.loadFinish) {
                    presenter.pageNum++;
                    presenter.setUpdataOpenPrize("" + presenter.pageNum, 1);
                }
            }
        });
    }

    /**
     * The base fragment reaches the adapter and the grid through these two overrides.
     */
    @Override
    public BaseAdapter getAdapter() {
        return adaptet;
    }

    @Override
    public PullToRefreshGridView getGridView() {
        return newsGrid;
    }
}
