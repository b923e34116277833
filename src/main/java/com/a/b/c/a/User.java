/*
 * User plugin for the YSDK channel: constructing it loads the app's meta-data into Tsdk and
 * initialises Tsdk, and login, logout and exit are forwarded unchanged to Tsdk.
 */
package com.a.b.c.a;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKParams;
import com.zennolio.game.sdk.XXUser;

import java.util.Arrays;

/**
 * YSDK渠道的用户插件(meta-data XINXIN_USER_PLUGIN)，创建时完成渠道初始化
 */
public class User implements XXUser {

    public User() {
        // XXPluginFactory creates this class by reflection, so this no-argument constructor is
        // where the channel gets its parameters and then its init.
        Tsdk.getInstance().getParams(new XXSDKParams(XXSDK.getInstance().getSDKParams()));
        Tsdk.getInstance().init();
    }

    @Override
    public void login() {
        Tsdk.getInstance().login();
    }

    @Override
    public void logout() {
        Tsdk.getInstance().logout();
    }

    @Override
    public void exit() {
        Tsdk.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Any method not in this list, such as "pay", reports false.
        return Arrays.asList("login", "logout", "exit").contains(method);
    }
}
