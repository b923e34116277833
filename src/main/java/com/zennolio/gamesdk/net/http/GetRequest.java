/*
 * Request type for GET calls that fills its own ParamsBean from the constructor arguments.
 */
package com.zennolio.gamesdk.net.http;

import java.util.Map;

public class GetRequest extends XxHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, String mParameters, Map<String, String> headers) {
        super(url, tag, params, mParameters, headers);
        // RequestCall 从 paramsBean 读取加载框设置，GET 请求不显示加载框
        paramsBean = new ParamsBean();
        paramsBean.setUrl(url);
        paramsBean.setTag(tag);
        paramsBean.setParams(params);
        paramsBean.setHeaders(headers);
        paramsBean.setmParameters(mParameters);
    }
}
