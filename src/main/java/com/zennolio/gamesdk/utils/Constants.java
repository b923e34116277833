/*
 * Two global mutable flags about own-platform payment state, both false at start.
 */
package com.zennolio.gamesdk.utils;

public class Constants {
    // 自有平台的支付结果是否已回调
    public static boolean ISPAYCALLBACK = false;
    // 自有平台支付页面是否正在显示
    public static boolean TWPAYDIALOGSHOWING = false;
}
