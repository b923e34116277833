/*
 * Application subclass of XXApplication. Its lifecycle overrides only call through to the
 * superclass, with onCreate adding a log line, and a helper looks up the name of the current
 * process.
 */
package com.zennolio.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zennolio.game.sdk.XXApplication;

public class XinxinApplication extends XXApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("h5game"," XinxinApplication onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }



    /**
     * Scans the running processes for the entry whose pid matches this process and returns its
     * name; returns null when no entry matches.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
