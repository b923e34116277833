/*
 * Base for services, providing the MD5 of the device id.
 */
package com.zennolio.gamesdk.net.service;

import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.utils.SystemUtil;

public class BaseService {

    /**
     * 设备号的 MD5
     */
    public static String encryptUDID() throws Exception {
        // Needs the global context to be set first; otherwise it throws, and SystemService turns
        // that into an empty uuid.
        if (XxBaseInfo.gContext == null) {
            throw new Exception("gContext is null");
        }
        return MD5.getMD5String(SystemUtil.getDeviceId(XxBaseInfo.gContext));
    }
}
