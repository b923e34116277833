/*
 * Offers one-tap registration by SMS. Tapping the entry row checks for a usable SIM and for SMS
 * permissions, picks a destination number from the SIM operator code, and texts a generated code
 * to that number. After sending, it polls the server with the same code every two seconds until a
 * login comes back or the retry budget runs out. A successful poll stores the session globally and
 * starts the floating view service. Giving up posts a LoginEvent instead. mMsg, mNet_num and
 * mCheckMsgStute are shared by the sending and polling steps, so a send must set them before
 * polling begins.
 */
package com.zennolio.gamesdk.login;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennolio.gamesdk.XxLoginControl;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.utils.permissions.EasyPermissions;
import com.zennolio.gamesdk.widget.XxLoadingDialog;
import com.zennolio.mobile.eventbus.LoginEvent;
import com.zennolio.mobile.eventbus.event.EventBus;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class XxLoginByPhoneOneKeyEnterView extends FrameLayout {
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10000;//权限请求码
    private LinearLayout mIV_OneKeyEnter;
    private Activity mActivity;
    private View mView;
    private SmsManager mManager;
    private PendingIntent mIntent;
    private String mNet_num;
    private String mMsg;
    /**
     * Created in sendMSG just before polling starts and cancelled by the poll callbacks, so
     * polling relies on a send having set it first.
     */
    private XxLoadingDialog twLoadingDialog;
    /**
     * Shared by every poll of one send; it is reset when a poll succeeds or polling gives up after
     * the last retry.
     */
    private int mCheckMsgStute = 0;//检查短信发送状态的重试次数(最多重试5次)

    /**
     * The context must be an Activity, because it is cast here and later used for permission
     * requests, toasts and system services; any other Context makes this cast throw
     * ClassCastException.
     */
    public XxLoginByPhoneOneKeyEnterView(Context context) {
        super(context);
        mActivity = (Activity) context;
        this.mView = inflate(context, XxUtils.addRInfo("layout", "xinxin_login_onekeyenter"), this);
        initView();
    }

    public XxLoginByPhoneOneKeyEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mView = inflate(context, XxUtils.addRInfo("layout", "xinxin_login_onekeyenter"), this);
    }

    /**
     * Each call makes its own Timer and runs a single poll two seconds later. A retry calls this
     * method again from the callback, so the polls of one send follow one another rather than
     * running side by side.
     */
    private void checkMsgStute() {
        //2秒后向服务器查询短信注册结果
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                XxHttpUtils.getInstance().postBASE_URL().addDo("reg_msg").addParams("msg", mMsg).build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        Log.i("xinxin", "msg : " + msg);
                        // Only error code -1 counts as "not registered yet" and leads to another
                        // poll; any other error code stops polling with no further step here.
                        if (errorCode == -1) {
                            // Worked count: the counter rises 0,1,2,3,4,5 as retries are made, and
                            // once it reads 5 the else branch runs. One send therefore makes at
                            // most six requests: the first poll plus five retries.
                            if (mCheckMsgStute <= 4) {//允许轮询检查5次,发送成功则终止
                                Log.i("xinxin", "mCheckMsgStute : " + mCheckMsgStute);
                                mCheckMsgStute++;
                                checkMsgStute();
                            } else {
                                twLoadingDialog.cancelCustomDialogForLoading();
                                mCheckMsgStute = 0;
                                // Tells listeners the SMS login ended without success, using an
                                // empty name and a code of 2.
                                LoginEvent loginEvent = new LoginEvent("", 2);
                                EventBus.getDefault().post(loginEvent);
                            }
                        }
                    }

                    @Override
                    protected void onNext(LoginReturn loginReturn) {
                        twLoadingDialog.cancelCustomDialogForLoading();
                        mCheckMsgStute = 0;
                        // The response becomes the global session before the service starts. The
                        // service is started with XxBaseInfo.gContext cast to Activity, not with
                        // mActivity.
                        XxBaseInfo.gSessionObj = loginReturn;
                        XxLoginControl.getInstance().startFloatViewService((Activity) XxBaseInfo.gContext, loginReturn.getUname(), loginReturn.getP(), true);
                    }
                });
                // Cancelling after execute returns ends this Timer's thread; any retry from the
                // callback schedules a fresh Timer.
                timer.cancel();
            }
        }, 2000);
    }

    private void initView() {
        mIV_OneKeyEnter = (LinearLayout) mView.findViewById(XxUtils.addRInfo("id", "xinxin_img_entermoment"));
        //一键注册点击
        mIV_OneKeyEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or unusable SIM stops the flow here with a toast, before any
                // permission request or SMS.
                boolean isSimReady = CommonFunctionUtils.readSIMCard(mActivity);
                if (isSimReady) {//sim卡可用
                    sendMSG();
                } else {
                    ToastUtils.toastShow(mActivity, "您的手机没有可用的SIM卡");
                }
            }
        });
    }

    //发送短信
    private void sendMSG() {
        //请求短信读写权限
        if (!isPermission()) {
            // The permission request started by isPermission completes later, so this tap only
            // shows a toast and the user must tap again once permission is granted.
            ToastUtils.toastShow(mActivity, "請開啟短信權限");
        } else {//权限已被允许,发送注册短信
            // Must run before the null check, since that check reads the number this call may set.
            operatorType();
            if (mNet_num == null) {// 其它运营商没有注册短信号码
                ToastUtils.toastShow(mActivity, "当前运营商不支持一键登录，请使用快速注册");
                return;
            }
            // The long and the int are added as numbers before the empty string turns the sum into
            // text, e.g. 1000 + 42 gives "1042". The same string is texted and then sent as the
            // "msg" parameter of each poll, which is how the server can tie the SMS to this
            // device.
            mMsg = System.currentTimeMillis() + new SecureRandom().nextInt(99999) + "";
            mIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(), 0);
            mManager = SmsManager.getDefault();
            // For any other operator, mNet_num keeps its earlier value.
            mManager.sendTextMessage(mNet_num, null, mMsg, mIntent, null);
            // The dialog stays up until a poll succeeds or the retries are used up.
            twLoadingDialog = new XxLoadingDialog();
            twLoadingDialog.showCustomDialogForLoading(mActivity, "验证码发送中");
            checkMsgStute();
        }
    }


    //获取相关权限
    public boolean isPermission() {
        String[] perms = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
        if (!EasyPermissions.hasPermissions(mActivity, perms)) {//未拥有短信权限，请求权限
            EasyPermissions.requestPermissions(mActivity, "請開啟短信權限！", 1, perms);
            return false;
        } else {
            return true;
        }
    }


    //判断当前sim卡的运营商类型
    public void operatorType() {
        //获取当前的运营商
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        //获取当前用户手机运营商
        String operator = tm.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {// 移动用户
                mNet_num = "106901530302";
            } else if (operator.equals("46001")) {// 联通
                mNet_num = "106908300302";
            }
        }
    }
}
