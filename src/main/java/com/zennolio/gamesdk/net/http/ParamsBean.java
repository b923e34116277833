/*
 * Mutable holder for one request's settings: the URL, tag, parameter map, pre-built parameter
 * string, headers and loading-dialog options. Getters and setters do no checks, so any field may
 * be null or false.
 */
package com.zennolio.gamesdk.net.http;

import android.app.Activity;

import java.util.Map;

/**
 * 一次请求的参数
 */
public class ParamsBean {
    private String url;
    private Object tag;
    /**
     * Key and value request parameters, kept apart from the mParameters string.
     */
    private Map<String, String> params;
    private Map<String, String> headers;
    /**
     * A single pre-built parameter string carried next to the params map.
     */
    private String mParameters;
    /**
     * Activity that hosts the loading dialog; only needed when showprogressDia is true.
     */
    private Activity mActivity;
    /**
     * False by default, so a bean that never sets it shows no loading dialog, which GetRequest
     * relies on.
     */
    private boolean showprogressDia;
    /**
     * Text for the loading dialog; null when it is never set.
     */
    private String diaMsg;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getmParameters() {
        return mParameters;
    }

    public void setmParameters(String mParameters) {
        this.mParameters = mParameters;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public boolean isShowprogressDia() {
        return showprogressDia;
    }

    public void setShowprogressDia(boolean showprogressDia) {
        this.showprogressDia = showprogressDia;
    }

    public String getDiaMsg() {
        return diaMsg;
    }

    public void setDiaMsg(String diaMsg) {
        this.diaMsg = diaMsg;
    }
}
