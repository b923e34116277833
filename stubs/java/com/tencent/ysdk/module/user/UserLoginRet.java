// Stand-in for the Tencent YSDK service (not served): a sign-in record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int ret;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String msg;
    private String payToken;
    private String accessToken;
    private String refreshToken;

    public String getPayToken() {
        return payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setTokens(String payToken, String accessToken, String refreshToken) {
        this.payToken = payToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", ret=" + ret + ", platform=" + platform
                + ", open_id=" + open_id + ", pf=" + pf + ", msg=" + msg + "}";
    }
}
