/*
 * Carries one request outcome to PostUI: status, error text and payload.
 */
package com.vellezo.happytao.model.utils;

public class ResponseResult<T> {
    public int status;
    public String errorMsg="";
    public T result;
}
