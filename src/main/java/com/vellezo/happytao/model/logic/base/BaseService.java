/*
 * Holds the response codes that mark whether a request succeeded or failed.
 */
package com.vellezo.happytao.model.logic.base;

public interface BaseService {
	int HTTP_SUCCESS = 10000;// 返回成功
	int HTTP_FAIL = 10001;// 返回失败
}
