/*
 * Holds the data of one HTTP request: url, tag, params, headers, pre-encoded parameter string and
 * method, all of which RequestCall reads directly. Builders pass either a ParamsBean or the
 * separate values, then call setMethod and build, which wraps this object in a RequestCall.
 */
package com.zennolio.gamesdk.net.http;

import com.zennolio.gamesdk.net.http.utils.Exceptions;
import com.zennolio.gamesdk.net.net.HttpUtility;

import java.util.Map;

public class XxHttpRequest
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected HttpUtility.HttpMethod method;
    protected String mParameters;
    protected boolean isShowProDia=false;
    /**
     * Set only by the ParamsBean constructor; RequestCall reads its dialog settings before the
     * request starts.
     */
    protected ParamsBean paramsBean;
    protected XxHttpRequest(ParamsBean paramsBean){
        this.paramsBean=paramsBean;
        this.url=paramsBean.getUrl();
        this.tag=paramsBean.getTag();
        this.params=paramsBean.getParams();
        this.headers=paramsBean.getHeaders();
        // method and isShowProDia are not taken from the bean; method arrives later through
        // setMethod.
        this.mParameters=paramsBean.getmParameters();

        if (paramsBean.getUrl() == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    protected XxHttpRequest(String url, Object tag, Map<String, String> params, String mParameters ,Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters=mParameters;

        if (url == null)
        {
            Exceptions.illegalArgument("url can not be null.");
        }
    }
    
    public XxHttpRequest(String url, Object tag, Map<String, String> params, String mParameters ,Map<String, String> headers,boolean isShowProDia)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.mParameters=mParameters;
        this.isShowProDia=isShowProDia;
        if (url == null)
        {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    /**
     * This form leaves mParameters null, which is the value RequestCall then passes to
     * callHttpRequestAndResponse.
     */
    protected XxHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;

        if (url == null)
        {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    public XxHttpRequest setMethod(HttpUtility.HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * The method is read at this moment, so setMethod has to run first; otherwise RequestCall
     * receives null.
     */
    public RequestCall build() {//生成RequestCall对象
        return new RequestCall(this, method);
    }
}
