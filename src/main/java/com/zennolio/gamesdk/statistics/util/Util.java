/*
 * Returns the device identifier from SystemUtil.getDeviceId, which is ANDROID_ID or a stored
 * random UUID.
 */
package com.zennolio.gamesdk.statistics.util;

import android.content.Context;

import com.zennolio.gamesdk.utils.SystemUtil;

public class Util {

    /**
     * 设备标识
     */
    public static String getDeviceParams(Context context) {
        return SystemUtil.getDeviceId(context);
    }
}
