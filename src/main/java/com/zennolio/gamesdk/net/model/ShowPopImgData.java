package com.zennolio.gamesdk.net.model;

/**
 * Server reply adding an int show flag and an image url to ret and msg.
 */
public class ShowPopImgData extends BaseData {
    private int show;
    private String url;

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
