/*
 * Starts the exchange-code request through HttpUtil.asynCallByTask with the Context given at
 * construction. It uses an anonymous HttpBean that supplies an empty parameter map and the same
 * method value, 1, used by the other implementations. The MyIcodeListBean result comes back only
 * through the caller's PostUI callback, never as a return value.
 */
package com.vellezo.happytao.model.logic.impl;

import android.content.Context;

import com.vellezo.happytao.model.bean.MyIcodeListBean;
import com.vellezo.happytao.model.logic.MemberService;
import com.vellezo.happytao.model.logic.base.BaseImpl;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.utils.net.http.HttpBean;
import com.vellezo.happytao.utils.net.http.HttpRequestBean;
import com.vellezo.happytao.utils.net.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class MemberImpl extends BaseImpl implements MemberService {

	/**
	 * Passed to HttpUtil on every request, so it has to be set by the constructor before
	 * getExchangeCode is called.
	 */
	private Context context;

	public MemberImpl(Context context) {
		this.context = context;
	}


	@Override
	public void getExchangeCode(MyAsynTask.PostUI<MyIcodeListBean> postUI) {
		HttpBean<MyIcodeListBean> httpBean = new HttpBean<MyIcodeListBean>() {
			@Override
			public HttpRequestBean getHttpRequestBean() {
				Map<String, String> paramList = new HashMap<String, String>();

				HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);
				httpRequestBean.setHttpMethod(1);
				return httpRequestBean;
			}
		};
		HttpUtil.asynCallByTask(context, httpBean, "https://api.shop-service.example/cashcode", postUI);

	}

}
