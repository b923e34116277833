/*
 * Robolectric tests of the pay bridge that the game page calls. Each test first logs in, with type
 * "0" through the chooser or type "1" through the SDK's login dialog, and then calls xinAnd.pay
 * with the PAY template. Results are judged by the toasts shown, the orders SdkServer records and
 * how many requests reach each server path, which together show whether an order was placed, a
 * balance was queried and a charge was made.
 */
package com.zennolio.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.b.c.a.ChooseLoginTypeActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.xinixn.h5.game.R;
import com.zennolio.game.sdk.connect.XxConnectSDK;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.mobile.AppHarness;
import com.zennolio.mobile.YYBH5GameActivity;
import com.zennolio.mobile.webview.YYBH5Webview;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** Paying from the game page: xinAnd.pay as the page calls it, after the app's own login. */
public class PayTest extends AppHarness {
    /**
     * The keys are those the page sends; %s fills oiM, which the tests vary as the amount, so "6"
     * becomes an order whose money is 6.0.
     */
    private static final String PAY = "{\"srvri\":\"s1\",\"srvrN\":\"一区\",\"ext\":\"cp-ext-7\",\"prdti\":\"p1\","
            + "\"prdtN\":\"元宝\",\"prdtD\":\"一些元宝\",\"rli\":\"r9\",\"rlN\":\"勇者\",\"oiM\":\"%s\"}";
    private YYBH5GameActivity game;

    /**
     * Returns the live meta-data Bundle of the app's package info, so tests can edit the manifest
     * values the SDK reads while running.
     */
    private static Bundle metaData() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
    }

    /** Login type "0": the chooser's QQ button, through the YSDK stand-in. */
    private void loginChannel() throws Exception {
        game = game("0");
        assertTrue(app.runUntil(() -> app.top() instanceof ChooseLoginTypeActivity, 10000));
        // Clicks the first child of the chooser's content root; the wait then ends on the
        // GameShell log line rather than on the URL.
        ViewGroup choices = (ViewGroup) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(0).performClick();
        assertTrue(app.runUntil(() -> logged("GameShell", "gameUrl is ready"), 10000));
    }

    /** Login type "1": the login dialog's register button, once the server's account is filled in. */
    private void loginOwn() throws Exception {
        game = game("1");
        DialogFragment[] d = new DialogFragment[1];
        // The one-element array lets the lambda keep the fragment it finds for the click that
        // follows, and the wait also requires a filled account box.
        assertTrue(app.runUntil(() -> (d[0] = (DialogFragment) game.getFragmentManager().findFragmentByTag("XxLoginDialog")) != null
                && ((TextView) d[0].getDialog().findViewById(R.id.xinxin_account_login_account)).length() > 0, 10000));
        d[0].getDialog().findViewById(R.id.xinxin_account_login_reg).performClick();
        assertTrue(app.runUntil(() -> logged("GameShell", "gameUrl is ready"), 10000));
    }

    private void pay(String json) {
        ((YYBH5Webview.WebJs) shadowOf((android.webkit.WebView) game.findViewById(R.id.xx_game_webview)).getJavascriptInterface("xinAnd")).pay(json);
    }

    private int count(String path, String doName) {
        return app.server.requests(path, doName).size();
    }

    private List<SdkServer.Order> orders() {
        // Copied into a list so tests can index the orders the server holds.
        return new ArrayList<>(app.server.orders().values());
    }

    @Test
    public void pageOrderThenPaySwitchAndShortBalanceFails() throws Exception {
        loginChannel();
        pay(String.format(PAY, "6"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("支付失败"), 10000));
        SdkServer.Order order = orders().get(0);
        assertEquals(1, orders().size());
        assertEquals(6.0, order.money, 0);
        assertEquals("cp-ext-7", order.ext);
        assertEquals(String.valueOf(XXSDK.getInstance().getUser().getUserID()), order.uid);
        // The order id and extension the SDK keeps for the pending pay must match what the server
        // recorded.
        assertEquals(order.id, XxConnectSDK.getInstance().getPayParams().getOrderID());
        assertEquals("cp-ext-7", XxConnectSDK.getInstance().getPayParams().getExtension());
        List<SdkServer.Request> all = app.server.requests();
        // The order request must come before the pay-switch request in the server's overall
        // request log.
        assertTrue(all.indexOf(app.server.requests("pm.php", "order").get(0))
                < all.indexOf(app.server.requests("lyZt.php", "pay").get(0)));
        // the balance is asked, it doesn't cover 60 coins, the YSDK recharge answers unpaid: nothing is charged
        assertEquals(1, count("ysdk/query.php", null));
        assertEquals(0, count("ysdk/pay.php", null));
        assertFalse(order.paid);
    }

    @Test
    public void balanceCoveringPriceIsChargedAndPaidRechargeChargesToo() throws Exception {
        loginChannel();
        String openId = new JSONObject(app.server.requests("index.php", "ysdklogin").get(0).get("data")).getString("openid");
        // A balance of exactly 60 for a price of 6 lets one charge use it all up, which the zero
        // balance afterwards confirms.
        app.server.setBalance(openId, 60);
        pay(String.format(PAY, "6"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("支付成功"), 10000));
        assertTrue(orders().get(0).paid);
        assertEquals(0, app.server.balance(openId));
        assertEquals(1, count("ysdk/pay.php", null));

        // balance short, the player pays the YSDK recharge: its coins reach the balance, OnPayNotify charges the order.
        // The main looper runs one task at a time here, so the coins arrive after the query and before OnPayNotify.
        YSDKApi.setRechargePays(true);
        ShadowToast.reset();
        pay(String.format(PAY, "3"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time until the second balance query arrives, sleeping
        // briefly whenever the looper is idle, so the balance can be raised before the pay result
        // is handled.
        for (long end = System.currentTimeMillis() + 10000; count("ysdk/query.php", null) < 2 && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        assertEquals(2, count("ysdk/query.php", null));
        // 30 covers the price of 3 at the same ten-to-one rate as 60 for 6.
        app.server.setBalance(openId, 30);
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("支付成功"), 10000));
        assertTrue(logged("xinxin", "pay success. now to req charge"));
        assertTrue(orders().get(1).paid);
        assertEquals(0, app.server.balance(openId));
    }

    @Test
    public void noPayPluginNamedReportsFailure() throws Exception {
        // Removing XINXIN_PAY_PLUGIN before login makes pay fail without any balance query.
        metaData().remove("XINXIN_PAY_PLUGIN");
        loginChannel();
        pay(String.format(PAY, "6"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("支付失败"), 10000));
        assertTrue(logged("xinxin", "no pay plugin"));
        assertEquals(0, count("ysdk/query.php", null));
    }

    @Test
    public void ownPlatformPayPageResultsReachTheGame() throws Exception {
        // The edited meta-data is read back through XXHttpUtils to confirm that channel 1 is seen
        // before login.
        metaData().putInt("XINXIN_CHANNELID", 1);
        assertEquals(1, XXHttpUtils.getIntFromMateData(RuntimeEnvironment.getApplication(), "XINXIN_CHANNELID"));
        loginOwn();
        app.server.payPlatform = "2";
        // Each row holds the result extra's key, its value, and the toast the game must show.
        String[][] results = {{"resultCode", "success", "支付成功"}, {"pay_result", "cancel", "支付取消"},
                {"pay_result", "fail", "支付失败"}, {null, null, "支付取消"}}; // last: a result without extras
        for (int i = 0; i < results.length; i++) {
            ShadowToast.reset();
            pay(String.format(PAY, "6"));
            ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
            assertTrue(app.runUntil(() -> (page[0] = shadowOf(game).getNextStartedActivityForResult()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, page[0].intent.getAction());
            // The page URL must name the order placed in this round, so orders().get(i) ties round
            // i to its own order.
            assertTrue(page[0].intent.getDataString().contains("order=" + orders().get(i).id + "&paytype=2"));
            Intent back = results[i][0] == null ? new Intent() : new Intent().putExtra(results[i][0], results[i][1]);
            // Every round returns RESULT_OK; only the extras decide the outcome.
            shadowOf(game).receiveResult(page[0].intent, Activity.RESULT_OK, back);
            String toast = results[i][2];
            assertTrue(toast, app.runUntil(() -> ShadowToast.showedToast(toast), 10000));
        }
        // No round of the pay page path reaches ysdk/query.php.
        assertEquals(0, count("ysdk/query.php", null));
    }

    @Test
    public void refusedPays() throws Exception {
        loginChannel();
        // An amount of 10001 is refused with a toast and no balance query.
        pay(String.format(PAY, "10001"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("充值金额过大，请重新选择"), 10000));
        assertEquals(0, count("ysdk/query.php", null));

        // Two calls in a row: the second is turned away while the first order is still pending, so
        // only one more order is recorded, two in all.
        pay(String.format(PAY, "6"));
        pay(String.format(PAY, "6"));
        assertTrue(ShadowToast.showedToast("订单获取中，请勿重复下单"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("支付失败"), 10000));
        assertEquals(2, orders().size());

        // An amount of 0 fails at the order step and adds no order.
        pay(String.format(PAY, "0"));
        assertTrue(app.runUntil(() -> ShadowToast.showedToast("下单失败，请重试"), 10000));
        assertEquals(2, orders().size());

        int asked = count("pm.php", "order");
        // Removing the rlN key makes the page JSON fail to parse, which is logged as a
        // JSONException, and no order request is sent.
        pay(String.format(PAY, "6").replace("\"rlN\":\"勇者\",", ""));
        app.runUntil(() -> false, 300);
        assertTrue(logged("xinxin", "class xinAnd method pay , org.json.JSONException"));
        assertEquals(asked, count("pm.php", "order"));
        assertEquals(0, count("ysdk/pay.php", null));

        // a page of another origin in the game's WebView reaches neither pay nor logout
        android.webkit.WebView web = game.findViewById(R.id.xx_game_webview);
        // A URL of another origin is loaded first; pay and switchUser then change neither the
        // order count nor the loaded URL.
        web.loadUrl("http://other.example/h5InGame/");
        pay(String.format(PAY, "6"));
        ((YYBH5Webview.WebJs) shadowOf(web).getJavascriptInterface("xinAnd")).switchUser();
        app.runUntil(() -> false, 300);
        assertEquals(asked, count("pm.php", "order"));
        assertEquals("http://other.example/h5InGame/", shadowOf(web).getLastLoadedUrl());
    }
}
