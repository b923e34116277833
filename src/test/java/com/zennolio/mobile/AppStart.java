/*
 * Drives the app under Robolectric the way a phone would. runUntil is the pump that all tests rely
 * on: it advances the main looper in 50 ms steps and opens every activity that an open screen
 * asked to start. screens records these activities in launch order, so top can find the foremost
 * unfinished one. AppHarness builds an AppStart directly and sets server; start is a manual run
 * that prints what ends up on screen and writes a PNG.
 */
package com.zennolio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * The app's start under Robolectric: plays the phone's part. It starts the server stand-in, grants the runtime
 * permissions as a player would, launches the manifest's launcher activity and each activity the app starts after
 * it, runs the main looper, and shows what is on screen. Run it with
 * mvn test -Dtest=AppStart -Dlogin.type=0|1 (0: the YSDK channel, 1: the SDK's own accounts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The activities started so far, the one on top last. */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * Set either by start or by AppHarness; nothing in this class besides start reads it.
     */
    public SdkServer server;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        server = SdkServer.start();
        // login.type defaults to "0" when the property is not given.
        server.loginType = System.getProperty("login.type", "0");
        launch();
        // The condition never holds, so the looper runs for the whole 15 seconds while the app
        // moves through its screens.
        runUntil(() -> false, 15000);
        Activity top = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== on screen: " + top.getClass().getName());
        // The dialog's text is described only if the latest dialog is still showing.
        System.out.println("== dialog: " + (dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : "none"));
        WebView page = find(top.getWindow().getDecorView(), WebView.class);
        System.out.println("== game page: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
        System.out.println("== screen: " + screenshot(top, dialog));
        server.stop();
    }

    /** Grants the permissions and starts the launcher activity of the manifest. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Runs the main looper, starting each activity the app asks for, until done holds or about millis of real time
     * have passed; returns done's last answer.
     */
    public boolean runUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each step, so one that already holds returns true
        // without running the looper.
        while (!done.getAsBoolean()) {
            // The deadline is real wall time, not looper time. Each round sleeps at least 20 ms,
            // so a 10000 ms limit allows at most about 500 rounds, which can move the looper clock
            // forward by up to 25 seconds.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // idleFor moves the looper clock forward, which also runs delayed tasks, such as ones
            // posted a second ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The list is copied because open adds to screens inside this loop.
            for (Activity a : new ArrayList<>(screens)) {
                // getNextStartedActivity consumes the intent it returns, so each start is opened
                // once. Intents without a component are skipped.
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    open(next);
                }
            }
            // The real sleep gives background threads, such as HTTP requests, time to finish
            // between looper steps.
            Thread.sleep(20);
        }
        return true;
    }

    public Activity top() {
        // Scans from the newest screen down and returns the first one that is not finishing. If
        // every screen is finishing, the newest is returned; with no screens at all, get(-1)
        // throws.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return screens.get(screens.size() - 1);
    }

    public Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + c.getName());
            // setup drives the activity through creation to the resumed state before it is
            // recorded.
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            screens.add(a);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first in child order: returns the first match, or null if no view in the tree matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Joins the text of every shown TextView, each in brackets, in depth-first order.
     */
    private static String describe(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView && v.isShown()) {
            sb.append('[').append(((android.widget.TextView) v).getText()).append(']');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(describe(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String screenshot(Activity top, Dialog dialog) throws Exception {
        View root = top.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects a zero width or height, which an
        // unlaid-out window can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the activity by shifting half the size difference; for a
            // 1080-wide root and an 800-wide dialog, x moves by 140.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory, and each run overwrites the file.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
