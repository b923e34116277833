/*
 * Dialog fragment that loads a notice page into a WebView with JavaScript enabled, under a title
 * and a close button.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 公告框：show(fragmentManager, url)，公告地址作为 tag 传入
 */
public class XxNoticeBeforeLoginDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Half the screen height, e.g. 960 px on a 1920 px tall display, so the dialog has room
        // before the page has loaded.
        webView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 2);
        webView.loadUrl(getTag());
        return new AlertDialog.Builder(getActivity())
                .setTitle("公告")
                .setView(webView)
                .setPositiveButton("关闭", null)
                .create();
    }
}
