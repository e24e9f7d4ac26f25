/*
 * Base for a typed request: a subclass supplies its parameters through getHttpRequestBean and may
 * override callBack to receive the parsed reply. The constructor records the subclass's type
 * argument so HttpUtil can convert the response data into that type.
 */
package com.vellezo.happytao.utils.net.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 所有请求的接口
 *
 * @param <T> 返回的类型
 */
public abstract class HttpBean<T> {

    private Type responseClass;

    /**
     * 创建HttpBean
     */
    protected HttpBean() {
        Type type = getClass().getGenericSuperclass();
        // This needs a direct subclass with a concrete argument. For example,
        // HttpBean<List<String>> records List<String>. A raw subclass makes the cast throw
        // ClassCastException.
        Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
        setResponseClass(trueType);
    }

    /**
     * 新建HttpRequestBean 并提供给HttpUtil使用
     *
     * @return
     */
    public abstract HttpRequestBean getHttpRequestBean();

    /**
     * 异步回调函数
     */
    protected void callBack(HttpResponseBean<T> respnseBean) {

    }

    public Type getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Type responseClass) {
        this.responseClass = responseClass;
    }
}
