/*
 * Fetches TestBean pages into the public list through an inline callback instead of base-class
 * hooks: on success loadStatus picks replacing or appending, and on failure the fail view is shown
 * and the refresh is ended. testBtnClick shows a message and alternately hides and shows loading.
 */
package com.vellezo.happytao.precenter.test;

import com.vellezo.happytao.model.bean.HistoryBean;
import com.vellezo.happytao.model.bean.test.TestBean;
import com.vellezo.happytao.model.logic.ECService;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseListPresenter;
import com.vellezo.happytao.views.viewdata.test.TestView;

import java.util.ArrayList;
import java.util.List;

public class TestPresenter extends
		BaseListPresenter<TestView, ECService> {
	boolean isShow = true;
	boolean isOne = true;
	public List<HistoryBean> list = new ArrayList<HistoryBean>();

	public TestPresenter(TestView dataView, ECService service) {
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

	public void getTestInfo(String productid, String pageNo,
			final int loadStatus) {

		// The anonymous callback captures loadStatus, hence final; any value other than 0 or 1
		// leaves the list untouched on success.
		service.getTestInfo(productid, pageNo,
				new MyAsynTask.PostUI<TestBean>() {

					@Override
					public void onSuccessPostUI(ResponseResult<TestBean> r) {
						// 0: refresh, 1: load more
						switch (loadStatus) {
						case 0:
							dataView.hideFailView();
							refreshData2List(list, r.result.data);
							break;
						case 1:
							addModeData2List(list, r.result.data);
							break;
						}
					}

					@Override
					public void onFailPostUI(String errorMsg) {
						dataView.showFailView(errorMsg);
						// Runs for both load modes, so load-more failures also end the refresh.
						onRefreshComplete();
					}

				});
	}

}
