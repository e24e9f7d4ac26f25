/*
 * Loads the prize-draw grid into data and keeps it current: flushNewPublish refetches one entry
 * and swaps it in place, and once every entry is open, page 1 is fetched again.
 */
package com.vellezo.happytao.precenter;

import com.vellezo.happytao.model.bean.NewBean2;
import com.vellezo.happytao.model.bean.NewListBean;
import com.vellezo.happytao.model.logic.PanicBuyingService;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.precenter.base.BaseSingleGridPresenter;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.views.viewdata.MainAncouncedView;

import java.util.ArrayList;
import java.util.List;

public class MainAnnoucedPresenter extends
		BaseSingleGridPresenter<NewListBean, MainAncouncedView, PanicBuyingService> {

	public List<NewBean2> data = new ArrayList<NewBean2>();
	/**
	 * While true, each fetch shows the loading view; the first reply, success or failure, hides it
	 * and clears the flag.
	 */
	private boolean isOne = true;
	public boolean isPrizeOpen = true;

	public MainAnnoucedPresenter(MainAncouncedView dataView,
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

	public void flushNewPublish(final String productid, final int position,
			final boolean isRecurrence) {
		service.flushNewPublish(productid, new MyAsynTask.PostUI<NewBean2>() {

			@Override
			public void onSuccessPostUI(ResponseResult<NewBean2> result) {
				// Neither a luck number nor a nickname means the entry is not updated yet; with
				// isRecurrence true it is asked for once more with the flag false, so at most two
				// requests run.
				if (StringUtils.isEmpty(result.result.getLuck_num())
						&& StringUtils.isEmpty(result.result.getNickname())) {
					if (isRecurrence) {
						flushNewPublish(productid, position, false);
					}
				} else {
					if (position < data.size()) {
						data.set(position, result.result);
						dataView.getAdapter().notifyDataSetChanged();
						prizeAllOpen2updateList();
					}
				}

			}

			@Override
			public void onFailPostUI(String errorMsg) {

			}
		});
	}

	private void prizeAllOpen2updateList() {// 全部已经开奖时，10秒后刷新开奖列表
		// With more than 10 entries and the grid scrolled off its top, nothing is scheduled.
		if (data.size() > 10
				&& dataView.getGridView().getRefreshableView()
						.getFirstVisiblePosition() != 0) {
			return;
		}
		// Leaves isPrizeOpen true only if every entry is open, stopping at the first closed one;
		// empty data keeps the previous value.
		for (NewBean2 nb : data) {
			isPrizeOpen = nb.isPrizeOpen;
			if (!nb.isPrizeOpen) {
				break;
			}
		}

		// 10000 ms later page "1" is fetched with status 0, so the reply replaces data.
		if (isPrizeOpen)
			dataView.getGridView().postDelayed(new Runnable() {

				@Override
				public void run() {
					service.setUpdataOpenPrize("1", getPostUI(0));
				}
			}, 10000);
	}

	@Override
	protected void loadMoreView(ResponseResult<NewListBean> r) {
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
		refreshData2Grid(data, r.result.data);
	}

}
