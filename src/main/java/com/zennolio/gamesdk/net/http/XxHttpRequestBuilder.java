/*
 * Abstract fluent builder for SDK requests. Subclasses fill the protected fields through chained
 * calls that return the builder, and build then turns them into a RequestCall to execute, as
 * activateGame does with addDo, addParams, build and execute.
 */
package com.zennolio.gamesdk.net.http;

import android.app.Activity;

import java.util.Map;

/**
 * 请求组装工具的父类
 */
public abstract class XxHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected Activity mActivity;
    /**
     * Loading-dialog settings, fed by the two isShowprogressDia overloads, one with and one
     * without a message.
     */
    protected boolean isShowprogressDia;
    protected String diaMsg;

    public abstract XxHttpRequestBuilder url(String url);

    public abstract XxHttpRequestBuilder tag(Object tag);

    public abstract XxHttpRequestBuilder headers(Map<String, String> headers);

    public abstract XxHttpRequestBuilder addParams(String key, String val);

    public abstract XxHttpRequestBuilder addThirdParams(String key, String val);

    public abstract XxHttpRequestBuilder addHeader(String key, String val);

    public abstract XxHttpRequestBuilder params(Map<String, String> params);

    public abstract XxHttpRequestBuilder isShowprogressDia(boolean isShow, Activity mActivity);

    public abstract XxHttpRequestBuilder isShowprogressDia(boolean isShow, Activity mActivity, String msg);

    public abstract XxHttpRequestBuilder addDo(String val);

    public abstract XxHttpRequestBuilder overWriteSign(String sign);

    public abstract XxHttpRequestBuilder overWriteTime(String time);

    /**
     * Ends the chain, so call it only after every header and parameter has been added.
     */
    public abstract RequestCall build();
}
