/*
 * Finds resource ids by name and reads the screen size in pixels.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;

import com.zennolio.game.sdk.XXSDK;

public class XxUtils {

    /**
     * 按名称取应用包内的资源 id，如 addRInfo("layout", "xinxin_register_quick")
     */
    public static int addRInfo(String type, String name) {
        // Uses the SDK's stored context, not the caller's, so XXSDK must hold a context before any
        // lookup.
        Context context = XXSDK.getInstance().getContext();
        // Returns 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static float getScreenWidth(Context context) {
        // Pixels as a float, e.g. 1080 becomes 1080.0.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
