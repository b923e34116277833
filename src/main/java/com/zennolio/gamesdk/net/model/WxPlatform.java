package com.zennolio.gamesdk.net.model;

/**
 * Server reply carrying one platform string besides ret and msg.
 */
public class WxPlatform extends BaseData {
    private String platform;

    public String getPlatform() {
        return platform;
    }
}
