/*
 * Single-method callback that takes no arguments and returns nothing; implementers are notified
 * through onLoadFinish.
 */
package com.zennolio.mobile.webview.callback;

/**
 * 游戏页面加载完成的回调
 */
public interface WebViewLoadProcess {

    void onLoadFinish();
}
