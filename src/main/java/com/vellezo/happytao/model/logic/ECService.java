/*
 * Declares asynchronous calls that hand TestBean results to a MyAsynTask.PostUI callback. It also
 * inherits the list-status constants from BaseListService.
 */
package com.vellezo.happytao.model.logic;

import com.vellezo.happytao.model.bean.test.TestBean;
import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.utils.MyAsynTask;

public interface ECService extends BaseListService{

	void getTestInfo(String productid,String pageNo,MyAsynTask.PostUI<TestBean> postUI);
	
	void getSingle(MyAsynTask.PostUI<TestBean> postUI);
}
