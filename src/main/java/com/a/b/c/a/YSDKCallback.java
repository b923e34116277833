/*
 * Receives YSDK's user, pay and Bugly callbacks and turns them into XXSDK results or calls on the
 * Tsdk singleton. A login success hands over to Tsdk.letUserLogin, which reads the stored record
 * itself. A successful payment calls Tsdk.chargeWhenPaySuccess to confirm the order with the
 * server. Wake-up notifications either report logout or, for a different account, ask the user
 * which account to keep.
 */
package com.a.b.c.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.zennolio.game.sdk.XXSDK;

/**
 * 实现YSDK的回调接口
 *
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {
    public YSDKCallback() {
        Log.i("xinxin", "YSDKCallback");
    }

    /**
     * Flag 0 hands over to Tsdk.letUserLogin and returns before the logout below. Every other flag
     * logs out of YSDK and reports code 5 with "flag;msg" once. In the failure group, 2000 or 1004
     * also show a toast about the missing app.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // A null ret is only logged, and no result is sent.
        if (ret == null) {
            Log.e("xinxin", "ret: is null");
        } else {
            Log.e("xinxin", "login notify:" + ret.flag);
            switch (ret.flag) {
                case 0:
                    Log.e("xinxin","登陆成功, 读取各种票据 ret : " + ret.toString());
                    Tsdk.getInstance().letUserLogin();
                    return;
                // The listed flags differ from the default branch only in the log line and the two
                // toasts, and both fall through to the logout below.
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 2000:
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 3100:
                case 3101:
                    Log.e("xinxin", "登录失败ret;;;;;flag==" + ret.flag);
                    if (2000 == ret.flag) {
                        Toast.makeText(XXSDK.getInstance().getContext(), "尚未安装微信", Toast.LENGTH_LONG).show();
                    }
                    if (1004 == ret.flag) {
                        Toast.makeText(XXSDK.getInstance().getContext(), "尚未安装QQ", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
            YSDKApi.logout();
            XXSDK.getInstance().onResult(5, ret.flag + ";" + ret.msg);
        }
    }

    /**
     * Flags 0 and 3302 need nothing, and 3303 asks the user to choose an account. Flag 3301 and
     * any unlisted flag report code 8 with "logout success".
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.i("xinxin", "OnWakeupNotify ret = " + ret.flag);
        switch (ret.flag) {
            case 0:
            case 3302:
                break;
            case 3301:
                XXSDK.getInstance().onResult(8, "logout success");
                break;
            case 3303:
                showDiffLogin();
                break;
            default:
                XXSDK.getInstance().onResult(8, "logout success");
                break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {

    }

    /**
     * When ret.ret is RET_SUCC, payState decides the outcome. Success calls chargeWhenPaySuccess,
     * whose task reports code 10 or 11 later. A pay error reports code 11 at once, and other
     * states report nothing.
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        if (ret == null) {
            Log.e("xinxin", "ret: is null");
        } else {
            Log.i("xinxin", "ret.payState = " + ret.payState
                    + "ret.ret =" + ret.ret + "ret.RET_SUCC =" + PayRet.RET_SUCC
                    + "ret.PAYSTATE_PAYERROR =" + PayRet.PAYSTATE_PAYERROR
            );
            if (ret.ret == PayRet.RET_SUCC) {
                switch (ret.payState) {
                    case PayRet.PAYSTATE_PAYSUCC:
                        Log.e("xinxin", "pay success. now to req charge to u8server");
                        Tsdk.getInstance().chargeWhenPaySuccess();
                        break;
                    case PayRet.PAYSTATE_PAYERROR:
                        XXSDK.getInstance().onResult(11, "pay failed:" + ret.msg);
                        break;
                    default:
                        break;
                }
            } else { //充值弹出错误
                // When the call itself failed, the flag decides: 3100 reports code 8, 4002 and any
                // unlisted flag report code 11 with ret's text, and 4001 reports nothing.
                switch (ret.flag){
                    case 3100: //退出
                        XXSDK.getInstance().onResult(8, "logout success");
                        break;
                    case 4002: //参数错误
                        XXSDK.getInstance().onResult(11, "支付失败，参数错误" + ret.toString());
                        break;
                    case 4001: //未登录
                        break;
                    default:
                        XXSDK.getInstance().onResult(11, "支付异常" + ret.toString());
                        break;
                }
            }
        }

    }

    /**
     * Both crash hooks return null, so no extra message or data is supplied.
     */
    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    /**
     * Shown for wake-up flag 3303. "Local account" calls switchUser(false) and the other button
     * calls switchUser(true). When switchUser returns false, code 8 is reported as a logout.
     */
    public void showDiffLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XXSDK.getInstance().getContext());
        builder.setTitle("异账号提示");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //点击本地账号
                        Toast.makeText(XXSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(false)) {
                            XXSDK.getInstance().onResult(8, "logout success");
                        }
                    }
                });
        builder.setNeutralButton("拉起账号",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击拉起账号
                        Toast.makeText(XXSDK.getInstance().getContext(), "选择使用拉起账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(true)) {
                            XXSDK.getInstance().onResult(8, "logout success");
                        }
                    }
                });
        builder.show();
    }

}
