/*
 * Assembles a GET request. Fluent setters collect the url, tag, headers and query parameters, and
 * build() encodes them into a query string for GetRequest. The first call that adds a parameter
 * fills the map with signed defaults (sign, time, app id, device data) before the caller's entry
 * goes in. The url must already be set at that point, because initParams compares it against one
 * endpoint. Parameters live in an IdentityHashMap, so keys match by reference. A repeated string
 * literal replaces the earlier value, while an equal key built at runtime adds a second entry.
 */
package com.zennolio.gamesdk.net.http;

import android.app.Activity;
import android.net.Uri;

import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.net.HttpUtility;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.utils.SystemUtil;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * GET请求组装工具
 */
public class GetBuilder extends XxHttpRequestBuilder {
	
	@Override
	public GetBuilder url(String url) {
		this.url = url;
		return this;
	}
	@Override
	public GetBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}
	@Override
	public GetBuilder headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}
	
	/**
	 * 初始化系统默认提交的参数
	 */
	private void initParams(){
		String mAppId = XxBaseInfo.gAppId;
		// Seconds, not milliseconds: 5,500 ms becomes 5. The same value is both signed and sent as
		// time.
		long timeStamp = System.currentTimeMillis()/1000;
		String sign = MD5.getMD5String(XxBaseInfo.gAppKey+timeStamp);
		// For this one endpoint, the signature covers app id, time and channel id instead of app
		// key and time.
		if(url.equals("http://api.example/mpsw/lyZt.php")){
			sign = MD5.getMD5String(mAppId+timeStamp+XxBaseInfo.gChannelId);
		}
		// Only reached while params is null, so a map set through params() is never overwritten
		// with defaults.
		this.params = new IdentityHashMap<>();
		params.put("sign", sign);
		params.put("time", timeStamp+"");
		params.put("appid", mAppId);
		params.put("version", XxBaseInfo.gVersion);
		params.put("os", "android");
		params.put("placeid",CommonFunctionUtils.getSiteId(XxBaseInfo.gContext));
		params.put("agent_id", CommonFunctionUtils.getAgentId(XxBaseInfo.gContext));
		params.put("sdkversion",XxBaseInfo.gVersion);
		params.put("mtype",XxBaseInfo.gChannelId);
		params.put("devicebrand",SystemUtil.getDeviceBrand());//手机品牌
		params.put("model",SystemUtil.getSystemModel());//手机型号
		params.put("systemversion",SystemUtil.getSystemVersion());//安卓版本
		params.put("mnos",SystemUtil.getNetwordType(XxBaseInfo.gContext)+"");//手机网络类型
		// If encryptUDID throws, device parameters from Util are sent as uuid instead.
		try {
			params.put("uuid",BaseService.encryptUDID());
		} catch (Exception e) {
			params.put("uuid",Util.getDeviceParams(XxBaseInfo.gContext));
		}
	}

	@Override
	public GetBuilder addParams(String key, String val) {
		if (this.params == null)
		{
			initParams();
		}
		params.put(key, val);
		return this;
	}

	@Override
	public GetBuilder addHeader(String key, String val) {
		if (this.headers == null) {
			headers = new IdentityHashMap<String, String>();
		}
		headers.put(key, val);

		return this;
	}

	@Override
	public GetBuilder params(Map<String, String> params) {
		// Replaces the whole map. Once it is non-null, later addParams or addDo calls skip the
		// defaults.
		this.params = params;
		return this;
	}

	@Override
	public XxHttpRequestBuilder isShowprogressDia(boolean isShow,
			Activity mActivity) {
		this.mActivity = mActivity;
		this.isShowprogressDia = isShow;
		return this;
	}

	@Override
	public XxHttpRequestBuilder isShowprogressDia(boolean isShow, Activity mActivity, String msg) {
		this.mActivity = mActivity;
		this.isShowprogressDia = isShow;
		this.diaMsg = msg;
		return this;
	}

	@Override
	public XxHttpRequestBuilder addDo(String val) {
		if (this.params == null)
		{
			initParams();
		}
		params.put("do", val);
		return this;
	}

	@Override
	public XxHttpRequestBuilder overWriteSign(String sign) {
		return null;
	}

	@Override
	public XxHttpRequestBuilder overWriteTime(String time) {
		return null;
	}

	@Override
	public RequestCall build() {//构造生成 Request 对象
		
		String mParameters = "";
		if (this.params != null)
		{
			// If no parameter was ever added, the query string stays empty.
			mParameters = appendParams(this.params);
		}
		return new GetRequest(url, tag, params,mParameters, headers).setMethod(HttpUtility.HttpMethod.GET).build();
	}

	/**
	 * 拼接参数得到参数字符串
	 */
	private String appendParams(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		if (params != null && !params.isEmpty())
		{
			for (String key : params.keySet())
			{
				// Values are URI-encoded, keys are not. For example, key a with value x y and key
				// b with value 1 give a=x%20y&b=1&, and the trailing & is trimmed below. Order
				// follows IdentityHashMap iteration, not insertion.
				sb.append(key).append("=").append(Uri.encode(params.get(key))).append("&");
			}
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}
	@Override
	public XxHttpRequestBuilder addThirdParams(String key, String val) {
		return null;
	}

}
