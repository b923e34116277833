/*
 * Thin static wrappers over the WebViewCacheInterceptorInst singleton: init hands it a Context,
 * and loadWebview asks that same singleton to load the URL into the given WebView instead of
 * calling the WebView directly.
 */
package com.zennolio.mobile.webview;

import android.content.Context;
import android.webkit.WebView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * WebView 资源缓存：静态资源走磁盘缓存
 */
public class WebViewCacheUtils {

    public static void init(Context context) {
        WebViewCacheInterceptorInst.getInstance().init(context);
    }

    public static void loadWebview(WebView webView, String url) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
    }
}
