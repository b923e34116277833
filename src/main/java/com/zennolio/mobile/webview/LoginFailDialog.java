/*
 * A login-failure dialog built on XxCommomDialog that cannot be dismissed by cancel, by touching
 * outside or by the back key, so the user can only leave through the button whose click listener
 * the caller passes in. The activity reference is held until onDestroy clears it.
 */
package com.zennolio.mobile.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.zennolio.gamesdk.dialog.XxCommomDialog;

public class LoginFailDialog extends XxCommomDialog {

    Activity mActivity;

    public LoginFailDialog(Activity activity, View.OnClickListener listener) {
        super("网络请求超时","点击确定重新登录",true,listener);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These settings are applied in onStart because the dialog returned by getDialog() is used
        // here, after the parent's onStart has run.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it cannot close the dialog; other keys
                // return false and keep default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The activity is released before the parent tears down, so the dialog keeps no reference
        // to it afterwards.
        mActivity = null;
        super.onDestroy();
    }
}
