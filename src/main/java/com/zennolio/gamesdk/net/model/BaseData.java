/*
 * Base for server replies carrying ret and msg. It has no setters, so values arrive by reflection,
 * as JsonUtility fills them.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 服务器返回数据的基类：ret 为 1 表示成功，否则 msg 为失败原因
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, e.g. a LoginReturn prints as LoginReturn{ret=1, msg=ok}.
        return getClass().getSimpleName() + "{ret=" + ret + ", msg=" + msg + "}";
    }
}
