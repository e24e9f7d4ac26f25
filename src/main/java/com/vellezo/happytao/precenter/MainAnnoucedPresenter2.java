/*
 * Loads the prize-draw grid as GoodRecent entries: setUpdataOpenPrize fetches a page, and the base
 * class routes the reply to refreshView, loadMoreView or loadFailView.
 */
package com.vellezo.happytao.precenter;

import com.vellezo.happytao.model.bean.GoodRecent;
import com.vellezo.happytao.model.bean.NewListBean;
import com.vellezo.happytao.model.logic.PanicBuyingService;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseSingleGridPresenter;
import com.vellezo.happytao.views.viewdata.MainAncouncedView;

import java.util.ArrayList;
import java.util.List;

public class MainAnnoucedPresenter2 extends
		BaseSingleGridPresenter<NewListBean, MainAncouncedView, PanicBuyingService> {
	private static final String TAG = MainAnnoucedPresenter.class
			.getSimpleName();
	public List<GoodRecent> data = new ArrayList<GoodRecent>();
	/**
	 * While true, each fetch shows the loading view; the first reply, success or failure, hides it
	 * and clears the flag.
	 */
	private boolean isOne = true;
	public boolean isPrizeOpen = true;
	private int callFlushNewPulishTimes;

	public MainAnnoucedPresenter2(MainAncouncedView dataView,
			PanicBuyingService service) {
		super(dataView, service);
	}

	/*
	 * 获取开奖数据
	 */
	public void setUpdataOpenPrize(String pageNo, int loadStatus) {
		if (isOne) {
			dataView.showLoading();
		}
		service.setUpdataOpenPrize(pageNo, getPostUI(loadStatus));
	}

	private void prizeAllOpen2updateList() {
	}

	@Override
	protected void loadMoreView(ResponseResult<NewListBean> r) {
		// Appends the page to data; a null page or one under 10 items also ends paging.
		addModeData2Grid(data, r.result.data);
	}

	@Override
	protected void loadFailView(String errorMsg) {
		if (isOne) {
			dataView.hideLoading();
			isOne = false;
		}
		dataView.showFailView(errorMsg);
		onRefreshComplete();
	}

	@Override
	protected void refreshView(ResponseResult<NewListBean> r) {
		if (isOne) {
			dataView.hideLoading();
			isOne = false;
		}
		dataView.hideFailView();
		// Replaces data with the page; an empty page shows the empty message.
		refreshData2Grid(data, r.result.data);
	}

}
