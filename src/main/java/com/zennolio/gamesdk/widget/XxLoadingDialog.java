/*
 * Shows a progress dialog with a message that a touch outside never closes, kept in one of two
 * slots: a static slot shared by the whole process, or a per-instance slot. Each show first
 * cancels whatever dialog its slot still holds, so a slot never keeps two open dialogs; create
 * builds the dialog and shows it before returning it.
 */
package com.zennolio.gamesdk.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框：静态方法共用一个加载框，实例方法各用自己的加载框
 */
public class XxLoadingDialog {
    private static Dialog mLoadingDialog;
    private Dialog mCustomDialog;

    public static Dialog showDialogForLoading(Context context, String msg, boolean cancelable) {
        cancelDialogForLoading();
        mLoadingDialog = create(context, msg, cancelable);
        return mLoadingDialog;
    }

    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    /**
     * The per-instance dialog is always cancelable with the back key, unlike the static one, whose
     * cancelable flag the caller chooses.
     */
    public void showCustomDialogForLoading(Context context, String msg) {
        cancelCustomDialogForLoading();
        mCustomDialog = create(context, msg, true);
    }

    public void cancelCustomDialogForLoading() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        mCustomDialog = null;
    }

    /**
     * The back key closes the dialog only when cancelable is true, while touches outside it never
     * do.
     */
    private static Dialog create(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
