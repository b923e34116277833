/*
 * Reply to quick registration with the new account's name, password, uid and session id. These are
 * all read-only strings filled by reflection.
 */
package com.zennolio.gamesdk.net.model;

public class FastRegResult extends BaseData {
    private String uname;
    private String pwd;
    private String uid;
    private String sessionid;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    // 日志里不输出密码和 sessionid
    @Override
    public String toString() {
        // Unlike BaseData.toString, msg is left out as well.
        return "FastRegResult{ret=" + getRet() + ", uname=" + uname + ", uid=" + uid + "}";
    }
}
