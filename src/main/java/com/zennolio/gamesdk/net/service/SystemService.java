/*
 * Singleton that uploads info and error log lines. Each call starts a new thread that builds a
 * form body with the app id, a timestamp, a signature, the version and the hashed device id, POSTs
 * it through HttpUtility and logs the reply, so callers never wait.
 */
package com.zennolio.gamesdk.net.service;

import android.util.Log;

import com.zennolio.gamesdk.net.net.HttpCallResult;
import com.zennolio.gamesdk.net.net.HttpUtility;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;

/**
 * 向服务器上报日志（在子线程中请求）
 */
public class SystemService extends BaseService {
    private static SystemService mInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SystemService getInstance() {
        if (mInstance == null) {
            mInstance = new SystemService();
        }
        return mInstance;
    }

    public void upInfoToServerThread(String tag, String msg) {
        upLogToServer("info", tag, msg);
    }

    public void upErrorToServerThread(String tag, String msg) {
        upLogToServer("error", tag, msg);
    }

    private void upLogToServer(final String type, final String tag, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Seconds since the epoch; the same value goes into time and into the signature,
                // so the two match.
                long time = System.currentTimeMillis() / 1000;
                String uuid;
                try {
                    uuid = encryptUDID();
                } catch (Exception e) {
                    // Without the global context the log still goes out, only with an empty uuid.
                    uuid = "";
                }
                // sign is the MD5 of gAppKey followed by the time digits, e.g. key K at time 1000
                // hashes the text K1000.
                String params = "do=uplog&type=" + type + "&tag=" + tag + "&msg=" + msg
                        + "&appid=" + XxBaseInfo.gAppId + "&time=" + time
                        + "&sign=" + MD5.getMD5String(XxBaseInfo.gAppKey + time)
                        + "&os=android&version=" + XxBaseInfo.gVersion + "&uuid=" + uuid;
                HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(
                        "http://api.example/mpsw/index.php", "utf8", params, HttpUtility.HttpMethod.POST);
                // The result object is never null, but result.result may be, and state is 0 when
                // the request failed before any response.
                Log.i("xinxin", "uplog " + type + " state=" + result.state + " result=" + result.result);
            }
        }).start();
    }
}
