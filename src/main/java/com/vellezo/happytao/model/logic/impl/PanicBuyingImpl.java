/*
 * Implements PanicBuyingService by wrapping each request in an anonymous HttpBean. That bean, a
 * fixed endpoint, the caller's PostUI callback and the Context from the constructor all go to
 * HttpUtil.asynCallByTask. Each method only starts the call and returns. Producing the NewBean2,
 * NewListBean or List of MainBroadcast result, and delivering it, happen in HttpUtil and the
 * callback.
 */
package com.vellezo.happytao.model.logic.impl;

import android.content.Context;

import com.vellezo.happytao.model.bean.MainBroadcast;
import com.vellezo.happytao.model.bean.NewBean2;
import com.vellezo.happytao.model.bean.NewListBean;
import com.vellezo.happytao.model.logic.PanicBuyingService;
import com.vellezo.happytao.model.logic.base.BaseImpl;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.utils.net.http.HttpBean;
import com.vellezo.happytao.utils.net.http.HttpRequestBean;
import com.vellezo.happytao.utils.net.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanicBuyingImpl extends BaseImpl implements PanicBuyingService {

	private Context context;

	public PanicBuyingImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void flushNewPublish(final String productid, MyAsynTask.PostUI<NewBean2> postUI) {
		// The final productid is captured by the anonymous HttpBean and put into a new map each
		// time getHttpRequestBean runs. A null id is therefore stored in the HashMap as a null
		// value rather than rejected here.
		HttpBean<NewBean2> httpBean = new HttpBean<NewBean2>() {
			@Override
			public HttpRequestBean getHttpRequestBean() {
				Map<String, String> paramList = new HashMap<String, String>();
				paramList.put("productid", productid);
				HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);
				httpRequestBean.setHttpMethod(1);
				return httpRequestBean;
			}
		};
		HttpUtil.asynCallByTask(context, httpBean, "https://api.shop-service.example/flush_new_publish", postUI);

	}

	@Override
	public void setUpdataOpenPrize(final String pageNo, MyAsynTask.PostUI<NewListBean> postUI) {
		// Follows the same pattern as flushNewPublish, but the only parameter is the page number,
		// sent as the caller's string with no check.
		HttpBean<NewListBean> httpBean = new HttpBean<NewListBean>() {
			@Override
			public HttpRequestBean getHttpRequestBean() {
				Map<String, String> paramList = new HashMap<String, String>();
				paramList.put("pageNo", pageNo);
				HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);
				httpRequestBean.setHttpMethod(1);
				return httpRequestBean;
			}
		};
		HttpUtil.asynCallByTask(context, httpBean, "https://api.shop-service.example/new_publish", postUI);
	}

	@Override
	public void getBroadcastInfo(MyAsynTask.PostUI<List<MainBroadcast>> postUI) {
		// No parameters are sent, and the result type is a List of MainBroadcast rather than a
		// single bean.
		HttpBean<List<MainBroadcast>> httpBean = new HttpBean<List<MainBroadcast>>() {
			@Override
			public HttpRequestBean getHttpRequestBean() {
				Map<String, String> paramList = new HashMap<String, String>();
				HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);
				httpRequestBean.setHttpMethod(1);
				return httpRequestBean;
			}
		};
		HttpUtil.asynCallByTask(context, httpBean, "https://api.shop-service.example/notify_winer",postUI);
	}

}
