/*
 * A WebView subclass that loads game pages built from a base URL plus a caller-supplied suffix,
 * sends resource requests through a cache interceptor, and exposes a JavaScript bridge named
 * "xinAnd" for payment and user switching. Both constructors run initwebview, which sets the web
 * settings, the user agent and the clients. Bridge calls move to the UI thread and act only when
 * the current page has the same scheme and authority as the base URL, so setBasicUrl belongs
 * before loadurl. onDestroy only clears the context and callback references and leaves the WebView
 * itself alone.
 */
package com.zennolio.mobile.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.mobile.webview.callback.WebViewLoadProcess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class YYBH5Webview extends WebView {
    private Context mContext;
    private WebViewLoadProcess mH5WebviewLoadCallback;
    /**
     * Serves as the prefix for every loadurl call and as the origin that isGamePage compares
     * against.
     */
    private String mBasicUrl = "http://game.example/h5InGame/?";
    private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
    /**
     * Set to 1 when a resource URL exactly equals mBasicUrl; the next onLoadResource call resets
     * it and skips the parent handler.
     */
    private int mWebCnt;
    private int cnt;

    public YYBH5Webview(Context context) {
        super(context);
        this.mContext = context;
        initwebview();
    }

    public YYBH5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        initwebview();
    }

    private YYBH5Webview initwebview() {
        // The cache helper gets the context here, before loadurl passes it any URL to load.
        WebViewCacheUtils.init(mContext);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it;
        // false lets media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        setUa();
        getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the WebJs methods under this name, for example xinAnd.pay(json); this
        // needs JavaScript enabled as on the line above.
        addJavascriptInterface(new WebJs(), "xinAnd");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (cnt == 0) {
                    cnt++;
                }
                // Skip the resource load right after the base url was seen
                if (mWebCnt > 0) {
                    mWebCnt = 0;
                } else {
                    if (url.equals(mBasicUrl)) {
                        mWebCnt++;
                    }
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("xinxin", " webview load finish " + url);
                // The callback fires only for a real page, not when the URL is empty or
                // about:blank.
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
                    if (mH5WebviewLoadCallback != null) {
                        mH5WebviewLoadCallback.onLoadFinish();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("xinxin", "onReceivedError" + description);
                Log.e("xinxin", "onReceivedError" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.e("xinxin", "onReceivedSslError");
                // Every certificate error cancels the load, so no page with a failed SSL check is
                // shown.
                sslErrorHandler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // From Lollipop the request-object overload is used; older versions call the
                // string overload below. A null return lets the WebView fetch the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient());
        return this;
    }

    private boolean parseAlipayScheme(String payData) {
        boolean result = false;
        if (payData.contains("alipays:")) {
            result = true;
        } else {
            Log.i("pay", "alipay return fasle ");
        }

        return result;
    }

    public class WebJs {
        /**
         * Reassigned on every pay call; it holds only the most recent payload.
         */
        private JSONObject jsonObject;

        @JavascriptInterface
        public void pay(final String payData) {
            Log.i("xinxin", "支付参数 , " + payData);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isGamePage()) {
                        return;
                    }
                    XXPayParams payParams = new XXPayParams();
                    try {
                        // A missing key makes getString throw JSONException, which drops the whole
                        // payment and only logs it, so a partial XXPayParams is never sent.
                        jsonObject = new JSONObject(payData);
                        payParams.setServerId(jsonObject.getString("srvri"));
                        payParams.setServerName(jsonObject.getString("srvrN"));
                        payParams.setExtension(jsonObject.getString("ext"));
                        payParams.setProductId(jsonObject.getString("prdti"));
                        payParams.setProductName(jsonObject.getString("prdtN"));
                        payParams.setProductDesc(jsonObject.getString("prdtD"));
                        payParams.setRoleId(jsonObject.getString("rli"));
                        payParams.setRoleName(jsonObject.getString("rlN"));
                        // The price arrives as a string and is parsed, e.g. "6.00" becomes 6.0f.
                        payParams.setPrice(Float.parseFloat(jsonObject.getString("oiM")));

                        Log.i("xinxin","class xinAnd method pay , " + payParams.toString());
                        // Payment is started on XxBaseInfo.gContext cast to Activity, not on this
                        // view's own context.
                        XxAPI.getInstance().pay((Activity) XxBaseInfo.gContext, payParams);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("xinxin","class xinAnd method pay , " + e.toString());
                    }

                }
            });
        }

        @JavascriptInterface
        public void switchUser() {
            Log.i("xinxin", "game logout");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isGamePage()) {
                        // The logout runs only when the calling page is on the game origin;
                        // otherwise the call does nothing.
                        XxAPI.getInstance().logout((Activity) mContext);
                    }
                }
            });
        }

    }


    // 支付和注销只对游戏地址同源的页面开放，其它页面调用不生效
    private boolean isGamePage() {
        Uri page = Uri.parse(String.valueOf(getUrl())), game = Uri.parse(mBasicUrl);
        return TextUtils.equals(page.getScheme(), game.getScheme()) && TextUtils.equals(page.getAuthority(), game.getAuthority());
    }

    private void setUa() {
        String ua = getSettings().getUserAgentString();
        String newUa = "";
        try {
            // The suffix is versionName, a dot and versionCode, e.g. name "1.2" and code 5 give "
            // TW_Webview(wzcq)/1.2.5"; if the package lookup throws, newUa stays empty and the
            // agent is unchanged.
            newUa = " TW_Webview(wzcq)/"
                    + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName
                    + "." + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getSettings().setUserAgentString(ua + newUa);
    }

    public void loadurl(String gameUrl) {
        Log.i("xinxin", "gameUrl is " + mBasicUrl + gameUrl);
        // Plain concatenation with no separator, so the suffix must fit the base's ending, e.g.
        // "uid=1" after ".../?".
        WebViewCacheUtils.loadWebview(this, mBasicUrl + gameUrl);

    }

    public void onDestroy() {
        mContext = null;
        mH5WebviewLoadCallback = null;

    }

    public YYBH5Webview setBasicUrl(String basicUrl) {
        // This changes both the load prefix and the origin that isGamePage and onLoadResource
        // compare against; it returns this so calls can be chained.
        mBasicUrl = basicUrl;
        return this;
    }


    public void setCallback(WebViewLoadProcess callback) {
        // Called from onPageFinished for every finished non-blank page, so it can fire more than
        // once.
        mH5WebviewLoadCallback = callback;
    }


}
