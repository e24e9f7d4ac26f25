/*
 * Keeps a package-private HistoryBean list filled from TestBean responses: the refresh hook
 * replaces its contents through refreshData2List and the load-more hook appends through
 * addModeData2List. It shows no loading indicator, hides no fail view and has no request method of
 * its own.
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

public class TSpresenter extends
		BaseSingleListPresenter<TestBean, TestView, ECService> {
	List<HistoryBean> data = new ArrayList<HistoryBean>();

	public TSpresenter(TestView dataView, ECService service) {
		super(dataView, service);
	}

	@Override
	protected void loadMoreView(final ResponseResult<TestBean> r) {
		addModeData2List(data, r.result.data);
	}

	@Override
	protected void loadFailView(String errorMsg) {
	}

	@Override
	protected void refreshView(final ResponseResult<TestBean> r) {
		
		refreshData2List(data, r.result.data);
	}
	 
}
