/*
 * Declares one asynchronous call whose MyIcodeListBean result reaches the caller through a
 * MyAsynTask.PostUI callback.
 */
package com.vellezo.happytao.model.logic;

import com.vellezo.happytao.model.bean.MyIcodeListBean;
import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.utils.MyAsynTask;

public interface MemberService extends BaseListService{
	void getExchangeCode(MyAsynTask.PostUI<MyIcodeListBean> postUI);
}
