/*
 * Loads one TestBean result: getSingle shows loading and passes the base-class callback to the
 * service, and both outcome hooks hide loading before showing either the whole result or the
 * error.
 */
package com.vellezo.happytao.precenter.test;

import com.vellezo.happytao.model.bean.test.TestBean;
import com.vellezo.happytao.model.logic.ECService;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseSinglePresenter;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

public class TSinglePresenter extends
		BaseSinglePresenter<TestBean, LoadDataView, ECService> {
	public TSinglePresenter(LoadDataView dataView, ECService service) {
		super(dataView, service);
	}

	public void getSingle() {
		dataView.showLoading();
		service.getSingle(getPostUI());
	}

	@Override
	protected void loadFailView(String errorMsg) {
		dataView.hideLoading();
		dataView.showMsg(errorMsg);
		// The same error text goes both to a message and to the fail view.
		dataView.showFailView(errorMsg);
	}

	@Override
	protected void refreshView(final ResponseResult<TestBean> r) {
		dataView.hideLoading();
		dataView.showRefreshView(r.result);
	}
	 
}
