/*
 * Turns touches on the floating button into drags, taps and edge docking, and reports each result
 * to XxFloatView's Handler as a message. A press records the raw start point. A move shifts the
 * popup by the raw offset plus the stored docked position. A release docks the popup to the nearer
 * side and tells a tap from a drag. Flags set by XxFloatView (small icon, menu shown, countdown
 * started) decide whether a touch restores the icon, is ignored or cancels the countdown.
 */
package com.zennolio.gamesdk.floatView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * Shared singleton. setXxFloatViewOntouch must run before touches because mHander and mFloatView
 * are used without null checks.
 */
public class XxFloatViewOntouch implements View.OnTouchListener {
    // 当前X
    //当前Y
    private int lastX, lastY;
    //移动后的X
    private int dx;
    //移动后的Y
    private int dy;

    private Handler mHander;
    private XxFloatView mFloatView;
    //变化后停靠的X坐标始点
    private int mScreenX;
    /**
     * Last docked top edge; it is public because XxFloatView reads it when it moves the popup on
     * shrink and restore.
     */
    public int mScreenY;
    private boolean mIsFloatSmall = false;
    private boolean mIsPopShow = false;
    private boolean mIsStartTimer = false;
    /**
     * Cleared when a press only restores the small icon, so the moves of that gesture do not drag;
     * a release sets it again.
     */
    private boolean mIsSendMsg = true;
    private int[] location = new int[2];
    private static XxFloatViewOntouch instance;
    private Context mContext;

    public void setIsFloatSmall(boolean isSmall) {
        mIsFloatSmall = isSmall;
    }

    public void isStartTimer(boolean isTimer) {
        mIsStartTimer = isTimer;
    }

    public static XxFloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new XxFloatViewOntouch();
        }
        return instance;
    }

    public void setXxFloatViewOntouch(Context context, Handler handler, XxFloatView floatView) {
        mHander = handler;
        mFloatView = floatView;
        mContext = context;
    }

    public void setIsPopShow(boolean isPopShow) {
        mIsPopShow = isPopShow;
    }

    public void onDestory() {
        lastX = 0;
        lastY = 0;
        dx = 0;
        dy = 0;
        mScreenX = 0;
        mScreenY = 0;
    }

    /**
     * onTouch返回值来区分 点击事件和触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the small icon only asks for restoration and consumes the event, so
                // no click fires from it.
                if (mIsFloatSmall) {
                    Message message = mHander.obtainMessage();
                    message.what = 10021;
                    message.obj = false;
                    mHander.sendMessage(message);
                    Log.i("xinxin", "samll icon , interreupt");
                    mIsSendMsg = false;
                    return true;
                }
                // 获取移动时的x，y
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // From Android N the popup is placed from the top, so its real screen y replaces
                // the stored one as the base for the drag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    mFloatView.getContentView().getLocationOnScreen(location);
                    mScreenY = location[1];
                    dy = mScreenY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Sent once per countdown start: the first move after startTimer cancels the
                // countdown.
                if (mIsStartTimer) {
                    Message message = mHander.obtainMessage();
                    message.what = 10023;
                    mHander.sendMessage(message);
                    Log.i("xinxin", "timer start");
                    mIsStartTimer = false;
                }
                if (!mIsSendMsg) {
                    Log.i("xinxin", "not sendmsg, interupt");
                    return false;
                }
                if (mIsPopShow) {
                    Log.i("xinxin", "pop is showing, interupt");
                    return false;
                }
                //计算左移和上移：原始位置坐标＋x上y下为正走
                dx = (int) event.getRawX() - lastX + mScreenX;
                dy = (int) event.getRawY() - lastY + mScreenY;
                Log.i("xinxin", "dx=" + dx + "----dy=" + dy);

                //限制纵向位置不超出屏幕
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    mFloatView.getContentView().measure(0, 0);
                    // With a 120 px tall popup, halfDp is 60: a dy of 40 snaps to 0, and on a 1920
                    // px screen dy is capped at 1800.
                    int halfDp = mFloatView.getContentView().getHeight() / 2;
                    if (dy < halfDp) {
                        dy = 0;
                    }
                    if (dy > XxUtils.getScreenHeight(mContext) - (halfDp * 2)) {
                        dy = (int) (XxUtils.getScreenHeight(mContext) - (halfDp * 2));
                    }
                }
                mFloatView.update(dx, dy, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                mIsSendMsg = true;
                // Stores the final y as the base for the next drag and for the docking that
                // follows.
                mScreenY = dy;
                Message message = mHander.obtainMessage();
                //根据当前位置决定停靠在左边还是右边
                message = floatViewToGo(mFloatView.getContentView(), event, message);
                // Less than 10 px of travel on both axes counts as a tap; returning false lets the
                // click listener toggle the panel.
                if (Math.abs((int) event.getRawX() - lastX) < 10 && Math.abs((int) event.getRawY() - lastY) < 10) {
                    message.obj = false;//表示想点击事件，不是滑动
                    mHander.sendMessage(message);
                    return false;
                }
                // 滑动，返回true 结束OntouchListener
                //此值为true，表示触摸事件消费了，不是点击事件，自然在main中点击事件就弹不起了
                message.obj = true;
                mHander.sendMessage(message);
                return true;
        }
        return false;
    }

    // 根据悬浮球当前位置是否超过屏幕一半宽度，决定停靠方向
    private Message floatViewToGo(View views, MotionEvent event, Message message) {
        int[] location = new int[2];
        views.getLocationOnScreen(location);
        // The cast applies before the shift, so the screen width is halved. On a 1080 px screen,
        // an x below 540 docks left at x 0; any other x docks at 1080 minus the popup width.
        if (location[0] < (int) XxUtils.getScreenWidth(mContext) >> 1) {
            mScreenX = 0;
            mFloatView.update(mScreenX, mScreenY, -1, -1);
            message.what = 10026;
        } else {
            mFloatView.getContentView().measure(0, 0);
            // Base for the next drag is the popup's docked x.
            mScreenX = (int) XxUtils.getScreenWidth(mContext) - mFloatView.getContentView().getWidth();
            mFloatView.update(mScreenX, mScreenY, -1, -1);
            message.what = 10022;
        }
        return message;
    }


}
