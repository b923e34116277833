/*
 * Server reply adding a platform string to the inherited ret and msg.
 */
package com.zennolio.gamesdk.net.model;

public class PaySwtichBean extends BaseData {
    private String platform;

    public String getPlatform() {
        return platform;
    }
}
