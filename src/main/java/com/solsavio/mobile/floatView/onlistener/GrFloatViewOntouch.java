/*
 * Singleton touch listener that drags the float window and snaps it to the nearer side. On down it
 * records the raw touch point; on move it places the window at the finger's offset plus the stored
 * x and y, with a bound on Android 7 and later. On release it moves the window to the left or
 * right edge, saves the position in shared preferences and sends the side code to the float view's
 * handler, with obj false for a tap and true for a drag. setGrFloatViewOntouch must run first to
 * provide the handler, window and usable screen size, and the float view keeps its flags in sync
 * through the setters.
 */
package com.solsavio.mobile.floatView.onlistener;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.statistics.util.ScreenUtils;

/**
 * 触摸事件
 */

public class GrFloatViewOntouch implements View.OnTouchListener {
    /**
     * Shared by all float views and kept across starts; onDestory resets the drag fields and drops
     * the float view it served.
     */
    private static GrFloatViewOntouch instance;
    //悬浮球是否处于缩小状态
    private boolean mIsFloatSmall = false;

    //点击悬浮球是否弹出气泡
    private boolean mIsPopShow = false;

    //拖动时是否需要中断定时器
    private boolean mIsStartTimer = false;

    private int lastX, lastY;//上一次位置
    private int dx, dy;// 拖动后的坐标
    private int recodeX, recodeY; // 要恢复的地址
    /**
     * Offset added to the drag delta; on release floatViewToGo sets it to 0 or screenWidth.
     */
    private int mScreenX;
    /**
     * Read by GrFloatView to keep the vertical position when it shrinks; set from dy on each
     * release.
     */
    public int mScreenY;
    /**
     * Cleared when a tap restores the small icon, so the moves of that gesture are ignored until
     * the next release.
     */
    private boolean mIsSendMsg = true; // 是否允许拖动
    private boolean isRecodePosition = false;// 是否恢复记录的位置

    private Handler mHandler;
    private GrFloatView mFloatView;
    private int screenWidth; //可操作焦点屏幕宽度
    private int screenHeight; //可操作焦点屏幕高度

    private final int POSITIONLEFT = 10013;
    private final int POSITIONRIGHT = 10022;

    private Context mContext;

    private int mPosition = POSITIONLEFT;

    public GrFloatViewOntouch() {

    }

    public static GrFloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new GrFloatViewOntouch();
        }
        return instance;
    }

    /**
     * In landscape, a screen width of 2400 with a parent width of 2200 (gap 200 < 600) becomes
     * 2200. In portrait, the height is replaced by any smaller nonzero parent height, with no
     * quarter test.
     */
    public void setGrFloatViewOntouch(Context context, Handler handler, GrFloatView grFloatView, int parentWidth, int parentHeight) {
        mHandler = handler;
        mFloatView = grFloatView;
        mContext = context;

        screenWidth = ScreenUtils.getScreenWidth(mContext);  //可操作焦点屏幕宽度
        screenHeight = ScreenUtils.getScreenHeight(mContext); //可操作焦点屏幕高度

        if (screenWidth > screenHeight) {
            if (screenWidth > parentWidth && parentWidth != 0 && ((screenWidth - parentWidth) < screenWidth / 4)) {
                //使用Activity内容宽度作为可操作焦点屏幕宽度
                screenWidth = parentWidth;
            }
        } else {
            if (screenHeight > parentHeight && parentHeight != 0) {
                //使用Activity内容高度作为可操作焦点屏幕高度
                screenHeight = parentHeight;
            }
        }
    }

    //设置拖动时是否需要中断定时器
    public void isStartTimer(boolean is) {
        mIsStartTimer = is;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps this down event away from the button's own touch handling.
                if (mIsFloatSmall) {
                    //如果是在没有修改前大小就点击了悬浮球
                    Message msg1 = mHandler.obtainMessage();
                    msg1.what = 10021;
                    msg1.obj = false;
                    mHandler.sendMessage(msg1);
                    mIsSendMsg = false;
                    return true;
                }
                lastX = (int) event.getRawX();// 获取手指按下的距离
                lastY = (int) event.getRawY();

                break;

            case MotionEvent.ACTION_UP:// 手指释放
                mIsSendMsg = true;
                // For a release without a move, dy still holds the value from the previous drag.
                mScreenY = dy;
                Message msg = mHandler.obtainMessage();
                // floatViewToGo snaps the window and sets msg.what to the side code; the handler
                // then stores the side and restarts the timer.
                msg = floatViewToGo(v, event, msg);

                // Under 10 px on both axes counts as a tap: a move of 6 by 4 returns false so the
                // button's normal handling, including its click listener, runs, while 15 by 0 is a
                // drag and returns true, which consumes the release.
                if (Math.abs((int) event.getRawX() - lastX) < 10 && Math.abs((int) event.getRawY() - lastY) < 10) {// 表示点击,非拖动
                    //这个消息用来点击悬浮窗显示对话的
                    msg.obj = false;//不恢复状态
                    mHandler.sendMessage(msg);
                    return false;
                }
                //这个消息用来拖动之后的对话位置修改的
                msg.obj = true;//恢复状态
                mHandler.sendMessage(msg);
                return true;

            case MotionEvent.ACTION_MOVE:

                if (mIsStartTimer) {
                    Message message = mHandler.obtainMessage();
                    message.what = 10023;
                    mHandler.sendMessage(message);
                    mIsStartTimer = false;
                }
                if (!mIsSendMsg) {
                    return false;
                }
                if (mIsPopShow) {
                    //如果弹出气泡
                    return false;
                }
                // 修改和初始化要恢复的地址
                if (isRecodePosition) {
                    if (lastX != 0 && mScreenX == 0 && mPosition == POSITIONRIGHT && recodeX != 0) {
                        mScreenX = recodeX;
                        recodeX = 0;
                    }
                    if (lastY != 0 && mScreenY == 0 && recodeY != 0) {
                        mScreenY = recodeY;
                        recodeY = 0;
                    }
                }
                // For example, a touch-down at raw x 300, a finger now at 340 and mScreenX 0 give
                // dx 40.
                dx = (int) event.getRawX() - lastX + mScreenX;
                dy = (int) event.getRawY() - lastY + mScreenY;
                // Android N 及以上限制悬浮窗不超出可操作范围
                if (Build.VERSION.SDK_INT >= 24) {
                    mFloatView.getContentView().measure(0, 0);
                    int floatHeight = mFloatView.getContentView().getHeight();
                    //在横屏的情况
                    if (screenWidth > screenHeight) {
                        if (dx > (screenWidth - floatHeight)) {
                            dx = (screenWidth - floatHeight);
                        }
                    } else {
                        if (dy > (screenHeight - floatHeight)) {
                            dy = (screenHeight - floatHeight);
                        }
                    }
                }
                mFloatView.update(dx, dy, -1, -1);
                break;
        }
        return false;
    }

    //自动缩进到屏幕两侧
    private Message floatViewToGo(View v, MotionEvent event, Message msg) {
        int[] local = new int[2];
        v.getLocationOnScreen(local);//获取它在屏幕上的坐标

        // Compares the window's screen x with half the usable width, for example 500 against 1080
        // >> 1 = 540 puts it on the left.
        if (local[0] < (screenWidth >> 1)) {
            //判断悬浮窗在屏幕的左还是右
            mScreenX = 0;   //靠屏幕左侧边
            mFloatView.update(mScreenX, mScreenY, -1, -1);
            ImageUtils.setSharePreferences(mContext, "solsavio_float_position", mScreenX + "|" + mScreenY);
            msg.what = POSITIONLEFT;
            mPosition = POSITIONLEFT;
        } else {
            // With width 1080 and content height 150, the window goes to x 930, and "930|y" is
            // saved.
            mScreenX = screenWidth;//靠屏幕右侧边

            mFloatView.getContentView().measure(0, 0);
            int floatHeight = mFloatView.getContentView().getHeight();
            int resetX = mScreenX - floatHeight;
            mFloatView.update(resetX, mScreenY, -1, -1);
            ImageUtils.setSharePreferences(mContext, "solsavio_float_position", resetX + "|" + mScreenY);
            msg.what = POSITIONRIGHT;
            mPosition = POSITIONRIGHT;
        }
        return msg;
    }

    //初始化保存位置
    public void setRecodePosition(boolean isRecodePosition, int recodeX, int recodeY) {
        this.isRecodePosition = isRecodePosition;
        this.recodeX = recodeX;
        this.recodeY = recodeY;
    }

    //是否恢复记录的位置
    public boolean isRecodePosition() {
        return isRecodePosition;
    }

    //修改弹出图标显示状态
    public void setIsFloatSmall(boolean isSmall) {
        mIsFloatSmall = isSmall;
    }

    //改为弹窗状态
    public void setIsPopShow(boolean isShow) {
        mIsPopShow = isShow;
    }

    //向悬浮窗发送消息
    public void isFloatHint(boolean isClear, int code) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = isClear;
            msg.what = code;
            mHandler.sendMessage(msg);
        }
    }

    //重置变量值
    public void onDestory() {
        lastX = 0;
        lastY = 0;
        dx = 0;
        dy = 0;
        mScreenX = 0;
        mScreenY = 0;
        mPosition = POSITIONLEFT;
        // Drops the destroyed float view, its handler and Activity until setGrFloatViewOntouch.
        mHandler = null;
        mFloatView = null;
        mContext = null;
    }

}
