/*
 * Places an order with the server in one blocking POST. Common device and app fields are combined
 * with the logged-in user's id and session and with the payment's money, server, role, product and
 * extension, then form-encoded and posted. The JSON reply becomes an XXOrder, or null on any
 * failure.
 */
package com.zennolio.game.sdk.order;

import android.app.Activity;
import android.util.Log;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.net.HttpCallResult;
import com.zennolio.gamesdk.net.net.HttpUtility;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.utils.SystemUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向服务器下单(pm.php do=order)
 */
public class XXOrderUtils {

	/**
	 * 同步请求，在OrderTask的后台线程调用；失败返回null
	 */
	public static XXOrder getOrder(Activity activity, XXPayParams params) {
		XxUser user = XXSDK.getInstance().getUser();
		// If XXSDK has no logged-in user, no request is sent.
		if (user == null) {
			Log.e("xinxin", "getOrder: not logged in");
			return null;
		}
		float price = params.getPrice();
		Map<String, String> m = commonParams(activity);
		m.put("do", "order");
		m.put("uid", user.getUserID() + "");
		m.put("sessionid", user.getToken());
		// Whole prices lose the fraction: 6.0 is sent as "6" and 6.5 as "6.5". A price beyond int
		// range fails the comparison and is sent in float notation, such as "3.0E9".
		m.put("money", price == (int) price ? String.valueOf((int) price) : String.valueOf(price));
		// Null values among these fields are sent as empty strings by joinParams.
		m.put("serverid", params.getServerId());
		m.put("servername", params.getServerName());
		m.put("roleid", params.getRoleId());
		m.put("rolename", params.getRoleName());
		m.put("productid", params.getProductId());
		m.put("productname", params.getProductName());
		m.put("ext", params.getExtension());
		HttpCallResult r = new HttpUtility().callHttpRequestAndResponse("http://api.example/mpsw/pm.php",
				"utf8", XXHttpUtils.joinParams(m), HttpUtility.HttpMethod.POST);
		// Unlike XXHttpUtils.httpGet, the HTTP state is only logged here, and the body is parsed
		// whatever the state is.
		Log.i("xinxin", "order result : " + r.state + " " + r.result);
		try {
			JSONObject js = new JSONObject(r.result);
			// A missing ret reads as 0 and counts as a refusal; only 1 is accepted.
			if (js.optInt("ret") != 1) {
				Log.e("xinxin", "order refused : " + js.optString("msg"));
				return null;
			}
			// order is required, since getString throws when it is absent and that lands in the
			// catch; extension is optional and defaults to an empty string.
			return new XXOrder(js.getString("order"), js.optString("extension"));
		} catch (Exception e) {
			Log.e("xinxin", "order fail : " + e);
			return null;
		}
	}

	// 与PostFormBuilder默认提交的字段相同
	private static Map<String, String> commonParams(Activity activity) {
		// Seconds since the epoch; the same value goes into both sign and time.
		long time = System.currentTimeMillis() / 1000;
		// A LinkedHashMap keeps insertion order, so joinParams sends the fields in exactly this
		// order.
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("placeid", CommonFunctionUtils.getSiteId(activity));
		m.put("agent_id", CommonFunctionUtils.getAgentId(activity));
		// The sign is the MD5 of the app key with the time string appended directly after it.
		m.put("sign", MD5.getMD5String(XxBaseInfo.gAppKey + time));
		m.put("time", time + "");
		m.put("appid", XxBaseInfo.gAppId);
		m.put("os", "android");
		m.put("version", XxBaseInfo.gVersion);
		m.put("devicebrand", SystemUtil.getDeviceBrand());
		m.put("model", SystemUtil.getSystemModel());
		m.put("systemversion", SystemUtil.getSystemVersion());
		m.put("mnos", SystemUtil.getNetwordType(activity) + "");
		// If encryptUDID throws, the device string from Util.getDeviceParams is sent as uuid
		// instead.
		try {
			m.put("uuid", BaseService.encryptUDID());
		} catch (Exception e) {
			m.put("uuid", Util.getDeviceParams(activity));
		}
		return m;
	}
}
