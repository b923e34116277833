/*
 * Checks the app's screens on top of AppHarness. It covers the permission request and the init on
 * both game activities, orientation taken from meta-data, the game URL after login, the ready page
 * and its rotation backgrounds, the splash login and its failure dialog, the back-key exit dialog,
 * LoginFailDialog, and the WebView's resource cache. Most tests open an activity through app.open,
 * then poll the log, the top activity or the WebView's state with app.runUntil, and compare
 * against the accounts, sessions and requests that SdkServer records. Tests that trigger the
 * delayed login wait for it through loginReached.
 */
package com.zennolio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.b.c.a.ChooseLoginTypeActivity;
import com.xinixn.h5.game.R;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.mobile.webview.LoginFailDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Scanner;

import sdkserver.SdkServer;

public class ShellScreensTest extends AppHarness {
    /**
     * The order matters: assertArrayEquals compares it with the order in which the activity
     * requests the permissions.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Both game activities are expected to behave the same, so each check loops over both.
     */
    private static final Class<?>[] GAMES = {YYBH5GameActivity.class, XinxinH5GameActivity.class};
    private final Application ctx = RuntimeEnvironment.getApplication();

    private Activity open(Class<?> c) {
        return app.open(new Intent(ctx, c));
    }

    /**
     * Counts the "initSDK" messages under the tag nova; since the log is cleared, this counts only
     * the inits in the current run.
     */
    private static long inits() {
        return ShadowLog.getLogsForTag("nova").stream().filter(item -> item.msg.contains("initSDK")).count();
    }

    /** Taps QQ on the login chooser once it is on top. */
    private void chooseQQ() throws Exception {
        assertTrue(app.runUntil(() -> app.top() instanceof ChooseLoginTypeActivity, 10000));
        // The QQ button is found by position, as the first child of the first child of the content
        // view, so a change to the chooser's layout breaks this lookup.
        ViewGroup root = (ViewGroup) app.top().findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void gameActivitiesAskMissingPermissionsAndInitOnceAllAreGranted() throws Exception {
        for (Class<?> c : GAMES) {
            // Permissions are denied again on each pass because the previous pass granted them.
            shadowOf(ctx).denyPermissions(PERMS);
            ShadowLog.clear();
            ShadowToast.reset();
            Activity a = open(c);
            assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
            // The request code is 1, the code the results below are passed back with.
            assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
            assertEquals(0, inits());
            int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED; // denial: a toast, no init
            // One denied result out of three is enough for a toast and no init.
            a.onRequestPermissionsResult(1, PERMS, new int[]{g, d, g});
            assertEquals(c.getName(), 1, ShadowToast.shownToastCount());
            assertEquals(c.getName(), 0, inits());
            shadowOf(ctx).grantPermissions(PERMS);
            a.onRequestPermissionsResult(1, PERMS, new int[]{g, g, g});
            // Init happens exactly once, and only after all three results come back granted.
            assertEquals(c.getName(), 1, inits());
            loginReached("第三方平台登录");
        }
    }

    @Test
    public void orientationFollowsMetaData() throws Exception {
        // the installed package's meta-data, as the package manager hands it out; XXSDK reads it once per start
        android.os.Bundle meta = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData;
        // XXSDK caches its parameters in sdkParams. Clearing it each round makes the next activity
        // read the changed meta-data.
        Field cached = XXSDK.class.getDeclaredField("sdkParams");
        cached.setAccessible(true);
        // A null value is expected to give portrait, the same as "portrait".
        String[] values = {"sensor", "landscape", "portrait", "sensorportrait", "sensorlandscape", null};
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
        for (int i = 0; i < values.length; i++) {
            meta.putString("H5GAME_ORIENTATION", values[i]);
            cached.set(XXSDK.getInstance(), null);
            for (Class<?> c : GAMES) {
                assertEquals(values[i] + " " + c.getName(), expected[i], open(c).getRequestedOrientation());
            }
        }
    }

    @Test
    public void afterLoginTheGamePageLoadsAndTheReadyPageHidesWhenItFinishes() throws Exception {
        shadowOf(ctx).grantPermissions(PERMS);
        for (Class<?> c : GAMES) {
            Activity game = open(c);
            WebView web = (WebView) game.findViewById(R.id.xx_game_webview);
            View ready = game.findViewById(R.id.xx_homepage_readypage);
            if (c == YYBH5GameActivity.class) {
                chooseQQ(); // the next game logs in silently with the YSDK record this leaves
            }
            assertTrue(app.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
            String url = shadowOf(web).getLastLoadedUrl();
            Uri q = Uri.parse(url);
            // The uname in the URL must be an account the server created, and its sessionid must
            // map to that account's uid.
            SdkServer.Account acc = app.server.accounts().get(q.getQueryParameter("uname"));
            String sid = q.getQueryParameter("sessionid"), imei = q.getQueryParameter("imei");
            assertEquals(acc.uid, app.server.sessions().get(sid));
            assertFalse(imei.isEmpty());
            assertEquals("http://game.example/h5InGame/?appid=1001&uname=" + acc.uname + "&uid=" + acc.uid + "&sessionid=" + sid
                    + "&version=1.0&os=android&imei=" + imei + "&agent_id=agent01&site_id=site01&logotype=", url);
            WebViewClient client = shadowOf(web).getWebViewClient();
            assertEquals(View.VISIBLE, ready.getVisibility());
            // Calling onPageFinished directly stands for the page finishing its load; it hides the
            // ready page and leaves the WebView visible.
            client.onPageFinished(web, url);
            assertEquals(View.GONE, ready.getVisibility());
            assertEquals(View.VISIBLE, web.getVisibility());

            // a logout shows the ready page and blanks the page, which about:blank doesn't hide
            ready.setVisibility(View.VISIBLE);
            web.loadUrl("about:blank");
            client.onPageFinished(web, "about:blank");
            // Finishing about:blank leaves the ready page showing.
            assertEquals(View.VISIBLE, ready.getVisibility());
        }
    }

    @Test
    public void rotationSwapsTheBackgrounds() throws Exception {
        for (Class<?> c : GAMES) {
            // A controller is built here instead of using app.open, because configurationChange
            // needs it.
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup();
            // Works on a copy and changes only orientation on each turn.
            Configuration conf = new Configuration(ctl.get().getResources().getConfiguration());
            int[][] turns = {{Configuration.ORIENTATION_LANDSCAPE, R.drawable.h5background_land},
                    {Configuration.ORIENTATION_PORTRAIT, R.drawable.h5background}};
            for (int[] turn : turns) {
                conf.orientation = turn[0];
                ctl.configurationChange(conf);
                for (int id : new int[]{R.id.xx_homepage_readypage, R.id.xx_game_webview}) {
                    // On each turn, the ready page and the WebView must both switch to the same
                    // background.
                    assertEquals(turn[1], shadowOf(ctl.get().findViewById(id).getBackground()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void splashLogsInAndStartsTheGameWithItsAddress() throws Exception {
        shadowOf(ctx).grantPermissions(PERMS);
        Activity splash = open(SplashActivity.class);
        chooseQQ();
        // After login, the splash hands over to XinxinH5GameActivity.
        assertTrue(app.runUntil(() -> app.top() instanceof XinxinH5GameActivity, 10000));
        loginReached("第三方平台登录");
        assertTrue(splash.isFinishing());
        // The server holds only the one account and session this login created, so the first
        // entries are those.
        SdkServer.Account acc = app.server.accounts().values().iterator().next();
        assertEquals("http://game.example/h5InGame/?appid=1001&uname=" + acc.uname + "&uid=" + acc.uid + "&sessionid="
                + app.server.sessions().keySet().iterator().next() + "&version=1.0", app.top().getIntent().getStringExtra("game_url"));
    }

    @Test
    public void splashShowsTheReloginDialogWhenLoginFails() throws Exception {
        // With channel login refused, the splash shows its relogin dialog, a fragment tagged
        // "SplashActivity".
        app.server.refuseChannelLogin = true;
        Activity splash = open(SplashActivity.class);
        chooseQQ();
        assertTrue(app.runUntil(() -> splash.getFragmentManager().findFragmentByTag("SplashActivity") != null, 10000));
        assertTrue(((DialogFragment) splash.getFragmentManager().findFragmentByTag("SplashActivity")).getDialog().isShowing());
    }

    private static AlertDialog exitDialog() {
        // The exit dialog is recognised as a showing AlertDialog whose neutral button is visible;
        // if there is none, null is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Lets the login that init schedules a second later run in this test, not in the next one. */
    private void loginReached(String text) throws Exception {
        assertTrue(app.runUntil(() -> logged("nova", text), 5000));
    }

    private void backShowsExitDialog(Activity a) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key is expected to log result code 34 under xinxin before the exit dialog
        // appears.
        assertTrue(app.runUntil(() -> logged("xinxin", "onResult code : 34"), 3000));
        assertTrue(app.runUntil(() -> exitDialog() != null, 3000));
        AlertDialog exit = exitDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep playing (the neutral one ends the JVM)
        assertTrue(app.runUntil(() -> !exit.isShowing(), 2000));
        assertFalse(a.isFinishing());
    }

    @Test
    public void backOnTheGameInTheOwnPlatformExitsWithCode34() throws Exception {
        app.server.loginType = "1";
        shadowOf(ctx).grantPermissions(PERMS);
        Activity game = open(XinxinH5GameActivity.class);
        // The test waits for init to succeed so that the back key reaches an initialised game.
        assertTrue(app.runUntil(() -> logged("h5game", "init success"), 10000));
        backShowsExitDialog(game);
        assertTrue(logged("nova", "onResultExit"));
        assertTrue(app.runUntil(() -> logged("xinxin", "FastRegResult"), 6000)); // the delayed login's dialog, filled
    }

    @Test
    public void loginFailDialogCannotBeClosedButItsButtonRunsTheListener() throws Exception {
        // A plain activity only hosts the fragment; no app screen is involved.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] clicked = {false};
        LoginFailDialog f = new LoginFailDialog(a, v -> clicked[0] = true);
        a.getFragmentManager().beginTransaction().add(f, "fail").commitAllowingStateLoss();
        assertTrue(app.runUntil(() -> f.getDialog() != null && f.getDialog().isShowing(), 2000));
        Dialog d = f.getDialog();
        // Tries both ways of dismissing: a back key press and a touch outside the dialog at (-50,
        // -50).
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        // Gives the looper time to run any dismiss that might have been posted.
        app.runUntil(() -> false, 200);
        assertTrue(d.isShowing());
        assertFalse(clicked[0]);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> clicked[0], 2000));
    }

    @Test
    public void aStaticResourceIsFetchedOnceThenServedFromTheCache() throws Exception {
        Activity a = open(XinxinH5GameActivity.class);
        WebView web = (WebView) a.findViewById(R.id.xx_game_webview);
        String[] bodies = new String[2];
        for (int i = 0; i < 2; i++) {
            // The same URL is intercepted twice; the second answer must come from the cache.
            WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://game.example/res/a.js");
            // The \A delimiter makes Scanner read the whole stream as one token.
            bodies[i] = new Scanner(r.getData(), "UTF-8").useDelimiter("\\A").next();
        }
        assertEquals(bodies[0], bodies[1]);
        assertTrue(bodies[1], bodies[1].contains("/res/a.js"));
        // The server saw this path only once, so the second body did not come from the network.
        assertEquals(1, app.server.requests("/res/a.js", null).size());
    }
}
