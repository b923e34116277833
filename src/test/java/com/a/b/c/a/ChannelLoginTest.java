/*
 * Robolectric tests that start the game activity with server login type "0" and check sign-in
 * through YSDK against the local SdkServer. They cover the chooser screen, the ysdklogin
 * verification that comes before the game URL loads, the relogin dialogs shown when verification
 * fails, wakeup flags, and the in-game logout and back key. Each test starts the activity through
 * game(...) and then polls with app.runUntil. The helpers read the YSDK login record, count
 * chooser screens, and check that the WebView's last URL carries the uid, name and session the
 * server issued.
 */
package com.a.b.c.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.xinixn.h5.game.R;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.mobile.AppHarness;
import com.zennolio.mobile.YYBH5GameActivity;
import com.zennolio.mobile.webview.YYBH5Webview;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import sdkserver.SdkServer;

/** The YSDK channel's login, notifications, logout and exit, from YYBH5GameActivity with login type "0". */
public class ChannelLoginTest extends AppHarness {
    private YYBH5GameActivity game;

    @Test
    public void firstLoginChoosesQqAndLoadsTheGameOnce() throws Exception {
        game = game("0");
        // The first start has no stored sign-in, so exactly one chooser screen is expected.
        assertTrue(app.runUntil(() -> choosers() == 1, 10000));
        choose(1); // 微信, com.tencent.mm not installed
        assertEquals("您的手机没有安装微信,请安装微信后再进行微信登录。", ShadowToast.getTextOfLatestToast());
        assertNull(openId());
        // After the failed choice, the ready page is the way back: tapping it opens another
        // chooser, so the count rises to 2.
        game.findViewById(R.id.xx_homepage_readypage).performClick();
        assertTrue(app.runUntil(() -> choosers() == 2, 5000));
        choose(0); // QQ
        String openId = openId();
        // openId is captured before the wait because loadedFor compares the URL against the
        // account the server created for that id.
        assertTrue(app.runUntil(() -> loadedFor(openId), 10000));
        String url = url();
        new YSDKCallback().OnLoginNotify(record()); // a second notify of the same sign-in
        // The condition never holds, so the full second passes and gives any repeated verification
        // time to appear before the counts are checked.
        app.runUntil(() -> false, 1000);
        assertEquals(1, app.server.requests("index.php", "ysdklogin").size());
        assertEquals(url, url());
    }

    @Test
    public void storedRecordLogsInWithoutTheChooser() throws Exception {
        // signIn runs before the activity exists, so the start finds a stored record and goes
        // straight to verification.
        String openId = signIn();
        game = game("0");
        assertTrue(app.runUntil(() -> loadedFor(openId), 10000));
        assertEquals(0, choosers());
    }

    @Test
    public void failedSignInToastsLogsOutAndTheReadyPageLogsInAgain() throws Exception {
        game = game("0");
        assertTrue(app.runUntil(() -> choosers() == 1, 10000));
        UserLoginRet failed = new UserLoginRet();
        YSDKApi.login(ePlatform.QQ); // signed in when YSDK then reports the failure
        failed.flag = 1004;
        new YSDKCallback().OnLoginNotify(failed);
        assertEquals("尚未安装QQ", ShadowToast.getTextOfLatestToast());
        // Exactly one matching log line shows that this failure produced a single result callback.
        assertEquals(1, ShadowLog.getLogsForTag("xinxin").stream().filter(l -> l.msg.startsWith("onResult code : 5,")).count());
        assertNull(openId());
        failed.flag = 2000;
        new YSDKCallback().OnLoginNotify(failed);
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.xx_homepage_readypage).performClick();
        assertTrue(app.runUntil(() -> choosers() == 2, 5000));
    }

    @Test
    public void refusedOrUnansweredVerificationShowsTheReloginDialog() throws Exception {
        // With refuseChannelLogin set, the server rejects verification, so the stored sign-in
        // leads to the relogin dialog instead of a game URL.
        app.server.refuseChannelLogin = true;
        String openId = signIn();
        game = game("0");
        assertTrue(app.runUntil(() -> reloginDialog() != null, 10000));
        XxCommomDialog refused = reloginDialog();
        // The dialog cannot be cancelled and stays showing after a back press, so the player
        // cannot skip relogin.
        assertFalse(refused.isCancelable());
        refused.getDialog().onBackPressed();
        assertTrue(refused.getDialog().isShowing());
        assertNull(url());

        // the server doesn't answer: the proxy points at a closed port
        SdkServer server = app.server;
        // The stopped server's port becomes the proxy target, so every HTTP request goes to a
        // closed port and fails to connect.
        int closed = server.port();
        server.stop();
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        ok(refused).performClick();
        // OK retries verification, and that failure must bring up a new dialog instance, which is
        // told apart from the refused one by identity.
        assertTrue(app.runUntil(() -> reloginDialog() != null && reloginDialog() != refused, 10000));
        XxCommomDialog unanswered = reloginDialog();
        assertNull(url());

        // The proxy settings are restored and a fresh server is started before the last retry,
        // which then loads the game for the same open id.
        restore("http.proxyHost", host);
        restore("http.proxyPort", port);
        app.server = SdkServer.start();
        ok(unanswered).performClick();
        assertTrue(app.runUntil(() -> loadedFor(openId), 10000));
    }

    @Test
    public void wakeupLogoutLogsInAgainAndDiffAccountAsksWhichToKeep() throws Exception {
        String openId = signIn();
        game = game("0");
        assertTrue(app.runUntil(() -> loadedFor(openId), 10000));
        // verified counts the ysdklogin requests seen so far; each flag in the loop must blank the
        // page and then cause exactly one more verification.
        int verified = 1;
        for (int flag : new int[]{3301, 777}) {
            wakeup(flag);
            // one task at a time: the relogin's answer may arrive within one idle() and load the game again
            for (int i = 0; i < 10 && !"about:blank".equals(url()); i++) {
                // The loop stops after ten tasks, so a page that never blanks fails the next
                // assertion instead of hanging the test.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals("about:blank", url());
            // n is copied into a local that never changes because the lambda cannot capture
            // verified, which is incremented on every round.
            int n = ++verified;
            assertTrue(app.runUntil(() -> loadedFor(openId) && app.server.requests("index.php", "ysdklogin").size() == n, 10000));
        }
        wakeup(3303);
        AlertDialog diff = ShadowAlertDialog.getLatestAlertDialog();
        diff.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 本地账号: still signed in, the game goes on
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择使用本地账号", ShadowToast.getTextOfLatestToast());
        assertTrue(loadedFor(openId));
        // After a YSDK logout the same flag is sent again; this time the neutral button blanks the
        // page and reopens the chooser.
        YSDKApi.logout();
        wakeup(3303);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 拉起账号: none
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", url());
        assertTrue(app.runUntil(() -> choosers() == 1, 5000));
    }

    @Test
    public void gameLogoutLogsInAgainAndBackAsksBeforeExit() throws Exception {
        String openId = signIn();
        game = game("0");
        assertTrue(app.runUntil(() -> loadedFor(openId), 10000));
        // The page's bridge is taken from the WebView shadow under the name xinAnd and called
        // directly, as the page itself would call it.
        YYBH5Webview.WebJs js = (YYBH5Webview.WebJs) shadowOf(web()).getJavascriptInterface("xinAnd");
        js.switchUser();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", url());
        assertNull(openId());
        assertFalse(Tsdk.ISLOGIN);
        assertTrue(app.runUntil(() -> choosers() == 1, 5000));
        choose(0);
        String next = openId();
        assertTrue(app.runUntil(() -> loadedFor(next), 10000));

        // A full back press, down then up, is dispatched; the log line and the dialog show that
        // exit is asked first, and the positive button keeps the activity running.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("nova", "code : 34"));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("继续游戏", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    // ---- helpers ----

    private static String signIn() {
        YSDKApi.login(ePlatform.QQ);
        shadowOf(Looper.getMainLooper()).idle();
        return openId();
    }

    private static UserLoginRet record() {
        UserLoginRet r = new UserLoginRet();
        YSDKApi.getLoginRecord(r);
        return r;
    }

    /**
     * Returns null unless the record's flag is 0, so a cleared or failed record reads as not
     * signed in.
     */
    private static String openId() {
        UserLoginRet r = record();
        return r.flag == 0 ? r.open_id : null;
    }

    private static void wakeup(int flag) {
        WakeupRet w = new WakeupRet();
        w.flag = flag;
        new YSDKCallback().OnWakeupNotify(w);
    }

    private long choosers() {
        return app.screens.stream().filter(a -> a instanceof ChooseLoginTypeActivity).count();
    }

    private void choose(int button) {
        // Assumes the top screen's content has one root group whose children are the choice
        // buttons, in order.
        ViewGroup content = app.top().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
    }

    private YYBH5Webview web() {
        return game.findViewById(R.id.xx_game_webview);
    }

    private String url() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The game page carries the uid, name and session the server gave that open id. */
    private boolean loadedFor(String openId) {
        SdkServer.Account a = app.server.accountOfOpenId(openId);
        String url = url();
        // The & on both sides keeps a uid of 12 from matching inside "&uid=123&".
        if (a == null || url == null || !url.contains("&uid=" + a.uid + "&") || !url.contains("uname=" + a.uname + "&")) {
            return false;
        }
        // The session must be one the server mapped to this uid and must appear as the sessionid
        // parameter; any such session is enough.
        for (Map.Entry<String, String> s : app.server.sessions().entrySet()) {
            if (s.getValue().equals(a.uid) && url.contains("&sessionid=" + s.getKey() + "&")) {
                return true;
            }
        }
        return false;
    }

    private XxCommomDialog reloginDialog() {
        // The relogin dialog is found by the activity's fragment tag and counts only while its
        // dialog is showing.
        XxCommomDialog d = (XxCommomDialog) game.getFragmentManager().findFragmentByTag("YYBH5GameActivity");
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    private static android.widget.Button ok(XxCommomDialog d) {
        return ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static void restore(String key, String value) {
        // A property that was unset before the test is cleared rather than set, because
        // System.setProperty rejects a null value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
