/*
 * Empty versions of the ChannelSDKBase hooks, so a subclass such as Tsdk overrides only what it
 * needs, and its super calls do nothing.
 */
package com.a.b.c.a;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDKParams;

/**
 * 渠道SDK默认适配器：对常用接口做了空实现；<br>
 * 渠道主类继承此适配器类即可。<br>
 */
public class XxSDKAdapter extends ChannelSDKBase {

	@Override
	public void getParams(XXSDKParams params) {
	}

	@Override
	public void init() {
	}

	@Override
	public void login() {
	}

	@Override
	public void pay(final XXPayParams payParams) {
	}

	@Override
	public void logout() {
	}

	@Override
	public void exit() {
	}

}
