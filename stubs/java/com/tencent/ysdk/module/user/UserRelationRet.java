// Stand-in for the Tencent YSDK service (not served): a relation answer (no member is read).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
