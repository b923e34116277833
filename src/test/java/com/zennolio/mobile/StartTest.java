package com.zennolio.mobile;

import static org.junit.Assert.assertTrue;

import com.zennolio.sdk.XXSplashActivity;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void splashOpensGameActivityAndInitReachesItsCallback() throws Exception {
        XXSplashActivity splash = (XXSplashActivity) app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof YYBH5GameActivity && logged("GameShell", "init success"), 10000));
        assertTrue(splash.isFinishing());
    }
}
