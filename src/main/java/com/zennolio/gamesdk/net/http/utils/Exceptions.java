/*
 * Helper that always throws IllegalArgumentException with a String.format message.
 */
package com.zennolio.gamesdk.net.http.utils;

public class Exceptions {

    public static void illegalArgument(String msg, Object... args) {
        throw new IllegalArgumentException(String.format(msg, args));
    }
}
