/*
 * Dialog fragment with a title, a message and one OK button. Title and content travel in the
 * fragment arguments, so they survive recreation, while the click listener lives only in a field.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * 通用提示框：标题、内容和一个确定按钮
 */
public class XxCommomDialog extends DialogFragment {

    /**
     * Not saved in the arguments; after the system recreates the fragment through the no-arg
     * constructor it is null, and OK then only dismisses.
     */
    private View.OnClickListener mListener;

    // 系统重建 Fragment 时使用
    public XxCommomDialog() {
    }

    public XxCommomDialog(String title, String content, boolean isOneButton, View.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        setArguments(args);
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty Bundle, so a fragment built without arguments shows a dialog with
        // no title or message instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // The listener expects a View, so the positive button is looked up on
                            // the AlertDialog by the which code and passed in.
                            mListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }
}
