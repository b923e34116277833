package com.zennolio.gamesdk.net.model;

public class FastRegResult extends BaseData {
    private String uname;
    private String pwd;
    private String uid;
    private String sessionid;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    // 日志里不输出密码和 sessionid
    @Override
    public String toString() {
        return "FastRegResult{ret=" + getRet() + ", uname=" + uname + ", uid=" + uid + "}";
    }
}
