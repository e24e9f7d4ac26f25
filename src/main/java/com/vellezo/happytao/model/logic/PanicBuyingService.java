/*
 * Declares three asynchronous requests: a paged list, a per-product refresh and a broadcast list.
 * Each hands its typed result to a MyAsynTask.PostUI callback instead of returning it, and the
 * list-status constants come from BaseListService.
 */
package com.vellezo.happytao.model.logic;

import com.vellezo.happytao.model.bean.MainBroadcast;
import com.vellezo.happytao.model.bean.NewBean2;
import com.vellezo.happytao.model.bean.NewListBean;
import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.utils.MyAsynTask;

import java.util.List;

public interface PanicBuyingService extends BaseListService {
	
	void setUpdataOpenPrize(String pageNo, MyAsynTask.PostUI<NewListBean> postUI);
	
	void flushNewPublish(String productid, MyAsynTask.PostUI<NewBean2> postUI);

	void getBroadcastInfo(MyAsynTask.PostUI<List<MainBroadcast>> postUI);
}
