/*
 * Connects the XXSDK channel layer to YSDK for QQ and WeChat login, logout and payment through one
 * lazily created instance. init registers YSDK listeners and forwards host activity events to
 * YSDK. login reuses a stored YSDK login record when its flag is 0, and otherwise starts
 * ChooseLoginTypeActivity. letUserLogin copies the open id, keys, pf values and tokens from that
 * record into fields and reports them as JSON through onLoginResult. pay keeps the order and
 * starts a QueryReqTask with those credentials. After YSDKCallback sees a successful payment,
 * chargeWhenPaySuccess sends a signed GET to the pay URL and reports the server's verdict.
 */
package com.a.b.c.a;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.zennolio.game.sdk.XXActivityCallbackAdapter;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKParams;
import com.zennolio.game.sdk.utils.XXEncryptUtils;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tsdk extends XxSDKAdapter {
    /**
     * Set after the first onLoginResult and cleared in login and logout, so repeated login
     * notifications report to XXSDK only once per login.
     */
    public static boolean ISLOGIN = false;
    /**
     * Request types for reqCharge: 1 sends to queryUrl and 2 sends to payUrl. The task argument
     * strings "1" and "2" are parsed back to these values.
     */
    public static final int REQ_TYPE_QUERY = 1;
    public static final int REQ_TYPE_CHARGE = 2;
    private static Tsdk mInstance;
    /**
     * Order from the latest pay call. chargeWhenPaySuccess reads it once and then clears it, so a
     * second success notify for the same order only logs an error.
     */
    private XXPayParams payData;
    /**
     * Written by PayReqTask.doInBackground from its third argument, while reqCharge takes the zone
     * through its own parameter.
     */
    private String zoneID;
    private String queryUrl;
    private String payUrl;
    /**
     * When false, every request sends zone "1" instead of the order's server id.
     */
    private boolean multiServers;
    /**
     * Read from WG_FIXEDPAY, and used here only as an argument to QueryReqTask, as are
     * coinIconName and ratio.
     */
    private Boolean fixedPay;
    private String coinIconName;
    private int ratio;
    /**
     * Filled by letUserLogin from the YSDK login record and sent unchanged by pay and reqCharge,
     * so they stay null until a login whose record has ret 0 has completed. openKey holds the pay
     * token for QQ (platform 1) and the access token for WeChat (platform 2).
     */
    private String openId, openKey, pf, pfKey, payToken;
    /**
     * QQ平台返回的access token；微信平台返回的access token。
     */
    private String accessToken;

    /**
     * <使用QQ还是微信的方式登录>
     */
    public static final int LOGIN_TYPE_QQ = 0x01; // 拉起QQ登录，若已经登录则静默登录
    public static final int LOGIN_TYPE_WX = 0x02; // 拉起微信登录

    /**
     * Login record that checkIsAutoLogin fills and loginFromRecord inspects. letUserLogin reads a
     * fresh record of its own instead.
     */
    private UserLoginRet ret;

    /**
     * Assigned only when the record's platform is 2 (WeChat), and starts as an empty string.
     */
    private String refreshToken = "";

    private Tsdk() {
    }

    /**
     * Creates the instance on the first call. YSDKCallback reaches this object only through here.
     */
    public static Tsdk getInstance() {
        if (mInstance == null) {
            mInstance = new Tsdk();
        }
        return mInstance;
    }

    /**
     * Reads the WG_ channel settings. It has to run before pay, because pay and reqCharge read
     * these fields, and an empty URL makes reqCharge return null without sending anything.
     */
    @Override
    public void getParams(XXSDKParams params) {
        Log.i("xinxin", "s get params");
        fixedPay = params.getBoolean("WG_FIXEDPAY");
        coinIconName = params.getString("WG_COIN_ICON_NAME");
        multiServers = params.getBoolean("WG_MULTI_SERVERS");
        queryUrl = params.getString("WG_QUERY_URL");
        payUrl = params.getString("WG_PAY_URL");
        ratio = params.getInt("WG_RATIO");

        Log.i("xinxin", "fixedPay : " + fixedPay);
        Log.i("xinxin", "coinIconName : " + coinIconName);
        Log.i("xinxin", "multiServers : " + multiServers);
        Log.i("xinxin", "queryUrl : " + queryUrl);
        Log.i("xinxin", "payUrl : " + payUrl);
        Log.i("xinxin", "ratio : " + ratio);
    }

    /**
     * Registers one YSDKCallback as the user listener and a separate instance as the Bugly
     * listener. It then reports code 1 and routes the host's activity events to YSDK.
     */
    @Override
    public void init() {
        super.init();
        YSDKApi.onCreate(XXSDK.getInstance().getContext());
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());
        // Marks the inherited state as initialized before the success result is reported.
        state = SDKState.StateInited;
        XXSDK.getInstance().onResult(1, "init success");
        Log.i("xinxin", "init success");
        XXSDK.getInstance().setActivityCallback(new XXActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i("xinxin", "YSDKApi.onActivityResult(requestCode, resultCode, data)");
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Intent intent) {
                Log.i("xinxin", "onNewIntent");
                YSDKApi.handleIntent(intent);
            }

            @Override
            public void onResume() {
                Log.i("xinxin", "onResume");
                YSDKApi.onResume(XXSDK.getInstance().getContext());
            }

            @Override
            public void onPause() {
                YSDKApi.onPause(XXSDK.getInstance().getContext());
            }

            @Override
            public void onStop() {
                YSDKApi.onStop(XXSDK.getInstance().getContext());
            }

            @Override
            public void onDestroy() {
                YSDKApi.onDestroy(XXSDK.getInstance().getContext());
            }

            @Override
            public void onRestart() {
                YSDKApi.onRestart(XXSDK.getInstance().getContext());
            }
        });
    }

    /**
     * Builds the third-party login JSON. Any exception is only printed, and the object is returned
     * with whatever keys were put before the failure.
     */
    @Override
    protected String getThirdLoginParam(String openId, String accessToken) {
        JSONObject js = new JSONObject();
        try {
            js.put("openid", openId);
            js.put("access_token", accessToken);
            js.put("uuid", Util.getDeviceParams(XXSDK.getInstance().getContext()));
            js.put("agent_id", CommonFunctionUtils.getAgentId(XXSDK.getInstance().getContext()));
            js.put("site_id", CommonFunctionUtils.getSiteId(XXSDK.getInstance().getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Resets ISLOGIN so that the next letUserLogin reports again, then tries the stored record.
     * The chooser activity opens only when that record is not usable.
     */
    @Override
    public void login() {
        super.login();
        Log.i("xinxin", "s login sdk");
        ISLOGIN = false;
        if(!checkIsAutoLogin()) {
            startLoginChooseActivity();
        }
    }

    /**
     * Starts a YSDK login for the chosen type only when getPlatform returns None, meaning there is
     * no record with flag 0. If the record already matches the chosen platform, nothing happens.
     * If it belongs to the other platform, code 5 asks the user to tap again. For example, type 2
     * with a QQ record reports "please tap WeChat login again". Types other than 1 and 2 do
     * nothing.
     */
    public void login(int type) {
        ePlatform platform = getPlatform();
        Log.i("xinxin", "loginType : 1:QQ，2:wx ： " + type);
        Log.i("xinxin", "platform :  " + platform);
        switch (type) {
            case LOGIN_TYPE_QQ:
                switch (platform) {
                    case None:
                        Log.i("xinxin", "user qq");
                        YSDKApi.login(ePlatform.QQ);
                        Log.i("xinxin", "user qq 2");
                        break;
                    case QQ:
                        break;
                    default:
                        XXSDK.getInstance().onResult(5, "请重新点击QQ登录");
                        break;
                }
                break;
            case LOGIN_TYPE_WX:
                // A WeChat login is refused with a toast when the com.tencent.mm package is not
                // installed. QQ has no such check here.
                if(!CommonFunctionUtils.isAppInstalled(XXSDK.getInstance()
                        .getContext(), "com.tencent.mm")) {
                    ToastUtils.toastShow(XXSDK.getInstance().getContext()
                            , "您的手机没有安装微信,请安装微信后再进行微信登录。");
                } else {
                    switch (platform) {
                        case None:
                            Log.i("xinxin", "user wx");
                            YSDKApi.login(ePlatform.WX);
                            break;
                        case WX:
                            break;
                        default:
                            XXSDK.getInstance().onResult(5, "请重新点击微信登录");
                            break;
                    }
                }
                break;
        }
    }

    /**
     * <自动登录判断>
     * @return
     */
    private boolean checkIsAutoLogin() {
        // The record goes into the field ret, which loginFromRecord reads.
        ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // Returns true only for flag 0, and in that case letUserLogin has already run.
        return loginFromRecord();
    }

    /**
     * <判断自动登录操作>
     * @return
     */
    private boolean loginFromRecord() {
        Log.i("xinxin", "auto ret.flag : " + ret.flag);
        // Flag 0 marks a usable stored login, which is finished at once. Any other flag calls
        // YSDKApi.logout and returns false, so login opens the chooser instead.
        switch (ret.flag) {
            case 0:
                Log.i("xinxin", "auto : " + ret.flag);
                letUserLogin();
                return true;
            default:
                Log.i("xinxin", "auto : " + ret.flag);
                YSDKApi.logout();
                return false;
        }
    }

    /**
     * Reads the record again rather than using the field ret, because YSDKCallback also calls this
     * after a login notify. A non-zero ret.ret reports code 5, and otherwise the credential fields
     * are filled and encoded.
     */
    public void letUserLogin() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d("xinxin", "letUserLogin flag: " + ret.flag);
        Log.d("xinxin", "platform: " + ret.platform);
        if (ret.ret != 0) {
            Log.d("xinxin", "UserLogin error!!!");
            XXSDK.getInstance().onResult(5, "login failed.");
        } else {
            openId = ret.open_id;
            Log.i("xinxin", "openId : " + openId);
            // accountType in the login JSON is 0 for QQ (platform 1), 1 for WeChat (platform 2)
            // and -1 for any other platform. With -1, openKey keeps its previous value.
            int requesttype = -1;
            // 1: QQ，2: 微信
            if (ret.platform == 1) {
                requesttype = 0;
                // For QQ the pay token doubles as the openkey.
                openKey = ret.getPayToken();
            } else if (ret.platform == 2) {
                requesttype = 1;
                openKey = ret.getAccessToken();
                refreshToken = ret.getRefreshToken();
            }
            pf = ret.pf;
            Log.i("xinxin", "pf : " + pf);
            pfKey = ret.pf_key;
            Log.i("xinxin", "pfKey : " + pfKey);
            payToken = ret.getPayToken();
            accessToken = ret.getAccessToken();
            // encodeLoginResult reads pf and pfKey from the fields rather than its parameters, so
            // they must be assigned before this call.
            String result = encodeLoginResult(requesttype, ret.open_id, refreshToken
                    , CommonFunctionUtils.getAgentId(XXSDK.getInstance().getContext())
                    , CommonFunctionUtils.getSiteId(XXSDK.getInstance().getContext())
                    , openKey, accessToken, payToken);
            Log.i("xinxin", "now to gettoken");
            if (!ISLOGIN) {
                XXSDK.getInstance().onLoginResult(result);
                ISLOGIN = true;
            }
        }
    }

    /**
     * Serializes the login into the string given to onLoginResult. Keys whose value is null are
     * left out, because org.json's put removes a key when given null.
     */
    private String encodeLoginResult(int requesttype, String openId, String refreshToken
            , String agentID, String siteID, String openkey, String accesstoken, String paytoken) {
        JSONObject js = new JSONObject();
        try {
            js.put("accountType", requesttype);
            js.put("openid", openId);
            js.put("openkey", openkey);
            js.put("pf", pf);
            js.put("pfkey", pfKey);
            js.put("refreshToken", refreshToken);
            js.put("paytoken", paytoken);
            js.put("uuid", Util.getDeviceParams(XXSDK.getInstance().getContext()));
            js.put("agent_id", agentID);
            js.put("site_id", siteID);
            js.put("accesstoken", accesstoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Keeps the order in payData for chargeWhenPaySuccess. It then runs a QueryReqTask with op "1"
     * (REQ_TYPE_QUERY), the order id and the zone, passing both request types and all credentials
     * to the task.
     */
    @Override
    public void pay(XXPayParams data) {
        super.pay(data);
        Log.i("xinxin", "Tsdk pay params :" + data);
        this.payData = data;
        Log.i("xinxin", "YSDK.this.pfkey : " + pfKey);
        QueryReqTask t = new QueryReqTask(true,data.getServerId(),
                payUrl, REQ_TYPE_CHARGE, REQ_TYPE_QUERY, queryUrl, openId, openKey, pf, pfKey, payToken, accessToken, ratio, payData,
                multiServers, fixedPay, coinIconName);
        t.execute(new String[]{"1", payData.getOrderID(),
                        (multiServers ? payData.getServerId() : "1")});
    }

    /**
     * Clears ISLOGIN so that the next login reports again, logs out of YSDK and reports code 8.
     */
    @Override
    public void logout() {
        super.logout();
        Log.i("xinxin", "s logout sdk");
        ISLOGIN = false;
        YSDKApi.logout();
        XXSDK.getInstance().onResult(8, "logout success");
    }

    @Override
    public void exit() {
        super.exit();
        Log.i("xinxin", "exit sdk");
        XXSDK.getInstance().onResult(34, "exit success");
    }

    /**
     * Called from YSDKCallback on a successful pay notify. It sends op "2" for the stored order
     * and clears payData right away, before the task finishes, so a repeated notify only logs
     * instead of sending a second request.
     */
    public void chargeWhenPaySuccess() {
        if (payData == null) {
            Log.e("xinxin", "the payData is null");
            return;
        }
        PayReqTask t = new PayReqTask(true);
        // Zone follows the same rule as in pay: the order's server id when multiServers is set,
        // and "1" otherwise.
        t.execute(new String[]{"2", payData.getOrderID(), multiServers ? payData.getServerId() : "1"});
        payData = null;
    }

    /**
     * Runs the charge request off the main thread and maps the JSON "state" field to a result: "1"
     * gives code 10, and any other value gives code 11.
     */
    public class PayReqTask extends AsyncTask<String, Void, String> {

        private boolean showTip = false;

        public PayReqTask(boolean tip) {
            showTip = tip;
        }

        /**
         * The loading dialog is posted through runOnMainThread, and onPostExecute cancels it.
         */
        @Override
        protected void onPreExecute() {
            if (showTip) {
                XXSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        XxLoadingDialog.showDialogForLoading(XXSDK.getInstance().getContext(), "正在处理,请稍候...", true);
                    }
                });
            }
        }

        /**
         * args are the op type, order id and zone. The op string must parse as an int, for example
         * "2" becomes REQ_TYPE_CHARGE, or the exception ends the task.
         */
        @Override
        protected String doInBackground(String... args) {
            String opType = args[0];
            String orderID = args[1];
            zoneID = args[2];
            return reqCharge(Integer.valueOf(opType), orderID, zoneID);
        }

        /**
         * Cancels the dialog whatever the outcome. A result that is not JSON or has no "state",
         * such as "" from a failed request, is only logged, and no pay result reaches XXSDK.
         */
        @Override
        protected void onPostExecute(final String result) {
            Log.d("xinxin", "showTip1:" + result);
            try {
                XXSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        XxLoadingDialog.cancelDialogForLoading();
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                String state = (new JSONObject(result)).getString("state");
                Log.e("xinxin", "pay state:" + state);
                if ("1".equals(state)) {
                    Log.d("xinxin", "showTip2:" + result);
                    XXSDK.getInstance().onResult(10, "pay success");
                } else {
                    Log.d("xinxin", "showTip3:" + result);
                    XXSDK.getInstance().onResult(11, "pay fail");
                }
            } catch (Exception e) {
                Log.e("xinxin", "showTip4:" + e.toString());
            }
        }
    }

    /**
     * Returns the record's platform only when its flag is 0, and None for any other flag.
     * login(int) uses it to decide whether to start a login, and reqCharge uses it to pick
     * accountType.
     */
    public static ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.flag == 0 ? ePlatform.getEnum(ret.platform) : ePlatform.None;
    }

    /**
     * Sends one signed GET request. It returns null without sending when the URL for reqType is
     * empty, the response on success, or "" when building or sending throws. Any reqType other
     * than REQ_TYPE_QUERY goes to payUrl.
     */
    String reqCharge(int reqType, String orderID, String zoneID) {
        String result = null;
        if (reqType == REQ_TYPE_CHARGE && TextUtils.isEmpty(payUrl)) {
            Log.d("xinxin", "the pay url is not config");
        } else if (reqType == REQ_TYPE_QUERY && TextUtils.isEmpty(queryUrl)) {
            Log.e("xinxin", "the query url is not config");
        } else {
            try {
                ePlatform p = getPlatform();
                // accountType is 1 only for a WeChat record, so QQ and None both send 0.
                int accountType = 0;
                if (p == ePlatform.WX)
                    accountType = 1;
                Map<String, String> m = new HashMap<String, String>();
                m.put("orderID", orderID);
                m.put("channelID", XXSDK.getInstance().getCurrChannel() + "");
                // If getUser returns null, the exception is caught and the result becomes "".
                m.put("userID", XXSDK.getInstance().getUser().getUserID() + "");
                m.put("accountType", accountType + "");

                m.put("openID", openId);
                m.put("openKey", openKey);
                m.put("pf", pf);
                m.put("pfkey", pfKey);
                m.put("zoneid", zoneID);
                m.put("paytoken", payToken);
                m.put("accesstoken", accessToken);
                // The sign covers exactly the entries put above, so any new parameter must be
                // added before this line to be signed.
                m.put("sign", generateSign(m));

                String url = null;
                if (reqType == REQ_TYPE_QUERY) {
                    url = queryUrl;
                } else {
                    url = payUrl;
                }
                result = XXHttpUtils.httpGet(url, m);
                Log.d("xinxin", "the pay req to u8server response : " + result);
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * Sorts the keys in natural String order and joins key=value pairs with no separator, using ""
     * for null values. It appends the app key and returns the lowercase MD5. For example, {b=2,
     * a=1} gives md5("a=1b=2" + appKey).
     */
    private static String generateSign(Map<String, String> map) {
        StringBuffer buffer = new StringBuffer();
        List<String> keys = new ArrayList<String>(map.keySet()); // 键存入数组
        Collections.sort(keys); // 键字母排序
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i); // 按字母顺序遍历键
            String value = map.get(key) == null ? "" : map.get(key); // 对应值
            if (value != null) {
                buffer.append(key + "=" + value); // 拼接当前键值对
            } else {
                buffer.append(key + "="); // value空则仅拼接键
            }
        }
        String data = buffer.toString();
        return XXEncryptUtils.md5(
                data + XXSDK.getInstance().getAppKey()).toLowerCase(Locale.getDefault()); // MD5签名
    }


    /**
     * Starts ChooseLoginTypeActivity from the XXSDK context. login calls this when no usable
     * stored login exists.
     */
    public void startLoginChooseActivity() {
        Intent intent = new Intent(XXSDK.getInstance().getContext(), ChooseLoginTypeActivity.class);
        XXSDK.getInstance().getContext().startActivity(intent);
        Log.d("xinxin", "startLoginChooseActivity ");
    }
}
