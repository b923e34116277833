// Stand-in for the Tencent YSDK service (not served): the billing listener.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
