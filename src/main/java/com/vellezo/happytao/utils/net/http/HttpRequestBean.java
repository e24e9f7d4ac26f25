/*
 * Holds one request's parameters, its method flag and whether the cached phone parameter is
 * appended, and can serialize itself to JSON.
 */
package com.vellezo.happytao.utils.net.http;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 进行Http请求的对象
 */
public class HttpRequestBean {

    /**
     * 方式 0post方式 1get
     */
    private int httpMethod = 0;

    /**
     * Key/value pairs to send. This is null after the no-arg constructor, so it must be set before
     * HttpUtil.post, which iterates it whenever the bean is non-null.
     */
    private Map<String, String> paramList;

    /**
     * 是否附加手机参数
     */
    private boolean withPhoneParams = true;

    public HttpRequestBean(){

    }
    public HttpRequestBean(Map<String, String> paramList) {
        this.paramList = paramList;
    }

    public void setWithPhoneParams(boolean withPhoneParams) {
        this.withPhoneParams = withPhoneParams;
    }

    public boolean isWithPhoneParams() {
        return withPhoneParams;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getParamList() {
        return paramList;
    }

    public void setParamList(Map<String, String> paramList) {
        this.paramList = paramList;
    }

    /**
     * fastjson writes the getter properties httpMethod, paramList and withPhoneParams; HttpUtil
     * encrypts this string and sends it as jsonData.
     */
    public String toJson() {
        return JSON.toJSONString(this);

    }

}
