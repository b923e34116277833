/*
 * Sends app events to the server's report action: each public method names an event and lists
 * alternating key and value strings, and report turns them into one POST whose answer is only
 * logged. The singleton keeps no state of its own. The uid is read from XxBaseInfo.gSessionObj at
 * each call, so pause and resume reports sent before a session exists carry an empty uid.
 */
package com.zennolio.logreport;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpRequestBuilder;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;

/**
 * 事件上报（初始化、下单、切换前后台、注册成功）
 */
public class LogReportUtils {
    private static LogReportUtils mInstance;

    public static synchronized LogReportUtils getDefault() {
        if (mInstance == null) {
            mInstance = new LogReportUtils();
        }
        return mInstance;
    }

    public void initLogReport(Activity activity, Bundle savedInstanceState) {
        // restore=1 表示界面是重建的
        report("init", "activity", activity.getClass().getName(),
                "restore", savedInstanceState == null ? "0" : "1");
    }

    /**
     * Every field comes from payParams except uid, which is read from the current session at the
     * moment of the call.
     */
    public void onOrderReport(XXPayParams payParams) {
        report("order", "order", payParams.getOrderID(), "money", String.valueOf(payParams.getPrice()),
                "productid", payParams.getProductId(), "serverid", payParams.getServerId(),
                "roleid", payParams.getRoleId(), "uid", uid());
    }

    public void onPauseReport() {
        report("pause", "uid", uid());
    }

    public void onResumeReport() {
        report("resume", "uid", uid());
    }

    public void onRegisterSuccReport(LoginReturn loginReturn) {
        report("register", "uname", loginReturn.getUname(), "uid", loginReturn.getUid());
    }

    // 当前登录账号的 uid，未登录时为空
    private String uid() {
        return XxBaseInfo.gSessionObj == null ? "" : XxBaseInfo.gSessionObj.getUid();
    }

    // 上报事件 event，附带成对的 键,值
    private void report(final String event, String... keyValues) {
        if (XxBaseInfo.gContext == null) {
            return; // initSDK 之前（如还在等权限）不上报
        }
        XxHttpRequestBuilder builder = XxHttpUtils.getInstance().postBASE_URL().addDo("report")
                .addParams("event", event);
        // Strings are read two at a time, so an odd trailing key with no value is dropped; for
        // example, five strings give two parameters, because at i = 4 the test 5 < 5 fails.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.addParams(keyValues[i], keyValues[i + 1]);
        }
        // Both callbacks only log under the event name: a failed report is not retried and never
        // reaches the caller.
        builder.build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onError(int errorCode, String msg) {
                Log.e("xinxin", "report " + event + " onError : " + msg);
            }

            @Override
            protected void onNext(BaseData data) {
                Log.i("xinxin", "report " + event + " onNext : " + data);
            }
        });
    }
}
