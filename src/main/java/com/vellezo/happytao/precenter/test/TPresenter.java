/*
 * Drives a TestView list screen: getTestInfo sends a request with a callback from getPostUI, and
 * the overridden hooks fill the public list, replacing it on refresh and appending on load-more.
 * The loading indicator is tied to isOne, which the first refresh or failure clears.
 */
package com.vellezo.happytao.precenter.test;

import com.vellezo.happytao.model.bean.HistoryBean;
import com.vellezo.happytao.model.bean.test.TestBean;
import com.vellezo.happytao.model.logic.ECService;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseSingleListPresenter;
import com.vellezo.happytao.views.viewdata.test.TestView;

import java.util.ArrayList;
import java.util.List;

public class TPresenter extends
		BaseSingleListPresenter<TestBean,TestView,ECService> {
	/**
	 * Tracks which way the next testBtnClick toggles the loading indicator; the first click hides
	 * it.
	 */
	boolean isShow = true;
	boolean isOne = true;
	public List<HistoryBean> list = new ArrayList<HistoryBean>();
	
	public TPresenter(TestView dataView, ECService service) {
		super(dataView, service);
	}

	public void testBtnClick() {
		dataView.showMsg("this is btn click");
		if (isShow) {
			dataView.hideLoading();
			isShow = false;
		} else {
			dataView.showLoading();
			isShow = true;
		}

	}

	@Override
	protected void loadMoreView(ResponseResult<TestBean> r) {
		addModeData2List(list, r.result.data);
	}

	public void getTestInfo(String productid, String pageNo,
			int loadStatus) {
		// Loading is shown while isOne is true, which lasts until refreshView or loadFailView
		// first clears it.
		if (isOne) {
			dataView.showLoading();
		}
		service.getTestInfo(productid, pageNo,
				getPostUI(loadStatus));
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
	protected void refreshView(ResponseResult<TestBean> r) {
		if (isOne) {
			dataView.hideLoading();
			isOne = false;
		}
		dataView.hideFailView();
		refreshData2List(list, r.result.data);
	}
	 
}
