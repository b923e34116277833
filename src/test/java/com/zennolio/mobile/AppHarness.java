/*
 * Base class for tests that need the app as on a fresh start. Before each test it resets every
 * static non-final field of the listed classes, runs Application.onCreate, clears the log, and
 * starts SdkServer into a new AppStart that subclasses reach as app. After each test it stops that
 * server. game opens the game activity with permissions granted, and logged lets tests poll the
 * log as a runUntil condition.
 */
package com.zennolio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts each test as the app starts: the server stand-in through the proxy setting and the app's singletons as on
 * a fresh start (Robolectric keeps static fields from test to test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The names are loaded by reflection, so each class must be on the test classpath; otherwise
     * Class.forName throws and every test fails in set-up.
     */
    private static final String[] SINGLETONS = {"com.zennolio.gamesdk.XxAPI", "com.zennolio.gamesdk.XxLoginControl",
            "com.zennolio.gamesdk.XxControlCenter", "com.zennolio.gamesdk.floatView.XxFloatView",
            "com.zennolio.gamesdk.floatView.XxFloatViewOntouch", "com.zennolio.gamesdk.widget.XxLoadingDialog",
            "com.zennolio.gamesdk.utils.Constants", "com.zennolio.gamesdk.net.status.XxBaseInfo",
            "com.zennolio.game.sdk.XXSDK", "com.zennolio.game.sdk.connect.XxConnectSDK",
            "com.zennolio.game.sdk.plugin.XinxinUser", "com.zennolio.game.sdk.plugin.XinxinPay",
            "com.zennolio.logreport.LogReportUtils", "com.zennolio.mobile.eventbus.event.EventBus",
            "com.a.b.c.a.Tsdk", "com.tencent.ysdk.api.YSDKApi"};

    protected AppStart app;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final statics are skipped, since Field.set refuses static final fields.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Reference fields become null, boolean fields false and int fields 0.
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        // the application's own start, after the reset, as on a fresh start
        RuntimeEnvironment.getApplication().onCreate();
        // Clearing the log here means logged sees only what this test produced.
        ShadowLog.clear();
        app = new AppStart();
        app.server = sdkserver.SdkServer.start();
    }

    @After
    public void stopServer() {
        app.server.stop();
    }

    /** The game activity as the app opens it, with the permissions granted and the server's login type set. */
    protected YYBH5GameActivity game(String loginType) throws Exception {
        // Set before the activity opens, so the first login request the activity makes is already
        // answered with this type.
        app.server.loginType = loginType;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        return (YYBH5GameActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), YYBH5GameActivity.class));
    }

    /**
     * True if any message under tag contains text as a substring.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
