/*
 * Login reply holding the account name, uid, session id, p and fcm. Unlike the other replies it
 * has setters, and the current one is kept in XxBaseInfo.gSessionObj, where the account dialog
 * reads uname and uid.
 */
package com.zennolio.gamesdk.net.model;

public class LoginReturn extends BaseData {
    private String uname;
    private String uid;
    private String sessionid;
    private String p;
    private String fcm;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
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

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }
}
