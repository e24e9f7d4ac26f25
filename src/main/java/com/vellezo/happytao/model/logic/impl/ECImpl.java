/*
 * Implements the ECService request by building an anonymous HttpBean whose parameters come from
 * the method arguments. It passes that bean, a fixed endpoint, the stored Context and the caller's
 * callback to HttpUtil.asynCallByTask. The method returns at once, and the TestBean result reaches
 * the caller only through PostUI.
 */
package com.vellezo.happytao.model.logic.impl;

import android.content.Context;

import com.vellezo.happytao.model.bean.test.TestBean;
import com.vellezo.happytao.model.logic.ECService;
import com.vellezo.happytao.model.logic.base.BaseImpl;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.utils.net.http.HttpBean;
import com.vellezo.happytao.utils.net.http.HttpRequestBean;
import com.vellezo.happytao.utils.net.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ECImpl extends BaseImpl implements ECService {
	private Context context;

	public ECImpl(Context context) {
		this.context = context;
	}

	@Override
	public void getTestInfo(final String productid, final String pageNo, MyAsynTask.PostUI<TestBean> postUI) {
		// productid and pageNo are final so the anonymous class can capture them. The map is built
		// when getHttpRequestBean runs, not at this line.
		HttpBean<TestBean> httpBean = new HttpBean<TestBean>() {
			@Override
			public HttpRequestBean getHttpRequestBean() {
				Map<String, String> paramList = new HashMap<String, String>();
				paramList.put("productid", productid);
				paramList.put("pageNo", pageNo);
				HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);
				httpRequestBean.setHttpMethod(1);
				return httpRequestBean;
			}
		};
		HttpUtil.asynCallByTask(context, httpBean, "https://api.shop-service.example/history_win_bills", postUI);

	}
	@Override
	public void getSingle(MyAsynTask.PostUI<TestBean> postUI) {
	}

}
