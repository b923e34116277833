/*
 * Launch activity that sets up a full-screen window that keeps the screen on, initializes the game
 * SDK through XxAPI and, once init reports back, starts login after a one-second delay. The
 * XxSDKCallBack passed to initSDK drives everything after that. A successful login builds a query
 * string from XxBaseInfo and the user, appends it to mBasicUrl, hands the full URL to
 * XinxinH5GameActivity and finishes this activity. A failed login shows a non-cancelable retry
 * dialog. Every lifecycle override calls super first and then forwards the same event to XxAPI.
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
import android.widget.Toast;

import com.xinixn.h5.game.R;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Intent extra key under which the full game URL is put when starting XinxinH5GameActivity.
     */
    private static String GAME_URL = "game_url";
    /**
     * Base URL ending in '?', so the query string built in onLoginResult is appended directly
     * without a separator.
     */
    private String mBasicUrl = "http://game.example/h5InGame/?";

    /**
     * Kept as a field so the dialog's own click listener can dismiss it after retrying login.
     */
    private XxCommomDialog loginDialog;


    /**
     * Permissions whose grant state checkNeedPermissionState inspects.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Holds the entries of permissions that are not yet granted, in the same order.
     */
    private List<String> mPermissionList = new ArrayList<>();

    private void checkNeedPermissionState(){

        // Cleared first so a repeated check does not keep names that have since been granted.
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

            // Asks only for the missing permissions, under request code 1, which
            // onRequestPermissionsResult matches; when nothing is missing, initSDK runs at once
            // instead.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the one requestPermissons uses, is handled; other codes fall
        // through to an empty default.
        switch (requestCode){

            case 1:

                for (int i = 0; i < grantResults.length; i++) {

                    // On the first denied entry a toast asks the user to grant the permissions in
                    // settings and restart, and the loop stops, so later entries are not examined.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){

                        Toast.makeText(SplashActivity.this,"请前往设置权限界面批准权限再重启游戏",Toast.LENGTH_LONG).show();

                        break;
                    }
                    else{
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
        // Reads the H5GAME_ORIENTATION entry from the SDK parameters; a missing key yields null,
        // which OrientationManager treats as portrait.
        Bundle data = XXSDK.getInstance().getSDKParams();
        String orientation = data.getString("H5GAME_ORIENTATION");

        new OrientationManager().setOrientation(this,orientation);

    }

    /**
     * Runnable that delaylogin posts to the UI thread to start the XxAPI login.
     */
    class StartGame implements Runnable {
        @Override
        public void run() {

            XxAPI.getInstance().login(SplashActivity.this);
        }
    }

    private void delaylogin(){
        // One-shot timer. Its task runs on the timer's own background thread, so login is posted
        // with runOnUiThread, and the task cancels the timer after firing so the thread ends.
        // Example: init result at t=0, login starts at about t=1000 ms.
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
        // Must come before setContentView, otherwise the framework throws; orientation and window
        // flags are applied before the layout as well.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOrientation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        setContentView(R.layout.xx_splashactivity);

        //初始化SDK
        initSDK(savedInstanceState);

    }

    /**
     * Starts SDK init; all later flow (login, pay, logout, exit) arrives through the callback
     * object created here.
     */
    private void initSDK(Bundle savedInstanceState){

        // Fixes the SDK's own orientation to portrait before init, independent of the
        // H5GAME_ORIENTATION value applied to this activity.
        XxAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        XxAPI.getInstance().initSDK(SplashActivity.this, savedInstanceState,new XxSDKCallBack() {


            @Override
            public void onInitResult(int code) {

                Log.i("h5game","init success");

                // The code value is not inspected: any init result schedules the delayed login.
                delaylogin();
            }

            @Override
            public void onLoginResult(XxUser user, boolean isSuccess) {


                /**
                 *
                 * 登录返回后跳转webH5页面
                 *
                 */

                if(isSuccess){

                    // Example: appid=A&uname=B&uid=U&sessionid=T&version=V. Only the username goes
                    // through Uri.encode; the other values are appended as they are.
                    String gameUrl = "appid=" + XxBaseInfo.gAppId + "&uname=" + Uri.encode(user.getUsername()) + "&uid=" + user.getUserID() + "&sessionid=" + user.getToken() + "&version="
                            + XxBaseInfo.gVersion;

                    // The intent is built from the application context, and finish() then removes
                    // this activity, so backing out of the game does not return here.
                    Intent intent = new Intent(getApplicationContext(),XinxinH5GameActivity.class);

                    intent.putExtra(GAME_URL ,mBasicUrl +gameUrl);
                    startActivity(intent);

                    finish();
                }

                else{

                    loginfail();
                }
            }

            @Override
            public void onPayResult(int code) {

                // Code 11 shows a failure toast, 10 a success toast and 33 a cancel toast, each
                // also logged; any other code does nothing.
                switch (code){

                    case 11:

                        ToastUtils.toastShow(SplashActivity.this, "支付失败");
                        Log.i("h5game","支付失败");

                        break;

                    case 10:

                        ToastUtils.toastShow(SplashActivity.this, "支付成功");
                        Log.i("h5game","支付成功");

                        break;

                    case 33:

                        ToastUtils.toastShow(SplashActivity.this, "支付取消");
                        Log.i("h5game", "支付取消");

                        break;

                    default:


                }
            }

            @Override
            public void onLogoutResult(int code) {

                // Only code 8 counts as a completed logout; login is then started again from this
                // activity.
                if(code == 8){

                    Log.i("h5game","onLogoutResult success");

                    XxAPI.getInstance().login(SplashActivity.this);
                }
            }

            @Override
            public void onExitResult(boolean isExit) {
                // isExit is not read, so the dialog always appears. The positive button and a
                // cancel just close it, while the neutral button ends the process with
                // System.exit(0).
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("退出游戏？");
                builder.setCancelable(true);
                builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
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

        // Non-cancelable, so the only way out is the button, which starts a new login and then
        // dismisses the dialog.
        loginDialog = new XxCommomDialog("网络请求超时",
                "点击确定重新登陆", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                XxAPI.getInstance().login(SplashActivity.this);
                loginDialog.dismiss();
            }
        });

        loginDialog.setCancelable(false);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(loginDialog, getClass().getSimpleName());
        // commitAllowingStateLoss lets the dialog be added even when the login result arrives
        // after onSaveInstanceState, where a plain commit would throw.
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
        // The SDK writes into the same outState that a recreated activity later receives in
        // onCreate and passes on to initSDK.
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
        XxAPI.getInstance().onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the default back handling in
        // super.onKeyDown is skipped and only XxAPI.exit runs.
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

    /**
     * Starts XinxinH5GameActivity with the given URL under GAME_URL; unlike onLoginResult, it does
     * not finish this activity.
     */
    private void startGame(String gameUrl) {
        Intent intent = new Intent(this, XinxinH5GameActivity.class);
        intent.putExtra(GAME_URL ,gameUrl);
        startActivity(intent);

    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation before forwarding the change to XxAPI.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("h5game", "ORIENTATION_LANDSCAPE");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("h5game", "ORIENTATION_PORTRAIT");
        }
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

}
