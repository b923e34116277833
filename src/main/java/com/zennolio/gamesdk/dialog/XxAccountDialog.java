/*
 * Dialog fragment showing the name and UID of the session held in XxBaseInfo.gSessionObj, or a
 * not-logged-in text when none is set; its single OK button only dismisses it.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zennolio.gamesdk.dialog.callback.LogOutListern;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;

/**
 * 账号信息：当前登录的账号和 uid
 */
public class XxAccountDialog extends DialogFragment {

    // 系统重建 Fragment 时使用
    public XxAccountDialog() {
    }

    public XxAccountDialog(LogOutListern logOutListern) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The session is read when the dialog is built, so it shows the account current at that
        // moment, not one set later while it is open.
        LoginReturn session = XxBaseInfo.gSessionObj;
        String info = session == null ? "未登录" : "账号：" + session.getUname() + "\nUID：" + session.getUid();
        return new AlertDialog.Builder(getActivity())
                .setTitle("我的账号")
                .setMessage(info)
                .setPositiveButton("确定", null)
                .create();
    }
}
