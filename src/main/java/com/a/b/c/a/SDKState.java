/*
 * Two states a channel SDK can be in: default, or initialised.
 */
package com.a.b.c.a;

public enum SDKState {
    StateDefault,
    StateInited
}
