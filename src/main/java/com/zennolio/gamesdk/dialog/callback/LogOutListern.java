/*
 * Callback interface with a single method through which a logout is reported.
 */
package com.zennolio.gamesdk.dialog.callback;

/**
 * 注销回调
 */
public interface LogOutListern {

    void logOut();
}
