/*
 * Static helpers that send requests through one shared xUtils HttpUtils instance and hand results
 * to the caller's RequestCallBack without blocking. Parameters arrive as parallel name and value
 * arrays. They become query-string pairs for POST or GET, or an encrypted JSON payload in
 * asynCall; download saves a file. The shared instance is created lazily by whichever method runs
 * first.
 */
package com.vellezo.happytao.utils.net.http;

import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.vellezo.happytao.utils.DesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpUtilsManager {

    /**
     * getInstance creates this with 10 request threads and the other senders with 6, so the pool
     * size depends on which runs first.
     */
    private static HttpUtils httpUtils;

    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
            httpUtils.configRequestThreadPoolSize(10);
            httpUtils.configResponseTextCharset("UTF-8");
        }
        return httpUtils;
    }
    /**
     * 通过post发送请求
     * @param requestUrl 请求url
     * @param paramsName 参数名
     * @param paramsValue 参数值，需要和参数名 对应
     * @param callBack 回调处理类
     */
    public  static  void sendRequest(String requestUrl,String[] paramsName,String[] paramsValue,RequestCallBack<String> callBack){
        // Names and values are paired by index up to paramsValue.length, so paramsName must be at
        // least as long. Each pair goes into the URL's query string of this POST. The call returns
        // at once and the reply goes to callBack.
        RequestParams params = new RequestParams();
        if(paramsValue!=null&&paramsValue.length>0){
            for(int i = 0;i<paramsValue.length;i++){
                params.addQueryStringParameter(paramsName[i],paramsValue[i]);
            }
        }
        if (httpUtils == null) {
            httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
            httpUtils.configRequestThreadPoolSize(6);
            httpUtils.configResponseTextCharset("UTF-8");
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, callBack);
    }

    /**
     * 通过get发送请求
     * @param requestUrl 请求url
     * @param paramsName 参数名
     * @param paramsValue 参数值
     * @param callBack 回调函数
     */
    public  static  void sendRequest_get(String requestUrl,String[] paramsName,String[] paramsValue,RequestCallBack<String> callBack){
        // Example: names {a, b} and values {1, x y} give requestUrl + "?a=1&b=x%20y&". The
        // trailing & is kept, and with no values nothing is appended.
        StringBuilder sb = new StringBuilder(requestUrl);
        String pName;
        String pValue;
        if(paramsValue!=null&&paramsValue.length>0){
            sb.append("?");
            for(int i = 0;i<paramsValue.length;i++){
                pName = paramsName[i];
                pValue = paramsValue[i];
                sb.append(pName);
                sb.append("=");
                sb.append(Uri.encode(pValue));
                sb.append("&");
            }
        }
        if (httpUtils == null) {
            httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
            httpUtils.configRequestThreadPoolSize(6);
            httpUtils.configResponseTextCharset("UTF-8");
        }
            httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(),
                    callBack);

    }
    /**
     * Saves the file at url to the target path, using the getInstance configuration when it
     * creates the client.
     */
    public static void download(String url,String target,RequestCallBack<File> requestCallBack){
        getInstance().download(url,target,requestCallBack);

    }

    /**
     * xUtil
     * @param requestUrl
     * @param paramsName
     * @param paramsValue
     * @param callBack
     */
    public  static  void asynCall(String requestUrl,String[] paramsName,String[] paramsValue,RequestCallBack<String> callBack){
        // Pairs names and values into a map, where a repeated name keeps its last value, then
        // wraps it in an HttpRequestBean and sends the encrypted JSON as jsonData. This is the
        // same format as HttpUtil.xUtilPost but without waiting. If building or encrypting throws,
        // the trace is printed and the request goes out without jsonData.
        RequestParams params = new RequestParams();
        Map<String, String> paramList = new HashMap<String, String>();
        try {
            if (paramsValue != null && paramsValue.length > 0) {
                for (int i = 0; i < paramsValue.length; i++) {
                    paramList.put(paramsName[i], paramsValue[i]);
                }

                HttpRequestBean httpRequestBean = new HttpRequestBean(paramList);

                String jsonData = httpRequestBean.toJson();

                jsonData = DesUtil.encryptData2(jsonData);

                params.addQueryStringParameter("jsonData", jsonData);
            } else {
                params.addQueryStringParameter("jsonData", "");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if (httpUtils == null) {
            httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
            httpUtils.configRequestThreadPoolSize(6);
            httpUtils.configResponseTextCharset("UTF-8");
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, callBack);
    }
}
