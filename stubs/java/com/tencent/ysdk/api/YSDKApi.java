// Stand-in for the Tencent YSDK service (not served): sign-in on QQ / WeChat and billing, kept in this process.
package com.tencent.ysdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.security.SecureRandom;

public class YSDKApi {
    private static final int FLAG_NOT_LOGGED_IN = 3100;
    private static final int FLAG_NOT_PAID = 4003;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static UserListener userListener;
    private static UserLoginRet signedIn;
    private static boolean rechargePays;

    public static void onCreate(Context context) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    // 以下生命周期调用不保留任何状态
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onDestroy(Context context) {
    }

    public static void onRestart(Context context) {
    }

    /** Signs a new player in on that platform and tells the user listener (flag 0). */
    public static void login(ePlatform platform) {
        if (platform == ePlatform.None) {
            return;
        }
        UserLoginRet r = new UserLoginRet();
        r.platform = platform.val();
        r.open_id = token(16);
        r.pf = "ysdk_" + platform.name().toLowerCase();
        r.pf_key = token(16);
        r.msg = "";
        r.setTokens(token(16), token(16), platform == ePlatform.WX ? token(16) : "");
        signedIn = r;
        final UserLoginRet notice = new UserLoginRet();
        getLoginRecord(notice);
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(notice);
                }
            }
        });
    }

    public static void getLoginRecord(UserLoginRet out) {
        UserLoginRet s = signedIn;
        if (s == null) {
            out.flag = FLAG_NOT_LOGGED_IN;
            out.ret = 1;
            out.platform = ePlatform.None.val();
            out.open_id = out.pf = out.pf_key = null;
            out.msg = "not logged in";
            out.setTokens(null, null, null);
            return;
        }
        out.flag = 0;
        out.ret = 0;
        out.platform = s.platform;
        out.open_id = s.open_id;
        out.pf = s.pf;
        out.pf_key = s.pf_key;
        out.msg = s.msg;
        out.setTokens(s.getPayToken(), s.getAccessToken(), s.getRefreshToken());
    }

    public static void logout() {
        signedIn = null;
    }

    public static boolean switchUser(boolean useLaunchUser) {
        return signedIn != null;
    }

    /** For tests: whether the next recharges are paid (default: the player does not pay). */
    public static void setRechargePays(boolean pays) {
        rechargePays = pays;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                final PayListener listener) {
        final PayRet r = new PayRet();
        if (rechargePays && signedIn != null) {
            r.ret = PayRet.RET_SUCC;
            r.payState = PayRet.PAYSTATE_PAYSUCC;
            r.msg = "paid " + saveValue;
        } else {
            r.ret = PayRet.RET_FAIL;
            r.payState = PayRet.PAYSTATE_PAYERROR;
            r.flag = FLAG_NOT_PAID;
            r.msg = signedIn == null ? "not logged in" : "not paid";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(r);
            }
        });
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
