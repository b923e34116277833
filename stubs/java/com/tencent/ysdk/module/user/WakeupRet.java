// Stand-in for the Tencent YSDK service (not served): a wake-up notice.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
}
