/*
 * Dialog fragment showing a customer service text, taken from a string resource found by name,
 * with one OK button.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * 联系客服
 */
public class XxContactCustomerServicesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no string resource of that name exists, addRInfo returns 0 and getString throws
        // instead of showing the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("联系客服")
                .setMessage(getString(XxUtils.addRInfo("string", "xinxin_customer_service")))
                .setPositiveButton("确定", null)
                .create();
    }
}
