/*
 * Adds list-loading status texts and load-state codes to the result codes from BaseService.
 */
package com.vellezo.happytao.model.logic.base;

public interface BaseListService extends BaseService {

	String LOAD_MORE_DATA = "正在加载更多...";
	String LAST_DATA = "已经是最后一条数据";
	String NO_DATA = "没有任何记录";

	int REFRESH_DATA = 0;// 刷新
	int MORE_DATA = 1;// 有更多数据

	int LOAD_FAIL = 3;// 加载失败
}
