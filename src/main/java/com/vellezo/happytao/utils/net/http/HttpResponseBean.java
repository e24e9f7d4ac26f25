package com.vellezo.happytao.utils.net.http;

/** The server's reply envelope {"code", "msg", "data"}, filled by fastjson; errMsg is set by the client. */
public class HttpResponseBean<T> {
    private int code;
    private T msg;
    private T data;
    private String errMsg;

    public HttpResponseBean() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
