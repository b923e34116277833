/*
 * Checks and requests runtime permissions through the support library.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zennolio.gamesdk.statistics.util.ToastUtils;

/**
 * 运行时权限
 */
public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        // True only if every permission is granted; an empty list gives true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限；用户曾拒绝过时先提示 rationale
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        for (String perm : perms) {
            // The rationale toast shows at most once per call, for the first permission the user
            // has denied before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                ToastUtils.toastShow(activity, rationale);
                break;
            }
        }
        // The request always follows without waiting on the toast, and the answer arrives in the
        // activity's permission result callback with this requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
