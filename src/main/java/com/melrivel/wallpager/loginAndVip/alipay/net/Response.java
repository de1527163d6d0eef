/*
 * Holds the outcome of one request: status code, body, URL, listener, request parameters and
 * exception. Each is read by a no-argument method and written by a one-argument method of the same
 * name.
 */
package com.melrivel.wallpager.loginAndVip.alipay.net;

import java.io.Serializable;

/**
 * 响应
 */
public class Response implements Serializable {

    private int code;
    private String body;
    private String url;
    private HttpListener httpListener;
    private RequestParams requestParams;
    /**
     * null unless exception(Exception) has been called.
     */
    private Exception exception;

    /**
     * 返回的响应码
     */
    public int code() {
        return code;
    }

    /**
     * Stores the code as given, with no range check.
     */
    public void code(int code) {
        this.code = code;
    }

    /**
     * 响应内容
     */
    public String body() {
        return body;
    }

    /**
     * Stores the body as given, null included.
     */
    public void body(String body) {
        this.body = body;
    }

    /**
     * 请求接口
     */
    public String url() {
        return url;
    }

    public void url(String url) {
        this.url = url;
    }

    /**
     * 请求参数
     */
    public RequestParams requestParams() {
        return requestParams;
    }

    public void requestParams(RequestParams requestParams) {
    }

    /**
     * 回调
     */
    public HttpListener listener() {
        return httpListener;
    }

    public void listener(HttpListener httpListener) {
        this.httpListener = httpListener;
    }

    /**
     * 异常
     */
    public Exception exception() {
        return exception;
    }

    public void exception(Exception exception) {
        this.exception = exception;
    }
}
