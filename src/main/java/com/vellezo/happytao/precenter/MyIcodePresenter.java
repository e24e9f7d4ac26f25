/*
 * Loads the member's exchange codes into a list: getExchangeCode fetches them, and by the caller's
 * load status the reply's codes either replace data (0) or are appended to it (1).
 */
package com.vellezo.happytao.precenter;

import com.vellezo.happytao.model.bean.MyIcodeListBean;
import com.vellezo.happytao.model.logic.MemberService;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseSingleListPresenter;
import com.vellezo.happytao.views.viewdata.base.LoadDataListView;

import java.util.ArrayList;
import java.util.List;

public class MyIcodePresenter extends
		BaseSingleListPresenter<MyIcodeListBean, LoadDataListView, MemberService> {

	public List<String> data = new ArrayList<String>();
	public MyIcodeListBean icode;
	/**
	 * While true, each fetch shows the loading view; the first reply of either kind hides it and
	 * clears the flag.
	 */
	boolean isOne = true;

	public MyIcodePresenter(LoadDataListView dataView, MemberService service) {
		super(dataView, service);
	}

	/*
	 * 获取兑换码
	 */
	public void getExchangeCode(int loadStatus) {
		if (isOne) {
			dataView.showLoading();
		}
		service.getExchangeCode(getPostUI(loadStatus));
	}

	@Override
	protected void loadMoreView(ResponseResult<MyIcodeListBean> r) {
		addModeData2List(data, r.result.codes);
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
	protected void refreshView(ResponseResult<MyIcodeListBean> r) {
		if (isOne) {
			dataView.hideLoading();
			isOne = false;
		}
		// Kept only on refresh; a load-more reply leaves icode at the earlier value.
		icode = r.result;
		dataView.hideFailView();
		refreshData2List(data, r.result.codes);
	}

}
