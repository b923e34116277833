/*
 * Static helpers for a blocking HTTP GET, form-style parameter joining and reading the app's
 * meta-data, with int and string lookups done through XXSDKParams.
 */
package com.zennolio.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zennolio.game.sdk.XXSDKParams;
import com.zennolio.gamesdk.net.net.HttpCallResult;
import com.zennolio.gamesdk.net.net.HttpUtility;

import java.util.Map;

public class XXHttpUtils {

	/**
	 * 同步GET；返回响应内容，失败时为null。不要在主线程调用
	 */
	public static String httpGet(String url, Map<String, String> params) {
		HttpCallResult r = new HttpUtility().callHttpRequestAndResponse(url, "utf8",
				joinParams(params), HttpUtility.HttpMethod.GET);
		// Any status other than 200, including other 2xx codes, is logged and returns null.
		if (r.state != 200) {
			Log.e("xinxin", "httpGet " + url + " state : " + r.state);
			return null;
		}
		return r.result;
	}

	// k1=v1&k2=v2，值做URL编码，null值按空串
	public static String joinParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Fields follow the map's iteration order, and an empty map gives an empty string.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys are appended as they are and values go through Uri.encode; for example, a="x y"
			// and b=null give "a=x%20y&b=".
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : Uri.encode(e.getValue()));
		}
		return sb.toString();
	}

	// 应用的meta-data，读不到时为空Bundle
	public static Bundle getMetaData(Context context) {
		try {
			// metaData is null when the manifest's application element declares none, which is why
			// there is an empty-Bundle fallback.
			Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return b == null ? new Bundle() : b;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("xinxin", "read meta-data fail : " + e);
			return new Bundle();
		}
	}

	public static int getIntFromMateData(Context context, String key) {
		// Each call reads the meta-data again instead of using XXSDK's cached copy.
		return new XXSDKParams(getMetaData(context)).getInt(key);
	}

	public static String getStringFromMateData(Context context, String key) {
		return new XXSDKParams(getMetaData(context)).getString(key);
	}
}
