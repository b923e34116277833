/*
 * Assembles a POST form request the same way as the GET builder, but packs the result into a
 * ParamsBean for PostFormRequest together with the loading-dialog settings. Parameter methods
 * lazily seed the map with signed defaults on first use, then add or replace entries.
 * overWriteSign and overWriteTime let a caller replace the generated sign and time after seeding.
 * build() URI-encodes the map into mParameters, then copies the url, tag, maps, encoded string and
 * dialog settings into a new ParamsBean.
 */
package com.zennolio.gamesdk.net.http;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.net.HttpUtility;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder extends XxHttpRequestBuilder
{
    private List<FileInput> files = new ArrayList();//上传的文件集合
    private String mParameters;
    private ParamsBean paramsBean;
    /**
     * Default text for the loading dialog, replaced only by the three-argument isShowprogressDia.
     */
    private String msg="加载中...";
    public PostFormBuilder()
    {

    }
    public PostFormBuilder(String url){
        this.url=url;
    }

    @Override
    public PostFormBuilder url(String url)
    {
        this.url = url;
        return this;
    }
    @Override
    public PostFormBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }
    /**
     * 初始化系统默认提交的参数
     */
    private void initParams(){
        String mAppId = XxBaseInfo.gAppId;
        // Unix time in seconds. The signature here is always the MD5 of the app key followed by
        // that time, so key K and time 5 hash the string K5.
        long timeStamp = System.currentTimeMillis()/1000;
        String sign = MD5.getMD5String(XxBaseInfo.gAppKey+timeStamp);
        Log.i("xinxin","initParams ");
        // Unlike the GET defaults, no sdkversion or mtype entries are added.
        params = new IdentityHashMap<>();
        params.put("placeid",CommonFunctionUtils.getSiteId(XxBaseInfo.gContext));
        params.put("agent_id", CommonFunctionUtils.getAgentId(XxBaseInfo.gContext));
        params.put("sign", sign);
        params.put("time", timeStamp+"");
        params.put("appid", mAppId);
        params.put("os", "android");
        params.put("version",XxBaseInfo.gVersion);
        params.put("devicebrand",SystemUtil.getDeviceBrand());//手机品牌
        params.put("model",SystemUtil.getSystemModel());//手机型号
        params.put("systemversion",SystemUtil.getSystemVersion());//安卓版本
        params.put("mnos", SystemUtil.getNetwordType(XxBaseInfo.gContext)+"");//手机网络类型
        try {
            params.put("uuid",BaseService.encryptUDID());
        } catch (Exception e) {
            params.put("uuid",Util.getDeviceParams(XxBaseInfo.gContext));
        }
    }
    @Override
    public PostFormBuilder addParams(String key, String value)
    {
        if (params == null)
        {
            initParams();
        }
        // Literal keys are interned, so in this IdentityHashMap a caller's literal key such as
        // time replaces the default. A key assembled at runtime becomes a separate entry even if
        // its text matches.
        params.put(key, value);
        return this;
    }

    /**
     * Behaves like addParams apart from logging the pair.
     */
    @Override
	public PostFormBuilder addThirdParams(String key, String val) {
		Log.i("xinxin", "addThirdParams "+key+"="+val);
		if (params == null) {
			initParams();
		}
		params.put(key, val);
		return this;
    	
	}

	@Override
    public PostFormBuilder addHeader(String key, String value)
    {
        if (headers == null)
        {
            headers = new IdentityHashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }
    @Override
    public PostFormBuilder params(Map<String, String> params)
    {
        // Replacing the map drops any seeded defaults. Because params is then non-null, the
        // defaults are not seeded again.
        this.params = params;
        return this;
    }

    @Override
    public XxHttpRequestBuilder isShowprogressDia(boolean isShow, Activity mActivity) {
        this.isShowprogressDia=isShow;
        this.mActivity=mActivity;
        return this;
    }

    @Override
    public XxHttpRequestBuilder isShowprogressDia(boolean isShow,
			Activity mActivity, String msg) {
    	this.isShowprogressDia=isShow;
        this.mActivity=mActivity;
        this.msg = msg;
		return this;
	}

    @Override
    public XxHttpRequestBuilder addDo(String val) {
        if (this.params == null)
        {
            initParams();
        }
        // An empty or null value leaves any existing do entry untouched.
        if (!TextUtils.isEmpty(val)) {
        	params.put("do", val);
		}

        return this;
    }

    @Override
    public XxHttpRequestBuilder overWriteSign(String sign) {
    	Log.i("xinxin", "over sign is "+sign);
        if (params == null) {
            initParams();
        }
        // The literal sign key is the same interned string that initParams used, so this replaces
        // the generated signature rather than adding a second one.
        params.put("sign",sign);
        Log.i("xinxin", "final sign is "+params.get("sign"));
        return this;
    }
    @Override
    public XxHttpRequestBuilder overWriteTime(String time) {
        if (params == null) {
            initParams();
        }
        // Only time changes. The seeded sign was computed from the old timestamp and stays as is
        // unless overWriteSign also runs.
        params.put("time",time);
        return this;
    }

    @Override
    public RequestCall build()
    {
        // Without any parameter call, mParameters stays null and no defaults are sent.
        if(params!=null) {
            mParameters = appendParams(url, params);
        }
        paramsBean=new ParamsBean();
        paramsBean.setUrl(url);
        paramsBean.setmActivity(mActivity);
    	paramsBean.setTag(tag);
    	paramsBean.setParams(params);
    	paramsBean.setHeaders(headers);
    	paramsBean.setmParameters(mParameters);
    	paramsBean.setShowprogressDia(isShowprogressDia);
    	paramsBean.setDiaMsg(msg);
        // The files list goes in as is, and the request carries the POST method into RequestCall.
        return new PostFormRequest(paramsBean,files).setMethod(HttpUtility.HttpMethod.POST).build();
    }

    /**
     * Describes one file part: the form field name, the file name to report, and the file on disk.
     */
    public static class FileInput
    {
        public String key;
        public String filename;
        public File file;

        public FileInput(String name, String fileName, File file)
        {
            this.key = name;
            this.filename = fileName;
            this.file = file;
        }
    }
    /**
     * 拼接参数得到参数字符串
     */
    private String appendParams(String url, Map<String, String> params)
    {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty())
        {
            for (String key : params.keySet())
            {
                sb.append(key).append("=").append(Uri.encode(params.get(key))).append("&");
            }
        }
        if (sb.length() > 0) {
            sb = sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
