/*
 * Shows a quick-register form whose account and password are filled in from the server, then
 * registers that pair. Tapping the quick-register text, or calling getAccountFromNet, requests a
 * generated account with the get_reg_user action and writes the name and password into the two
 * fields. The register button reads those fields back and posts them with the reg action. On
 * success it saves the two checkbox choices, hands the credentials to XxControlCenter and reports
 * the registration. The fields are the only link between the two requests, so whatever text they
 * hold when the button is pressed, including user edits, is what gets registered.
 */
package com.zennolio.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.XxControlCenter;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.FastRegResult;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.XxLoadingDialog;
import com.zennolio.logreport.LogReportUtils;

public class XxRegisterQuickView extends FrameLayout {

    private View mView;
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private Activity mActivity;
    private TextView xinxin_tv_quick_register;
    private CheckBox xinxin_cb_register_remember_psd;
    private CheckBox xinxin_cb_register_auto_login;

    /**
     * The loading dialog is opened through a static call and is cancelled in both the error and
     * the success callback, so it never stays up after a reply.
     */
    private void initData() {

        XxLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        XxHttpUtils.getInstance().postBASE_URL()
                .addDo("get_reg_user")
                .build().execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onError(int errorCode, String msg) {
                XxLoadingDialog.cancelDialogForLoading();
                // The server's error message is shown to the user as it arrives, and the fields
                // keep their earlier text.
                ToastUtils.toastShow(mActivity, msg);
            }

            @Override
            protected void onNext(FastRegResult regResult) {
                XxLoadingDialog.cancelDialogForLoading();
                Log.i("xinxin", regResult.toString());
                mEtaccount_login_account.setText(regResult.getUname());
                mEtAccountLoginPassword.setText(regResult.getPwd());
                // Makes the password field show plain text instead of masked characters, so the
                // fetched password is readable.
                mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    public XxRegisterQuickView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.mView = inflate(activity, XxUtils.addRInfo("layout", "xinxin_register_quick"), this);
        initView();
    }

    public XxRegisterQuickView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.mView = inflate(activity, XxUtils.addRInfo("layout", "xinxin_register_quick"), this);
        // mActivity is set after inflating here but before it in the other constructor; initView
        // does not read mActivity, so either order gives the same result.
        this.mActivity = activity;
        initView();
    }


    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        mBtnAccountLoginRe = (Button) mView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //账号注册
                initRegister();
            }
        });
        xinxin_tv_quick_register = (TextView) mView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_quick_register"));
        xinxin_tv_quick_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //从服务器获取账号并填充
                initData();
            }
        });
        xinxin_cb_register_remember_psd = (CheckBox) mView.findViewById(XxUtils.addRInfo("id", "xinxin_cb_register_remember_psd"));
        xinxin_cb_register_auto_login = (CheckBox) mView.findViewById(XxUtils.addRInfo("id", "xinxin_cb_register_auto_login"));
    }

    /**
     * Public entry point that starts the same fetch as tapping the quick-register text.
     */
    public void getAccountFromNet() {
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * TextUtils.isEmpty stops only on null or zero-length text, so a field holding just spaces
     * passes these checks and is sent as is.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }
        XxHttpUtils.getInstance().postBASE_URL()
                .addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString())
                .isShowprogressDia(true, mActivity)
                .build().execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onError(int errorCode, String msg) {
                ToastUtils.toastShow(getContext(), msg);
            }

            @Override
            protected void onNext(FastRegResult regResult) {
                //记录checkbox的按钮
                SPUtils.put(mActivity, "isautologin", xinxin_cb_register_auto_login.isChecked());
                SPUtils.put(mActivity, "savepsd", xinxin_cb_register_remember_psd.isChecked());
                // Passes the text currently in the fields, not the name returned in regResult,
                // while the report below uses regResult's name.
                XxControlCenter.getInstance().registerSuccess(mActivity, mEtaccount_login_account.getText().toString(), mEtAccountLoginPassword.getText().toString(), true);
                LoginReturn loginReturn = new LoginReturn();
                loginReturn.setUname(regResult.getUname());
                loginReturn.setUid(regResult.getUid());
                loginReturn.setSessionid(regResult.getSessionid());
                // Only the name, uid and session id are copied from the registration reply, and p
                // and fcm are set to empty strings before the object is reported.
                loginReturn.setP("");
                loginReturn.setFcm("");
                //上报注册成功信息
                LogReportUtils.getDefault().onRegisterSuccReport(loginReturn);
            }
        });

    }
}
