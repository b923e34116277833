/*
 * Checks the SDK's HTTP layer and its event bus against the SdkServer that AppHarness starts. The
 * HTTP checks cover how a Callback turns a body into a model or an error, which default fields and
 * signs the POST and GET builders send, and how a missing network, error statuses, refused
 * connections and a cancelled loading dialog reach the callback. Requests answer asynchronously,
 * so each test sends through send and then drives app.runUntil until its Heard reports done.
 * initInfo must run before any builder is used, because the builders read XxBaseInfo's static
 * fields.
 */
package com.zennolio.gamesdk.net.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.zennolio.gamesdk.net.model.*;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.mobile.AppHarness;
import com.zennolio.mobile.eventbus.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import sdkserver.SdkServer;

public class HttpRulesTest extends AppHarness {

    /**
     * Keeps whatever the callback hands over so that a test can poll done() as a runUntil
     * condition; done turns true once either a parsed model or an error code has arrived.
     */
    static class Heard<T extends BaseData> extends Callback<T> {
        T model; Integer code; String msg;
        Heard(Class<T> c) { super(c); }
        @Override protected void onError(int errorCode, String response) { code = errorCode; msg = response; }
        @Override protected void onNext(T response) { model = response; }
        boolean done() { return model != null || code != null; }
    }

    private Activity activity;

    // the XxBaseInfo fields as XxConnectSDK.initSDK sets them
    private void initInfo() {
        // A fully set-up activity is used as the context because the failure test later takes its
        // ConnectivityManager and shows loading dialogs on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XxBaseInfo.gContext = activity;
        XxBaseInfo.gAppId = "1001";
        // The key is read from the running server, so the sign asserted below can be recomputed
        // from the same key.
        XxBaseInfo.gAppKey = app.server.appKey;
        XxBaseInfo.gChannelId = "2";
        XxBaseInfo.gVersion = "1.0";
    }

    /**
     * Returns before any answer exists; the caller must poll h.done() through app.runUntil.
     */
    private static <T extends BaseData> Heard<T> send(XxHttpRequestBuilder b, Class<T> c) {
        Heard<T> h = new Heard<>(c);
        b.build().execute(h);
        return h;
    }

    @Test
    public void callbackFillsModelOrReportsError() {
        Heard<LoginReturn> h = new Heard<>(LoginReturn.class);
        // onAfter is fed raw bodies with no network involved; a body with ret 1 fills every model
        // field and leaves code null.
        h.onAfter("{\"ret\":1,\"msg\":\"hi\",\"uname\":\"u1\",\"uid\":\"7\",\"p\":\"pw\"}");
        LoginReturn m = h.model;
        assertEquals("1 hi u1 7 pw null", m.getRet() + " " + m.getMsg() + " " + m.getUname() + " " + m.getUid() + " " + m.getP() + " " + h.code);
        h = new Heard<>(LoginReturn.class);
        // A body with ret 0 goes to onError with code 0 and the body's msg, and no model is set.
        h.onAfter("{\"ret\":0,\"msg\":\"密码错误\"}");
        assertEquals("null 0 密码错误", h.model + " " + h.code + " " + h.msg);
        h = new Heard<>(LoginReturn.class);
        // A body that is not JSON is reported as code -10086 with the fixed message 请求失败.
        h.onAfter("<html>502</html>");
        assertEquals("null -10086 请求失败", h.model + " " + h.code + " " + h.msg);
    }

    @Test
    public void buildersSendDefaultFieldsAndSigns() throws Exception {
        initInfo();
        // The value mixes &, =, a space, +, a non-ASCII letter and %, so the final assert shows
        // the builder encodes the parameter and the server reads it back unchanged.
        String odd = "a&b=c d+é%";
        Heard<FastRegResult> reg = send(XxHttpUtils.getInstance().postBASE_URL().addDo("get_reg_user").addParams("pwd", odd), FastRegResult.class);
        assertTrue(app.runUntil(reg::done, 10000));
        assertNotNull(reg.model.getPwd());
        SdkServer.Request r = app.server.requests("index.php", "get_reg_user").get(0);
        // time is sent in seconds: currentTimeMillis divided by 1000 must lie within 30 seconds of
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(r.get("time"))) < 30);
        // The base-URL POST signs with MD5 of appKey followed by time; for a time of 12345 the
        // signed string is the key with 12345 appended.
        assertEquals(MD5.getMD5String(app.server.appKey + r.get("time")), r.get("sign"));
        assertEquals("POST 1001 android 1.0 " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE, r.method + " "
                + r.get("appid") + " " + r.get("os") + " " + r.get("version") + " " + r.get("devicebrand") + " " + r.get("model") + " " + r.get("systemversion"));
        assertNotEquals("0", r.get("mnos"));
        assertFalse(r.get("uuid").isEmpty());
        assertTrue(r.params.containsKey("placeid") && r.params.containsKey("agent_id"));
        assertEquals(odd, r.get("pwd"));

        // The host in this URL is never reached directly, because the proxy setting routes every
        // request to the test server, where it is found by path and do. overWriteSign and
        // overWriteTime replace the computed values exactly as given.
        Heard<WxPlatform> type = send(XxHttpUtils.getInstance().post().url("http://face.sdkhost.example/mpsw/lyZt.php")
                .addDo("login").overWriteSign("given-sign").overWriteTime("12345"), WxPlatform.class);
        assertTrue(app.runUntil(type::done, 10000));
        r = app.server.requests("lyZt.php", "login").get(0);
        assertEquals("given-sign 12345", r.get("sign") + " " + r.get("time"));
        assertEquals(app.server.loginType, type.model.getPlatform());

        // GetBuilder signs lyZt.php with appid, time and channel
        type = send(XxHttpUtils.getInstance().get().url("http://api.example/mpsw/lyZt.php").addDo("login").addParams("pwd", odd), WxPlatform.class);
        assertTrue(app.runUntil(type::done, 10000));
        // Index 1, because the POST above was the first lyZt.php login the server recorded.
        r = app.server.requests("lyZt.php", "login").get(1);
        assertEquals("GET " + odd, r.method + " " + r.get("pwd"));
        // With time 12345 the signed string is "1001" + "12345" + "2", that is "1001123452".
        assertEquals(MD5.getMD5String("1001" + r.get("time") + "2"), r.get("sign"));
        assertEquals(app.server.loginType, type.model.getPlatform());
    }

    @Test
    public void requestCallFailuresAndLoadingDialog() throws Exception {
        initInfo();
        // The active network is saved and then cleared, so the request fails before any connection
        // is made. The server records nothing, a toast shows, and the callback gets -1.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Heard<BaseData> h = send(XxHttpUtils.getInstance().postBASE_URL().addDo("activate"), BaseData.class);
        // A condition that never holds makes runUntil pump the looper for the whole 500 ms.
        app.runUntil(() -> false, 500);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.requests().isEmpty());
        assertEquals(-1, (int) h.code);
        // The network is restored because every later request in this test needs one.
        shadowOf(cm).setActiveNetworkInfo(network);

        // our own server: answers `status`; for 0, answers 200 once `gate` opens
        AtomicInteger status = new AtomicInteger(0);
        CountDownLatch gate = new CountDownLatch(1);
        // Port 0 lets the system pick a free port.
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            int st = status.get();
            try { if (st == 0) gate.await(); } catch (InterruptedException ignored) { }
            // A length of -1 sends no body; 4 is the length of "busy".
            ex.sendResponseHeaders(st == 0 ? 200 : st, st == 555 ? 4 : -1);
            ex.getResponseBody().write(st == 555 ? "busy".getBytes() : new byte[0]);
            ex.close();
        });
        // A thread pool is needed because the handler blocks on gate. On a single thread, that
        // blocked exchange would hold up every later request.
        own.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        own.start();
        String proxyPort = System.getProperty("http.proxyPort");
        try {
            // Pointing the proxy port at this server makes every request land here, whatever its
            // URL.
            System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));
            // cancelling the loading dialog cancels the request
            h = send(XxHttpUtils.getInstance().postBASE_URL().addDo("activate").isShowprogressDia(true, activity), BaseData.class);
            // The request is still blocked at gate when the dialog is cancelled. Once gate opens,
            // a 200 answer comes back, yet done stays false, showing that the cancel dropped the
            // callback.
            ShadowDialog.getLatestDialog().cancel();
            app.runUntil(() -> false, 200);
            gate.countDown();
            app.runUntil(() -> false, 1000);
            assertFalse(h.done());

            // 555 reaches onError; the loading dialog shows while it runs and closes with the answer
            status.set(555);
            h = send(XxHttpUtils.getInstance().postBASE_URL().addDo("activate").isShowprogressDia(true, activity, "稍候"), BaseData.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertTrue(app.runUntil(h::done, 10000));
            assertEquals(555, (int) h.code);
            assertFalse(loading.isShowing());

            status.set(200); // an answer without a body
            h = send(XxHttpUtils.getInstance().postBASE_URL().addDo("activate"), BaseData.class);
            assertTrue(app.runUntil(h::done, 10000));
            // A 200 answer with an empty body still goes to onError, with the status as its code.
            assertEquals(200, (int) h.code);

            try (ServerSocket s = new ServerSocket(0)) { System.setProperty("http.proxyPort", "" + s.getLocalPort()); } // closed: refused
            h = send(XxHttpUtils.getInstance().postBASE_URL().addDo("activate"), BaseData.class);
            // A refused connection is reported as -1, the same code as having no network at all.
            assertTrue(app.runUntil(h::done, 15000));
            assertEquals(-1, (int) h.code);
        } finally {
            // Restores the saved proxy port so later tests reach SdkServer again.
            System.setProperty("http.proxyPort", proxyPort);
            own.stop(0);
        }
    }

    /**
     * from is the poster's index and seq that poster's running count, so delivery order can be
     * checked per poster.
     */
    public static class Ev { final int from, seq; Ev(int from, int seq) { this.from = from; this.seq = seq; } }

    /**
     * Records every event it receives and the thread that delivered it. most keeps the highest
     * number of onEvent calls ever running at once.
     */
    public static class Sub {
        final List<Ev> got = Collections.synchronizedList(new ArrayList<>());
        volatile Thread on;
        final AtomicInteger inside = new AtomicInteger(), most = new AtomicInteger();
        public void onEvent(Ev e) throws InterruptedException {
            // If two deliveries ever overlapped, inside would reach 2 here and most would keep
            // that value.
            most.accumulateAndGet(inside.incrementAndGet(), Math::max);
            on = Thread.currentThread();
            // The sleep keeps each call inside onEvent long enough for an overlap to show up.
            Thread.sleep(1);
            got.add(e);
            inside.decrementAndGet();
        }
    }

    @Test
    public void eventBusDeliversInOrderOnOneWorker() throws Exception {
        Sub sub = new Sub();
        EventBus.getDefault().register(sub);
        List<Thread> posters = new ArrayList<>();
        // Four threads post 50 events each, 200 in all.
        for (int t = 0; t < 4; t++) {
            final int from = t;
            posters.add(new Thread(() -> { for (int i = 0; i < 50; i++) EventBus.getDefault().post(new Ev(from, i)); }));
        }
        for (Thread t : posters) t.start();
        for (Thread t : posters) t.join();
        // Delivery is asynchronous, so the test polls for up to 10 seconds of real time.
        for (long end = System.currentTimeMillis() + 10000; sub.got.size() < 200 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertEquals(200, sub.got.size());
        // A most of 1 means no two deliveries ever ran at the same time.
        assertEquals(1, sub.most.get());
        int[] next = new int[4];
        // next[from] holds the seq expected next from each poster, so every poster's events must
        // arrive as 0, 1, 2 and so on, though posters may interleave.
        for (Ev e : sub.got) assertEquals(next[e.from]++, e.seq);
        // The delivering thread is neither a poster nor the test thread, so delivery runs on a
        // worker of its own.
        assertFalse(posters.contains(sub.on) || sub.on == Thread.currentThread());
    }
}
