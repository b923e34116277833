// Stand-in for the Tencent YSDK service (not served): a recharge answer.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public static final int RET_SUCC = 0;
    public static final int RET_FAIL = 1;
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYERROR = 2;

    public int ret;
    public int payState;
    public int flag;
    public String msg;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", msg=" + msg + "}";
    }
}
