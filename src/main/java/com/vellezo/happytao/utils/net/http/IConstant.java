/*
 * Shared network constants: timeouts in milliseconds, success and error status codes, and three
 * string values.
 */
package com.vellezo.happytao.utils.net.http;

public class IConstant {

    /**
     * 10 * 1000 gives 10,000 ms; the request timeout is twice that.
     */
    public final static int CONNECTIONTIMEOUT = 10 * 1000;
    public final static int REQUESTTIMEOUT = 20 * 1000;


    public final static int http_status_success = 0;
    public final static int http_status_error = 1;
    public final static String H = "203.0.113.10";
    public final static String P = "";
    public final static String PS = "";

}
