/*
 * Hosts the H5 game in a YYBH5Webview and shows a ready page until the page reports that it has
 * loaded. On Android M and later, onCreate first collects the missing runtime permissions, then
 * either initializes the SDK at once or waits for onRequestPermissionsResult; older versions
 * initialize directly. The XxSDKCallBack passed to initSDK drives the rest: init schedules login
 * one second later, a successful login loads a query string into the WebView, logout blanks the
 * page and logs in again, and exit asks for confirmation. Lifecycle events are forwarded to XxAPI
 * after super.
 */
package com.zennolio.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xinixn.h5.game.R;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.mobile.webview.YYBH5Webview;
import com.zennolio.mobile.webview.callback.WebViewLoadProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XinxinH5GameActivity extends Activity  {

    /**
     * Held so the retry dialog's click listener can dismiss it.
     */
    private XxCommomDialog loginDialog;

    /**
     * Both views come from R.layout.game. onLoadFinish swaps them, logout shows the ready page
     * again, and orientation changes swap their backgrounds.
     */
    private YYBH5Webview mWebView;
    private RelativeLayout mReadyPage;


    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Permissions found not granted by the last checkNeedPermissionState call; requestPermissons
     * reads this list, so the check must run first.
     */
    private List<String> mPermissionList = new ArrayList<>();

    private void checkNeedPermissionState(){

        mPermissionList.clear();

        for(int i=0;i<permissions.length;i++){
            int permissionState = ContextCompat.checkSelfPermission(this,permissions[i]);

            if (permissionState != PackageManager.PERMISSION_GRANTED){

                mPermissionList.add(permissions[i]);
            }
        }
    }

    private void requestPermissons(Bundle savedInstanceState){

        if (mPermissionList.isEmpty()) {

            initSDK(savedInstanceState);

        } else {

            // Request code 1 is the only one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){

            case 1:

                // Example: [GRANTED, DENIED, GRANTED] shows the toast at i=1 and stops, so the SDK
                // stays uninitialized; [GRANTED, GRANTED] initializes at i=1. An empty array, as
                // when the request is interrupted, does nothing.
                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){

                        Toast.makeText(XinxinH5GameActivity.this,"\u7487\u5cf0\u58a0\u5bf0\ufffd\u7481\u5267\u7586\u93c9\u51ae\u6aba\u9423\u5c84\u6f70\u93b5\u7470\u566f\u93c9\u51ae\u6aba\u9350\u5d89\u5678\u935a\ue21b\u7236\u93b4\ufffd",Toast.LENGTH_LONG).show();

                        break;
                    }
                    else if (i == grantResults.length - 1) { // 全部授权后只初始化一次
                        // null is passed because the savedInstanceState from onCreate is not
                        // stored anywhere.
                        initSDK(null);
                    }
                }

                break;

            default:

        }

    }


    /**
     * 设置屏幕方向
     */
    private void setOrientation(){
        // A missing or empty H5GAME_ORIENTATION entry falls back to portrait inside
        // OrientationManager.
        Bundle data = XXSDK.getInstance().getSDKParams();
        String orientation = data.getString("H5GAME_ORIENTATION");

        new OrientationManager().setOrientation(this,orientation);

    }


    class StartGame implements Runnable {
        @Override
        public void run() {
            XxAPI.getInstance().login(XinxinH5GameActivity.this);
        }
    }

    private void delaylogin(){
        // One-shot timer. run executes on the timer's thread, so login is posted to the UI thread,
        // and cancel() ends the timer thread after the single run. Example: init callback at t=0,
        // login at about t=1000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new StartGame());
                //	取消该定时器
                timer.cancel();
            }

        }, 1000);// 延迟1000毫秒执行

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must precede setContentView; the window flags are also set before the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOrientation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        setContentView(R.layout.game);


        mReadyPage = (RelativeLayout) findViewById(R.id.xx_homepage_readypage);


        mWebView = (YYBH5Webview) findViewById(R.id.xx_game_webview);
        // When loading finishes, the WebView is shown and the ready page is removed from layout
        // with GONE.
        mWebView.setCallback(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                mWebView.setVisibility(View.VISIBLE);
                mReadyPage.setVisibility(View.GONE);

            }
        });


        // Runtime permission requests exist only from Android M; below that, permissions are
        // granted at install, so init runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.i("h5game","Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");

            // Fills mPermissionList, which requestPermissons then uses to decide whether to init
            // now or ask first.
            checkNeedPermissionState();

            requestPermissons(savedInstanceState);

        } else {

            Log.i("h5game","Build.VERSION.SDK_INT < Build.VERSION_CODES.M");

            //初始化SDK
            initSDK(savedInstanceState);
        }

    }

    private void initSDK(Bundle savedInstanceState){

        // The SDK's orientation is fixed to portrait regardless of H5GAME_ORIENTATION.
        XxAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        XxAPI.getInstance().initSDK(XinxinH5GameActivity.this, savedInstanceState,new XxSDKCallBack() {


            @Override
            public void onInitResult(int code) {

                Log.i("h5game","init success");
                // The code is not inspected; any init result schedules the login.
                delaylogin();
            }

            @Override
            public void onLoginResult(XxUser user, boolean isSuccess) {


                /**
                 *
                 * 登录返回后加载H5游戏页面
                 *
                 */

                if(isSuccess){

                    // The string starts at appid= with no base URL and is passed as is to
                    // YYBH5Webview.loadurl. Only uname is percent-encoded, and logotype is left
                    // empty. Example:
                    // appid=A&uname=B&uid=U&sessionid=T&version=V&os=android&imei=I&agent_id=G&site_id=S&logotype=
                    String gameUrl = "appid=" + XxBaseInfo.gAppId + "&uname=" + Uri.encode(user.getUsername()) + "&uid=" + user.getUserID() + "&sessionid=" + user.getToken() + "&version="
                            + XxBaseInfo.gVersion + "&os=android&imei=" + XxBaseInfo.gIMEI + "&agent_id=" + CommonFunctionUtils.getAgentId(XxBaseInfo.gContext) + "&site_id=" + CommonFunctionUtils.getSiteId(XxBaseInfo.gContext)
                            + "&logotype=";


                    // Calls YYBH5Webview's loadurl, a different method from the loadUrl used on
                    // logout.
                    mWebView.loadurl(gameUrl);
                }

                else{

                    loginfail();
                }
            }

            @Override
            public void onPayResult(int code) {

                // Codes 10, 11 and 33 each show a toast and log the same text; any other code is
                // ignored.
                switch (code){

                    case 11:

                        ToastUtils.toastShow(XinxinH5GameActivity.this, "\u93c0\ue219\u7caf\u6fb6\u8fab\u89e6");
                        Log.i("h5game","\u93c0\ue219\u7caf\u6fb6\u8fab\u89e6");

                        break;

                    case 10:

                        ToastUtils.toastShow(XinxinH5GameActivity.this, "\u93c0\ue219\u7caf\u93b4\u612c\u59db");
                        Log.i("h5game","\u93c0\ue219\u7caf\u93b4\u612c\u59db");

                        break;

                    case 33:

                        ToastUtils.toastShow(XinxinH5GameActivity.this, "\u93c0\ue219\u7caf\u9359\u6828\u79f7");
                        Log.i("h5game", "\u93c0\ue219\u7caf\u9359\u6828\u79f7");

                        break;

                    default:


                }
            }

            @Override
            public void onLogoutResult(int code) {

                // On code 8 the game is torn down: the ready page is shown, the page is replaced
                // with about:blank, and login starts again so that a new successful login reloads
                // the game.
                if(code == 8){

                    Log.i("h5game","onLogoutResult success");

                    mReadyPage.setVisibility(View.VISIBLE);
                    mWebView.loadUrl("about:blank");
                    mReadyPage.setVisibility(View.VISIBLE);

                    XxAPI.getInstance().login(XinxinH5GameActivity.this);
                }
            }

            @Override
            public void onExitResult(boolean isExit) {
                // isExit is not read, so the dialog always appears. A cancel or the positive
                // button just closes it, and the neutral button calls System.exit(0).
                AlertDialog.Builder builder = new AlertDialog.Builder(XinxinH5GameActivity.this);
                builder.setTitle("\u95ab\ufffd\u9351\u70d8\u7236\u93b4\u5fe5\u7d35");
                builder.setCancelable(true);
                builder.setPositiveButton("\u7f01\u0445\u753b\u5a13\u544a\u5799", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton("\u95ab\ufffd\u9351\u70d8\u7236\u93b4\ufffd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        System.exit(0);
                        finish();

                    }

                });
                builder.show();
            }
        });

    }

    private void loginfail() {

        // Non-cancelable, so only the button closes it, after it starts a new login.
        loginDialog = new XxCommomDialog("\u7f03\u6220\u7cb6\u7487\u950b\u7730\u74d2\u546e\u6902",
                "\u9410\u7470\u56ae\u7ead\ue1bc\u757e\u95b2\u5d86\u67ca\u9427\u5a5a\u6ab0", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XxAPI.getInstance().login(XinxinH5GameActivity.this);
                loginDialog.dismiss();
            }
        });

        loginDialog.setCancelable(false);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(loginDialog, getClass().getSimpleName());
        // Allows adding the dialog even after onSaveInstanceState, where commit() would throw.
        ft.commitAllowingStateLoss();
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
        Log.d("h5game", "onActivityResult" + getClass().getName());

    }

    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);

    }

    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();

    }

    public void onBackPressed() {
        super.onBackPressed();
        XxAPI.getInstance().exit(this);

    }

    protected void onDestroy() {
        super.onDestroy();
        // Calls the WebView's own onDestroy before the SDK's destroy hook.
        mWebView.onDestroy();
        XxAPI.getInstance().onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling in super.onKeyDown is
        // skipped and XxAPI.exit is called instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("gamesdk", "onkeydown");
            XxAPI.getInstance().exit(this);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onPause() {
        super.onPause();
        XxAPI.getInstance().onPause();

    }

    protected void onResume() {
        super.onResume();
        XxAPI.getInstance().onResume();

    }

    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();

    }

    /**
     * 窗口焦点变化时调用
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);

    }



    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the landscape or the portrait background for both views; any other orientation
        // value leaves the backgrounds unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("h5game", "ORIENTATION_LANDSCAPE");
            mReadyPage.setBackgroundResource(R.drawable.h5background_land);
            mWebView.setBackgroundResource(R.drawable.h5background_land);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("h5game", "ORIENTATION_PORTRAIT");
            mReadyPage.setBackgroundResource(R.drawable.h5background);
            mWebView.setBackgroundResource(R.drawable.h5background);
        }
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

}
