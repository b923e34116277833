/*
 * Base Callback whose default onError logs the code and message and shows the message as a toast;
 * subclasses still supply the success handling.
 */
package com.zennolio.gamesdk.net.http;

import android.util.Log;

import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;

import java.lang.reflect.Type;

/**
 * 默认的回调：失败时提示服务器返回的 msg
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Type type) {
        super(type);
    }

    @Override
    protected void onError(int errorCode, String msg) {
        Log.e("xinxin", "onError " + errorCode + " : " + msg);
        // Uses the global XxBaseInfo.gContext; ToastUtils shows nothing when that context is null
        // or msg is empty.
        ToastUtils.toastShow(XxBaseInfo.gContext, msg);
    }
}
