/*
 * Shows a splash layout, fades its image in over two seconds, then starts the game activity and
 * closes itself. onCreate must set the content view before appendAnimation, because the image view
 * is looked up in that layout.
 */
package com.zennolio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Splash screen that fades in its image and then starts the game activity.
 */
public class XXSplashActivity extends Activity {
	private void appendAnimation() {
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
		aa.setRepeatMode(Animation.REVERSE);
		// A repeat count of zero plays the fade once, so the reverse repeat mode has no effect.
		aa.setRepeatCount(0);
		aa.setDuration(2000L);
		((ImageView) this.findViewById(getResources().getIdentifier("tw_img_splash", "id", this.getPackageName())))
				.setAnimation(aa);

		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				startGameActivity();
			}
		});
	}

	/**
	 * The game activity this build packages
	 */
	private void startGameActivity() {
		try {
			// The target is loaded by name, so if it is missing the exception is caught below and
			// the splash stays open.
			Class<?> c = Class.forName("com.zennolio.mobile.YYBH5GameActivity");
			Intent intent = new Intent(this, c);
			this.startActivity(intent);
			// Finishing keeps the splash off the back stack.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getResources().getIdentifier("xinxin_splash", "layout", this.getPackageName()));

		this.appendAnimation();
	}
}
