/*
 * Robolectric tests of the SDK's own account flows under login type "1": quick register, automatic
 * login with a saved account, one-key SMS login, the float view menu, logout, and the announcement
 * and account-upgrade checks after login. Helpers find the login dialog by its fragment tag, read
 * and tap its views, and read the WebView's last URL. A test counts as logged in when that URL
 * carries the account's name, uid and a session, the dialog is gone and the float view shows.
 * destroy runs the activity through pause, stop and destroy, so the next start sees what the
 * previous one saved.
 */
package com.zennolio.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.*;
import android.webkit.WebView;
import android.widget.EditText;

import com.xinixn.h5.game.R;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.login.XxLoginByPhoneOneKeyEnterView;
import com.zennolio.gamesdk.login.XxRegisterQuickView;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.mobile.AppHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.List;

import sdkserver.SdkServer;

/** The SDK's own accounts, each job started as the app starts it (server login type "1"). */
public class OwnPlatformLoginTest extends AppHarness {

    /**
     * True only when a fragment with that tag exists and its dialog is showing.
     */
    private static boolean shows(Activity a, String tag) {
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog().isShowing();
    }

    private static Dialog loginDialog(Activity a) {
        return shows(a, "XxLoginDialog") ? ((DialogFragment) a.getFragmentManager().findFragmentByTag("XxLoginDialog")).getDialog() : null;
    }

    private static EditText field(Activity a, int id) {
        return (EditText) loginDialog(a).findViewById(id);
    }

    private static void tap(Activity a, int id) {
        loginDialog(a).findViewById(id).performClick();
    }

    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.xx_game_webview)).getLastLoadedUrl();
    }

    private static View floatItem(int id) {
        return XxFloatView.getInstance().getContentView().findViewById(id);
    }

    private List<SdkServer.Request> sent(String d) {
        return app.server.requests("index.php", d);
    }

    /** The game opened as the app does, once its login dialog holds the fetched account. */
    private Activity start() throws Exception {
        Activity a = game("1");
        // The wait requires a non-empty account box, so tests act on the account the server handed
        // out rather than on an empty form.
        assertTrue(app.runUntil(() -> loginDialog(a) != null && field(a, R.id.xinxin_account_login_account).length() > 0, 10000));
        return a;
    }

    /** Registers the fetched account (its boxes ticked as they come); waits for the game page. */
    private SdkServer.Account register(Activity a) throws Exception {
        // The name is read before the tap so the server's account can be looked up by it
        // afterwards.
        String uname = field(a, R.id.xinxin_account_login_account).getText().toString();
        tap(a, R.id.xinxin_account_login_reg);
        assertTrue(app.runUntil(() -> page(a) != null, 10000));
        return app.server.accounts().get(uname);
    }

    private static void loggedIn(Activity a, SdkServer.Account acc) {
        // The three parameters must appear next to each other in this order; the page URL doubles
        // as the failure message.
        assertTrue(page(a), page(a).contains("uname=" + acc.uname + "&uid=" + acc.uid + "&sessionid="));
        assertNull(loginDialog(a));
        assertTrue(XxFloatView.getInstance().isShowing());
    }

    private static void destroy(Activity a) {
        a.finish();
        // The lifecycle calls are made by hand through Instrumentation after finish, so onPause,
        // onStop and onDestroy all run before the next start.
        Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
    }

    /**
     * Sets the SIM state and operator code that the one-key path reads from TelephonyManager.
     */
    private static void sim(int state, String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(state);
        shadowOf(tm).setSimOperator(operator);
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Each event uses y = 10 and is followed by a 200 ms run, so handlers posted by the touch get
     * time to finish.
     */
    private void touch(View v, int action, float x) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
        app.runUntil(() -> false, 200);
    }

    @Test
    public void quickRegisterLogsTheNewAccountIn() throws Exception {
        Activity a = start();
        EditText pwd = field(a, R.id.xinxin_account_login_password);
        // The password box shows its text, which is checked through its transformation method.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        SdkServer.Account acc = register(a);
        // The password the server stored equals the one filled into the box.
        assertEquals(pwd.getText().toString(), acc.pwd);
        assertNotNull(new XxRegisterQuickView(a, null).findViewById(R.id.xinxin_account_login_reg));
        loggedIn(a, acc);
        // The sessionid is cut out of the page URL with a regex and must map back to this
        // account's uid on the server.
        assertEquals(acc.uid, app.server.sessions().get(page(a).replaceAll(".*sessionid=([^&]*).*", "$1")));
    }

    @Test
    public void registerWithEmptyFieldsToastsAndSendsNothing() throws Exception {
        Activity a = start();
        field(a, R.id.xinxin_account_login_account).setText("");
        field(a, R.id.xinxin_account_login_password).setText("");
        tap(a, R.id.xinxin_account_login_reg);
        app.runUntil(() -> false, 500);
        // An empty form is stopped on the client: a toast appears, no reg request is sent and the
        // dialog stays.
        assertEquals("未获取账号", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("reg").isEmpty());
        assertNotNull(loginDialog(a));
    }

    @Test
    public void savedAccountLogsInOnTheNextStartUnlessTheServerRefusesIt() throws Exception {
        Activity a = start();
        SdkServer.Account acc = register(a);
        destroy(a);
        Activity b = game("1");
        assertTrue(app.runUntil(() -> page(b) != null, 10000));
        loggedIn(b, acc);
        assertEquals(1, sent("get_reg_user").size()); // no dialog on this start
        // The second login request, made by the new start, sends the saved password.
        assertEquals(acc.pwd, sent("login").get(1).get("pwd"));
        // the float view is on the new game activity: its icon opens the menu row there
        floatItem(R.id.img_floatwindows).performClick();
        assertEquals(View.VISIBLE, floatItem(R.id.ll_other).getVisibility());
        destroy(b);
        // Changing the password on the server makes the next automatic login fail, which leaves
        // the dialog up and no page loaded.
        acc.pwd = "changed";
        Activity c = start();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(page(c));
    }

    @Test
    public void oneKeySmsLogsInOnceTheTokenArrives() throws Exception {
        sim(TelephonyManager.SIM_STATE_READY, "46000");
        Activity a = start();
        tap(a, R.id.xinxin_img_entermoment);
        // The SMS goes to the number chosen for this operator code and carries the token the
        // server must later match.
        assertEquals("106901530302", sms().getDestinationAddress());
        String token = sms().getText();
        // At least two reg_msg polls happen before the token is delivered, and the page stays
        // empty until then.
        assertTrue(app.runUntil(() -> sent("reg_msg").size() >= 2, 10000));
        assertNull(page(a));
        app.server.deliverSms(token);
        assertTrue(app.runUntil(() -> page(a) != null, 10000));
        loggedIn(a, app.server.accountOfSms(token));
        // Every poll sent the same token that the SMS carried.
        assertTrue(sent("reg_msg").stream().allMatch(r -> token.equals(r.get("msg"))));
    }

    @Test
    public void oneKeySmsWithoutSimOrTokenTellsThePlayer() throws Exception {
        sim(TelephonyManager.SIM_STATE_ABSENT, "");
        Activity a = start();
        // before is kept so identity can prove that neither refused tap sends an SMS.
        ShadowSmsManager.TextSmsParams before = sms();
        tap(a, R.id.xinxin_img_entermoment);
        assertEquals("您的手机没有可用的SIM卡", ShadowToast.getTextOfLatestToast());
        assertSame(before, sms());
        sim(TelephonyManager.SIM_STATE_READY, "46003"); // an operator with no number
        tap(a, R.id.xinxin_img_entermoment);
        assertEquals("当前运营商不支持一键登录，请使用快速注册", ShadowToast.getTextOfLatestToast());
        assertSame(before, sms());
        assertNotNull(new XxLoginByPhoneOneKeyEnterView(a, null).findViewById(R.id.xinxin_img_entermoment));
        sim(TelephonyManager.SIM_STATE_READY, "46001");
        tap(a, R.id.xinxin_img_entermoment);
        assertEquals("106908300302", sms().getDestinationAddress());
        // The latest dialog after the tap is taken as the loading dialog, whose closing is checked
        // later.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the token never reaches the server: after the retries the loading closes and the player is told
        assertTrue(app.runUntil(() -> "一键登录失败，请使用快速注册".equals(ShadowToast.getTextOfLatestToast()), 25000));
        assertFalse(loading.isShowing());
        // Six reg_msg requests were made before giving up, and no page was loaded.
        assertEquals(6, sent("reg_msg").size());
        assertNull(page(a));
    }

    @Test
    public void floatViewMenuShrinksDocksAndLogsOut() throws Exception {
        Activity a = start();
        SdkServer.Account acc = register(a);
        XxFloatView fv = XxFloatView.getInstance();
        View icon = floatItem(R.id.img_floatwindows), row = floatItem(R.id.ll_other);
        // Taps toggle the menu row: open, then closed, then open again for the idle check.
        icon.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        icon.performClick();
        assertEquals(View.GONE, row.getVisibility());
        icon.performClick();
        // untouched for about 3 s: the row closes and the icon shrinks; a touch restores it
        assertTrue(app.runUntil(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.xinxin_toolbar_normalbtn_left, 5000));
        assertEquals(View.GONE, row.getVisibility());
        icon.performClick(); // the small icon opens no row
        assertEquals(View.GONE, row.getVisibility());
        // A down and an up at the same spot count as a touch rather than a drag, and they bring
        // back the full-size icon.
        touch(icon, MotionEvent.ACTION_DOWN, 10);
        touch(icon, MotionEvent.ACTION_UP, 10);
        assertEquals(R.drawable.xinxin_toolbar_normalbtn, shadowOf(icon.getBackground()).getCreatedFromResId());
        // released past half the screen: docks right
        int w = a.getResources().getDisplayMetrics().widthPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 10);
        touch(icon, MotionEvent.ACTION_MOVE, w * 3 / 4);
        touch(icon, MotionEvent.ACTION_UP, w * 3 / 4);
        // Docked right means the window's x equals the screen width minus the float window's
        // width; for example, a 480-pixel screen and a 60-pixel window give 420.
        assertEquals(w - icon.getRootView().getWidth(), ((WindowManager.LayoutParams) icon.getRootView().getLayoutParams()).x);
        floatItem(R.id.xinxin_tv_account).performClick();
        floatItem(R.id.xinxin_tv_customer_service).performClick();
        app.runUntil(() -> false, 200);
        // Both dialogs are open at once, and the account dialog's message names the logged-in
        // user.
        assertTrue(shows(a, "XxUserCenterDialog") && shows(a, "XxContactCustomerServicesDialog"));
        DialogFragment account = (DialogFragment) a.getFragmentManager().findFragmentByTag("XxUserCenterDialog");
        assertTrue(shadowOf((AlertDialog) account.getDialog()).getMessage().toString().contains(acc.uname));
        // logout: code 8 blanks the page, shows the ready page and the login dialog, also on the next start
        floatItem(R.id.xinxin_tv_unsubscribe).performClick();
        assertTrue(app.runUntil(() -> "about:blank".equals(page(a)) && loginDialog(a) != null, 10000));
        assertEquals(1, sent("unlogin").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.xx_homepage_readypage).getVisibility());
        assertFalse(fv.isShowing());
        // The saved flags turn off automatic login and record the logout, which is why the final
        // start shows the dialog again.
        assertEquals(false, SPUtils.get(a, "isautologin", true));
        assertEquals(true, SPUtils.get(a, "islogout", false));
        destroy(a);
        start();
    }

    @Test
    public void announcementAndAccountUpgradeAfterLogin() throws Exception {
        // With newsShow and accountUpState set to 1, the server announces news and an account
        // upgrade; the announcement fragment is tagged with its URL.
        app.server.newsShow = 1;
        app.server.accountUpState = 1;
        Activity a = start();
        register(a);
        assertTrue(app.runUntil(() -> shows(a, app.server.newsUrl) && XxBaseInfo.isHaveAccountUpgrade == 1, 5000));
        // The announcement is a WebView set as the latest alert dialog's view, and it loads the
        // server's news URL.
        WebView notice = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.server.newsUrl, shadowOf(notice).getLastLoadedUrl());
        destroy(a);
        app.server.newsShow = 0;
        app.server.accountUpState = 0;
        Activity b = game("1");
        assertTrue(app.runUntil(() -> page(b) != null && XxBaseInfo.isHaveAccountUpgrade == 0, 10000));
        app.runUntil(() -> false, 500);
        // With both set back to 0, the news request is still made on the second start, two in all,
        // but no announcement fragment is added.
        assertEquals(2, sent("news").size());
        assertNull(b.getFragmentManager().findFragmentByTag(app.server.newsUrl));
    }
}
