package com.zennolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.xinixn.h5.game.R;
import com.zennolio.sdk.XXSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

    @Test
    public void splashOpensGameActivityAndInitReachesItsCallback() throws Exception {
        // created, not yet drawn: the image carries a fade-in, and the game opens when it ends
        XXSplashActivity created = Robolectric.buildActivity(XXSplashActivity.class).create().get();
        Animation fade = created.findViewById(R.id.tw_img_splash).getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        Transformation t = new Transformation();
        fade.getTransformation(0, t);
        assertEquals(0f, t.getAlpha(), 0);
        assertNull(shadowOf(created).getNextStartedActivity());
        fade.getTransformation(fade.getDuration(), t);
        assertEquals(1f, t.getAlpha(), 0);
        assertEquals(YYBH5GameActivity.class.getName(), shadowOf(created).getNextStartedActivity().getComponent().getClassName());
        assertTrue(created.isFinishing());

        XXSplashActivity splash = (XXSplashActivity) app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof YYBH5GameActivity && logged("GameShell", "init success"), 10000));
        assertTrue(splash.isFinishing());
        // the login init schedules a second later runs here, not in the next test (where it would find the SDK reset)
        assertTrue(app.runUntil(() -> logged("nova", "第三方平台登录"), 5000));
    }
}
