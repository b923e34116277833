/*
 * Singleton that reports a game activation to the server through the XxHttpUtils request builder;
 * results are only logged.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;
import android.util.Log;

import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;

public class XinxinManage {
    private static XinxinManage mInstance;

    public static synchronized XinxinManage getInstance() {
        if (mInstance == null) {
            mInstance = new XinxinManage();
        }
        return mInstance;
    }

    /**
     * 向服务器上报游戏启动（激活）
     */
    public void activateGame(Activity activity) {
        // Chains a POST on the base URL with do=activate and the device id, then executes with a
        // callback. The imei parameter carries SystemUtil.getDeviceId, which is ANDROID_ID or a
        // stored UUID, not a hardware IMEI.
        XxHttpUtils.getInstance().postBASE_URL()
                .addDo("activate")
                .addParams("imei", SystemUtil.getDeviceId(activity))
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        // Errors are only logged, so the game sees no failure.
                        Log.e("xinxin", "activateGame onError : " + msg);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        Log.i("xinxin", "activateGame onNext : " + data);
                    }
                });
    }
}
