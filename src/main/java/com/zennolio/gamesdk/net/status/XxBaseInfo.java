/*
 * Process-wide static fields shared across the SDK: context, app id and key, channel, version,
 * IMEI, the current session and the upgrade state. They are written elsewhere and read by
 * services, dialogs and callbacks.
 */
package com.zennolio.gamesdk.net.status;

import android.content.Context;

import com.zennolio.gamesdk.net.model.LoginReturn;

/**
 * SDK 全局信息
 */
public class XxBaseInfo {
    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gVersion;
    public static String gIMEI;
    // 当前登录的会话
    public static LoginReturn gSessionObj;
    // 账号是否需要升级（服务器返回的 state）
    public static int isHaveAccountUpgrade;
}
