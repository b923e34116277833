/*
 * Abstract base for a channel SDK: subclasses supply params, init, login, pay, logout and exit,
 * and they inherit a helper that packs the third-party login fields into a JSON string.
 */
package com.a.b.c.a;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDKParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK的基类
 */
public abstract class ChannelSDKBase {

    protected SDKState state = SDKState.StateDefault;

    public abstract void getParams(XXSDKParams params);

    public abstract void init();

    public abstract void login();

    public abstract void pay(XXPayParams payParams);

    public abstract void logout();

    public abstract void exit();

    /**
     * 第三方登录参数，渠道可覆盖以加入更多字段
     */
    protected String getThirdLoginParam(String openId, String accessToken) {
        // Returns a JSON object with openid and access_token; with Android's JSONObject a null
        // value removes the key rather than storing it, so a null argument leaves that field out.
        JSONObject js = new JSONObject();
        try {
            js.put("openid", openId);
            js.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }
}
