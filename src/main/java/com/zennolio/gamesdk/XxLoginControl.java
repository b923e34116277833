/*
 * Drives own-platform login. login checks stored preferences and either signs in with the saved
 * account or shows LoginDialog. loginByAccount posts the credentials, and on success
 * startFloatViewService saves the account, closes the dialog, starts the float view and reports a
 * successful XxUser to XXSDK. The reply is shared through XxBaseInfo.gSessionObj, which must be
 * set before startFloatViewService runs.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.login.XxLoginByPhoneOneKeyEnterView;
import com.zennolio.gamesdk.login.XxRegisterQuickView;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.mobile.eventbus.LoginEvent;
import com.zennolio.mobile.eventbus.event.EventBus;

/**
 * 自有平台登录：自动登录或显示登录框，登录成功后启动悬浮窗并回调游戏
 */
public class XxLoginControl {

	/**
	 * Tag that showLoginDialog and startFloatViewService both use to find the single login dialog.
	 */
	private static final String LOGIN_DIALOG_TAG = "XxLoginDialog";
	private static XxLoginControl mInstance;

	private XxLoginControl() {
		EventBus.getDefault().register(this);
	}

	public static synchronized XxLoginControl getInstance() {
		if (mInstance == null) {
			mInstance = new XxLoginControl();
		}
		return mInstance;
	}

	public void login(Activity activity, boolean isSwitchAccount, String msg) {
		// Preference values are cast directly, so they must have been stored with the same types
		// as these defaults.
		boolean autoLogin = (Boolean) SPUtils.get(activity, "isautologin", false);
		boolean loggedOut = (Boolean) SPUtils.get(activity, "islogout", false);
		String uname = (String) SPUtils.get(activity, "uname", "");
		String pwd = (String) SPUtils.get(activity, "pwd", "");
		// Auto login needs all four conditions: the setting on, no explicit logout, and a saved
		// name and password; since the password is saved only with savepsd on, turning savepsd off
		// disables auto login on the next login call.
		if (autoLogin && !loggedOut && !TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwd)) {
			Log.i("xinxin", "auto login " + uname);
			loginByAccount(activity, uname, pwd, true);
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 账号密码登录(do=login)，成功后走 startFloatViewService；showDialogOnFail 为 true 时失败后显示登录框
	 */
	void loginByAccount(final Activity activity, final String uname, final String pwd, final boolean showDialogOnFail) {
		// Asynchronous; the password is posted exactly as given.
		XxHttpUtils.getInstance().postBASE_URL()
				.addDo("login")
				.addParams("uname", uname)
				.addParams("pwd", pwd)
				.build()
				.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
					@Override
					protected void onError(int errorCode, String msg) {
						// The base handling runs first; a failed auto login then falls back to the
						// dialog, while a call from registration leaves the screen as it is.
						super.onError(errorCode, msg);
						if (showDialogOnFail) {
							showLoginDialog(activity);
						}
					}

					@Override
					protected void onNext(LoginReturn data) {
						// This must be set before startFloatViewService, which reads the uid and
						// session id from it.
						XxBaseInfo.gSessionObj = data;
						startFloatViewService(activity, uname, pwd, true);
					}
				});
	}

	private void showLoginDialog(Activity activity) {
		FragmentManager fm = activity.getFragmentManager();
		// 同一时间只显示一个登录框
		if (fm.findFragmentByTag(LOGIN_DIALOG_TAG) != null) {
			return;
		}
		LoginDialog dialog = new LoginDialog();
		// The dialog cannot be cancelled, so back presses or outside taps cannot dismiss it
		// without a login.
		dialog.setCancelable(false);
		// commitAllowingStateLoss avoids an IllegalStateException when the Activity has already
		// saved its state, at the cost of the add being lost on restore.
		fm.beginTransaction().add(dialog, LOGIN_DIALOG_TAG).commitAllowingStateLoss();
		// Running the transaction now lets an immediate second call find the tag and return, so
		// only one dialog appears.
		fm.executePendingTransactions();
	}

	public void startFloatViewService(Activity activity, String uname, String pwd, boolean isLogin) {
		LoginReturn session = XxBaseInfo.gSessionObj;
		// The name is always saved, but the password is saved only when savepsd is on and is
		// otherwise stored as an empty string.
		SPUtils.put(activity, "uname", uname);
		// 只有勾选了记住密码才保存密码
		boolean savePsd = (Boolean) SPUtils.get(activity, "savepsd", false);
		SPUtils.put(activity, "pwd", savePsd && pwd != null ? pwd : "");
		// Clearing islogout re-enables auto login on the next login call.
		SPUtils.put(activity, "islogout", false);

		Fragment dialog = activity.getFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
		// The instanceof check also handles the case where no dialog exists (null), such as after
		// an auto login that showed none.
		if (dialog instanceof DialogFragment) {
			((DialogFragment) dialog).dismissAllowingStateLoss();
		}
		// The float view starts before the user is built, so a failure below still leaves it
		// running.
		XxFloatView.getInstance().startFloatView(activity);

		XxUser user = new XxUser();
		user.setSuc(true);
		// If gSessionObj was never set, or the uid is not numeric, this line throws and
		// onAuthResult is never reached.
		user.setUserID(Integer.parseInt(session.getUid()));
		user.setUsername(uname);
		user.setToken(session.getSessionid());
		// The user is successful, so XXSDK stores it as the current user and notifies the listener
		// on the main thread.
		XXSDK.getInstance().onAuthResult(user);
	}

	/**
	 * EventBus 后台线程回调：一键登录失败
	 */
	public void onEvent(LoginEvent event) {
		// The event may arrive off the main thread, so the toast is posted there.
		XXSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.toastShow(XXSDK.getInstance().getContext(), "一键登录失败，请使用快速注册");
			}
		});
	}

	/**
	 * 登录框：快速注册 + 一键登录
	 */
	public static class LoginDialog extends DialogFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The title must be removed here, before the content view is set, otherwise
			// requestWindowFeature fails.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			XxRegisterQuickView registerView = new XxRegisterQuickView(getActivity());
			layout.addView(registerView);
			layout.addView(new XxLoginByPhoneOneKeyEnterView(getActivity()));
			// This runs on every view creation, so the request repeats if the dialog's view is
			// rebuilt.
			registerView.getAccountFromNet();
			// Wrapping in a ScrollView lets content taller than the dialog scroll.
			ScrollView scrollView = new ScrollView(getActivity());
			scrollView.addView(layout);
			return scrollView;
		}

		@Override
		public void onStart() {
			// The width is set in onStart, once the dialog window exists, using integer math that
			// multiplies first: a 1080-pixel screen gives 972, and 1081 also gives 972.
			super.onStart();
			// 登录框宽度取屏幕的 90%
			getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 9 / 10,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
