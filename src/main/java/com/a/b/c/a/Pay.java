/*
 * Pay plugin for the YSDK channel: it reports only "pay" as a supported method and hands every
 * payment unchanged to Tsdk.
 */
package com.a.b.c.a;

import com.zennolio.game.sdk.XXPay;
import com.zennolio.game.sdk.XXPayParams;

/**
 * YSDK渠道的支付插件(meta-data XINXIN_PAY_PLUGIN)
 */
public class Pay implements XXPay {

    @Override
    public boolean isSupportMethod(String method) {
        return "pay".equals(method);
    }

    @Override
    public void pay(XXPayParams params) {
        Tsdk.getInstance().pay(params);
    }
}
