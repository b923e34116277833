/*
 * Static helpers that read manifest metadata, SIM and network state, and this app's package
 * version for the SDK. Each takes the caller's Context and turns failures into false, 0 or an
 * empty string instead of throwing.
 */
package com.zennolio.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.SystemUtil;

public class CommonFunctionUtils {

    // 推广位 id
    public static String getSiteId(Context context) {
        // Reads the manifest meta-data entry under this key through XXHttpUtils; what a missing
        // entry yields depends on that helper.
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_SITE_ID");
    }

    // 渠道（推广员）id
    public static String getAgentId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_AGENT_ID");
    }

    /**
     * SIM 卡是否可用
     */
    public static boolean readSIMCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as no usable SIM, and so does any state other than READY,
        // such as absent, locked or unknown.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isNetWorkAvailable(Context context) {
        // Type 0 means no connected network, so wifi, mobile and any other connected type all
        // count as available.
        return SystemUtil.getNetwordType(context) != 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra data; only whether the lookup succeeds matters, and
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for an unknown version when this app's own package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Shared by both version getters; it returns null instead of throwing so each caller picks its
     * own fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
