/*
 * Shows a floating button as a single shared PopupWindow over the host Activity, with a panel of
 * account, customer-service and logout entries that a tap shows or hides. startFloatView must run
 * first: it stores the Activity, inflates the layout, connects the shared XxFloatViewOntouch
 * listener to this popup and its Handler, shows the popup and starts a countdown. The touch
 * listener reports docking side, taps and drags as Handler messages, and the Handler restarts or
 * cancels the countdown from them. When the countdown expires, the button shrinks to a smaller
 * icon, which sits partly past the edge when docked right. Touching the small icon sends a message
 * that restores the full icon and restarts the countdown.
 */
package com.zennolio.gamesdk.floatView;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.dialog.XxAccountDialog;
import com.zennolio.gamesdk.dialog.XxContactCustomerServicesDialog;
import com.zennolio.gamesdk.dialog.callback.LogOutListern;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择悬浮窗或菜单，处理悬浮窗的一些显示
 */
public class XxFloatView extends PopupWindow implements LogOutListern {


    /**
     * Created lazily by getInstance with no locking; every caller shares this one popup and all of
     * its state.
     */
    private static XxFloatView mInstance;
    //父布局
    private View mFloatLayout;
    private ImageButton mFloatView;
    //悬浮窗父控件
    private View mParentView;
    /**
     * Host Activity set by startFloatView; initView, the Handler and the click listeners all read
     * it, so it must be set before any of them run.
     */
    private Activity mContext;
    private Timer mTimer;
    /**
     * Countdown ticks, counted on the Timer thread at one per 100 ms; startTimer and cancelTimer
     * both reset it to 0.
     */
    private int mCnt;
    /**
     * True once the countdown has shrunk the button; while true, a tap does not toggle the panel
     * and message 10017 does not restart the countdown.
     */
    private boolean mIsFloatViewSmall;
    /**
     * Set by message 10020 and cleared by 10025; while true, every handled message ends by
     * cancelling the countdown.
     */
    private boolean mIsPopMenuShow;

    private TextView xinxin_tv_account, xinxin_tv_customer_service, xinxin_tv_unsubscribe;

    private LinearLayout ll_other;


    public static XxFloatView getInstance() {
        if (mInstance == null)
            mInstance = new XxFloatView();
        return mInstance;
    }


    public XxFloatView() {

    }

    /**
     * 初始化悬浮窗，获取控件，并选择悬浮窗显示样式
     */
    private void initView() {

        // Inflated with no parent, so the whole layout becomes the popup's content view below.
        mFloatLayout = LayoutInflater.from(mContext).inflate(
                XxUtils.addRInfo("layout", "xinxin_service_floatwindow"), null, false);
        // 新布局显示的是完整图标
        mIsFloatViewSmall = false;
        mFloatView = (ImageButton) mFloatLayout
                .findViewById(XxUtils.addRInfo("id", "img_floatwindows"));
        // The decor view's first child becomes the anchor later passed to showAtLocation.
        ViewGroup parent = (ViewGroup) mContext.getWindow().getDecorView();

        //将其他内容栏拿出来
        ll_other = (LinearLayout) mFloatLayout.findViewById(XxUtils.addRInfo("id", "ll_other"));

        xinxin_tv_account = (TextView) mFloatLayout.findViewById(XxUtils.addRInfo("id", "xinxin_tv_account"));
        xinxin_tv_customer_service = (TextView) mFloatLayout.findViewById(XxUtils.addRInfo("id", "xinxin_tv_customer_service"));
        xinxin_tv_unsubscribe = (TextView) mFloatLayout.findViewById(XxUtils.addRInfo("id", "xinxin_tv_unsubscribe"));


        //悬浮窗显示时依附的父布局
        mParentView = parent.getChildAt(0);
        // Must run before the touch listener is attached, because onTouch uses this handler and
        // popup without null checks.
        XxFloatViewOntouch.getInstance().setXxFloatViewOntouch(mContext, mHandler, this);

        //监听悬浮窗触控事件并从控件中获取相应数据
        mFloatView.setOnTouchListener(XxFloatViewOntouch.getInstance());
        //悬浮窗跳出菜单并消失实现
        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel toggles only on the full-size icon. isShowPop starts true, so the
                // first tap shows the panel and the next hides it; tick 28 of the countdown also
                // sets it back to true.
                if (!mIsFloatViewSmall) {
                    if (isShowPop) {
                        ll_other.setVisibility(View.VISIBLE);
                        isShowPop = false;

                    } else {
                        //隐藏其他内容栏
                        ll_other.setVisibility(View.GONE);
                        isShowPop = true;

                    }
                }
            }
        });

        //联系客服
        xinxin_tv_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XxContactCustomerServicesDialog().show(mContext.getFragmentManager(), "XxContactCustomerServicesDialog");


            }
        });


        xinxin_tv_unsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opens before the unlogin request. onNext reports result code
                // 8 to XXSDK, turns off auto-login, records the logout in preferences and
                // dismisses the popup.
                XxLoadingDialog.showDialogForLoading(mContext, "正在注销", false);
                XxHttpUtils.getInstance().postBASE_URL()
                        .addDo("unlogin")
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                            @Override
                            protected void onNext(LoginReturn lr) {
                                XXSDK.getInstance().onResult(8, "logout success");
                                //退出登陆  设置自动登陆为false
                                SPUtils.put(mContext, "isautologin", false);
                                SPUtils.put(mContext, "islogout", true);
                                XxFloatView.this.dismiss();
                            }
                        });
            }
        });

        xinxin_tv_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看账号
                new XxAccountDialog(new LogOutListern() {
                    @Override
                    public void logOut() {

                    }
                }).show(mContext.getFragmentManager(), "XxUserCenterDialog");
            }
        });


        //初始化显示窗口的长和宽，宽度可设置为可变
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content and WRAP_CONTENT size must be set before showPop, which runs last so the
        // popup appears as soon as it is built.
        setContentView(mFloatLayout);
        Display display = mContext.getWindowManager().getDefaultDisplay();

        Log.d("xinxin", display.getWidth() + "*" + display.getHeight());
        // 设置好参数之后再show
        showPop();

    }


    /**
     * Docking-side code, the same value the touch listener sends for a left dock;
     * onDestroyFloatView resets mPosition to it.
     */
    private final int POSITIONLEFT = 10026;
    private int mPosition = POSITIONLEFT;
    /**
     * Bound to the Looper of the thread that constructs the singleton, so messages from the touch
     * listener are handled there. The cases dock left or right (10026/10022), record the menu as
     * shown or hidden (10020/10025), clear the pop flag (10024), restore the full icon (10021),
     * cancel the countdown (10023), and show or hide the layout (10017/10002).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息的过程
            switch (msg.what) {
                case 10026://左边布局
                    // The side is remembered so that shrinking and restoring know whether to shift
                    // the popup against the right edge.
                    isPopInRight = false;
                    startTimer();
                    break;
                case 10022://右边布局
                    //发送启动定时器
                    isPopInRight = true;
                    startTimer();
                    break;
                case 10025://pop 消失
                    mIsPopMenuShow = false;
                    XxFloatViewOntouch.getInstance().setIsPopShow(false);
                    startTimer();
                    Log.i("xinxin", "HANDLER_POP_HINT");
                    break;
                case 10024://pop 消失
                    XxFloatViewOntouch.getInstance().setIsPopShow(false);
                    Log.i("xinxin", "HANDLER_POPDISMISS");
                    break;
                case 10020://mian menu show
                    mIsPopMenuShow = true;
                    XxFloatViewOntouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    Log.i("xinxin", "HANDLER_POP_SHOW");
                    break;
                case 10021://小图标的悬浮窗
                    Drawable leftRes = mContext.getResources().getDrawable(
                            XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn"));
                    mFloatView.setBackground(leftRes);
                    // Docked right, the popup moves back so its full width ends at the screen
                    // edge. For example, a 1080 px screen and a 162 px popup give x = 918;
                    // mScreenY keeps the last dropped height.
                    if (isPopInRight) {
                        update((int) XxUtils.getScreenWidth(mContext) - getContentView().getWidth(),
                                XxFloatViewOntouch.getInstance().mScreenY, -1, -1);
                    }
                    mIsFloatViewSmall = false;
                    XxFloatViewOntouch.getInstance().setIsFloatSmall(false);
                    //重新启动定时
                    startTimer();
                    Log.i("xinxin", "HANDLER_FLOAT_SMALL");
                    break;
                case 10023://取消定时器
                    cancelTimer();
                    break;
                case 10017://on resumed
                    // Coming back to the foreground restarts the countdown only for a full-size
                    // icon, so a small icon stays small.
                    if (!mIsFloatViewSmall) {
                        startTimer();
                    }
                    mFloatLayout.setVisibility(View.VISIBLE);
                    XxFloatViewOntouch.getInstance().setIsPopShow(false);
                    Log.i("xinxin", "HANDLER_RUNONFOREGROUND");
                    break;
                case 10002://on pasued
                    mFloatLayout.setVisibility(View.GONE);
                    Log.i("xinxin", "HANDLER_RUNONBACKGROUND");
                    break;
                default:
                    break;
            }

            // Runs after every case: while the menu is shown no countdown may run, even one the
            // case just started.
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }

    };

    /**
     * Makes the first startTimer skip notifying the touch listener; later calls arm it, so the
     * next drag sends 10023 and cancels the countdown.
     */
    private boolean mIsFirLogin = true;
    private boolean isPopInRight = false;


    /**
     * Restarts the shrink countdown. The old Timer is cancelled and the count is reset first, so
     * repeated calls never stack timers.
     */
    private void startTimer() {
        XxFloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        //首次启动时不通知触摸监听
        if (mIsFirLogin) {
            mIsFirLogin = false;
        } else {
            XxFloatViewOntouch.getInstance().isStartTimer(true);
        }
        mTimer = new Timer();
        // Ticks start at once and repeat every 100 ms on the Timer's own thread. Tick 28 (2.7 s)
        // marks the icon as small in the touch listener, so a press restores it. Tick 30 (2.9 s)
        // posts the shrink and stops the timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                if (mCnt == 28) {
                    XxFloatViewOntouch.getInstance().setIsFloatSmall(true);
                    isShowPop = true;

                }
                if (mCnt >= 30) {
                    //缩成小图标
                    mFloatView.post(new Runnable() {

                        @Override
                        public void run() {
                            //隐藏其他内容栏
                            ll_other.setVisibility(View.GONE);
                            mIsFloatViewSmall = true;

                            mFloatView.setBackgroundResource(XxUtils.addRInfo(
                                    "drawable", "xinxin_toolbar_normalbtn_left"));
                            if (isPopInRight) {

                                // Docked right, the shrunk popup keeps only 80/162 of its width on
                                // screen. For example, a 162 px popup on a 1080 px screen goes to
                                // x = 1080 - 80 = 1000.
                                getContentView().measure(0, 0);
                                update((int) XxUtils.getScreenWidth(mContext) - getContentView().getWidth() * 80 / 162,
                                        XxFloatViewOntouch.getInstance().mScreenY, -1, -1);
                            }
                        }
                    });
                    // Cancelling from inside run stops further ticks, and mCnt goes back to 0.
                    cancelTimer();
                }

            }
        }, 0l, 100l);
    }

    /**
     * Does nothing to the timer when none exists. A cancelled Timer stays in mTimer until
     * startTimer replaces it.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCnt = 0;
    }

    @Override
    public void logOut() {

    }

    /**
     * Dismisses the popup if it is showing, resets the docking side, clears the touch listener's
     * flags and coordinates, and stops the countdown; a later startFloatView inflates the view
     * again.
     */
    public void onDestroyFloatView() {
        if (isShowing()) {
            dismiss();
        }
        mPosition = POSITIONLEFT;

        XxFloatViewOntouch.getInstance().setIsPopShow(false);
        XxFloatViewOntouch.getInstance().onDestory();
        cancelTimer();
    }

    /**
     * The context must be set before initView, which shows the popup; the countdown starts only
     * after the popup is up.
     */
    public void startFloatView(Activity context) {
        mContext = context;
        initView();
        startTimer();
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the popup's size and position stay
     * unchanged while it is hidden.
     */
    public void ondismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    public void resumePop() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Panel toggle state read by the button's click listener; true means the next tap shows the
     * panel.
     */
    private boolean isShowPop = true;

    /**
     * Skips showing only when there is no anchor and the popup is already up. Below Android N the
     * gravity is LEFT alone, which centres the popup vertically; from N on it opens at the
     * top-left corner.
     */
    public void showPop() {
        Log.i("xinxin", "showPop");
        if (mParentView == null && isShowing()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            showAtLocation(mParentView, Gravity.LEFT, 0, 0);
        } else {
            showAtLocation(mParentView, Gravity.LEFT
                    | Gravity.TOP, 0, 0);// 显示在左上角
        }
    }

}
