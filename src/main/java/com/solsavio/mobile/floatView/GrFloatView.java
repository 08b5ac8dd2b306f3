/*
 * Shows a floating button as a popup window over an Activity and, after about three seconds
 * without interaction, switches it to an edge icon. startFloatView stores the Activity, shows the
 * window at the top-left of the content view and starts a 100 ms timer. The GrFloatViewOntouch
 * singleton drags the window and sends message codes, directly or through its isFloatHint, to the
 * main-looper handler here, which changes side, visibility and bubble state and cancels or
 * restarts the timer. The two classes share the small-icon flag, the bubble flag and the
 * listener's mScreenY. onDestroyFloatView dismisses the window, resets the listener and drops the
 * instance, so the next getInstance builds a new one.
 */
package com.solsavio.mobile.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solsavio.mobile.base.R;
import com.solsavio.mobile.floatView.onlistener.GrFloatMenuOnClick;
import com.solsavio.mobile.floatView.onlistener.GrFloatViewOntouch;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.GrFixedPopupWindow;
import com.solsavio.statistics.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗
 */

public class GrFloatView extends GrFixedPopupWindow {
    /**
     * Set only by startFloatView, which must run before anything else because initView uses it to
     * inflate the layout, read the window and look up sizes.
     */
    private Activity mContext;
    private View mParentView;  // DecorView的第一个子View
    private View mFloatLayout;

    private ImageButton mFloatView;
    private GrFloatMenuOnClick mFloatViewOnClick;

    private int screenWidth;  // 屏幕宽度
    private int parentWidth;  // Activity内容宽度
    private int parentHeight; // Activity内容高度
    /**
     * Tick count of the current timer task; startTimer and cancelTimer reset it to 0.
     */
    private int mCnt;
    /**
     * Latest timer; startTimer cancels it before scheduling a replacement.
     */
    private Timer mTimer;

    private boolean mIsPopMenuShow; // 气泡菜单是否显示
    private boolean mIsFloatViewSmall; // 缩小

    /**
     * These values double as Message.what codes sent by the touch listener, whose copies must stay
     * equal to these.
     */
    private final int POSITIONLEFT = 10013; // 悬浮窗位置处于左侧
    private final int POSITIONRIGHT = 10022; // 悬浮窗位置处于右侧

    private int mPosition = POSITIONLEFT;  // 默认处于左侧

    private static GrFloatView mInstance;

    public static GrFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new GrFloatView();
        }
        return mInstance;
    }

    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(R.layout.gr_service_floatwindow, null, false);

        mFloatView = (ImageButton) mFloatLayout.findViewById(R.id.img_floatwindows);

        // Serves as the anchor for showAtLocation and the source of parentHeight; before layout
        // its height is 0, which the touch listener treats as no limit.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);

        // A result of 0 counts as unknown width: both the shrink step and the touch listener skip
        // the narrower width test then.
        parentWidth = ImageUtils.getIntKeyForValue(mContext, "solsavio_main_width");

        screenWidth = ScreenUtils.getScreenWidth(mContext);
        parentHeight = mParentView.getHeight();

        mFloatViewOnClick = new GrFloatMenuOnClick(mContext);
        // Hands the listener this window and mHandler, so its drag and hint messages are handled
        // below.
        GrFloatViewOntouch.getInstance().setGrFloatViewOntouch(mContext, mHandler, this, parentWidth, parentHeight);
        mFloatView.setOnTouchListener(GrFloatViewOntouch.getInstance());
        mFloatView.setOnClickListener(mFloatViewOnClick);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);

        if (!isShowing()) {
            //显示在左上角
            showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
            // The drag code copies a recorded coordinate only when it is nonzero, so recording
            // (0,0) leaves the current offsets in use.
            GrFloatViewOntouch.getInstance().setRecodePosition(true, 0, 0);
        }
    }

    // 每100毫秒计数一次，第28次时标记为缩小，第30次时切换为贴边图标并停止计时
    private void startTimer() {
        //每次触发都会中断当前定时器
        GrFloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The first start after construction does not arm the listener; later starts do, so the
        // next drag move sends 10023 and cancels this timer.
        if (!mIsFirLogin) {
            GrFloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }
        final Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                // With no delay and a 100 ms period, run n happens at (n-1)*100 ms: the count
                // reaches 28 at about 2.7 s and 30 at about 2.9 s.
                if (mCnt == 28) {
                    mIsFloatViewSmall = true;
                    //保存悬浮窗是否是小图标
                    GrFloatViewOntouch.getInstance().setIsFloatSmall(true);
                }
                if (mCnt >= 30) {
                    // The task runs on the Timer's own thread, so view and window changes are
                    // posted to the button's UI thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setBackgroundResource(R.drawable.gr_toolbar_normalbtn_left);
                            if (mPosition == POSITIONRIGHT) {
                                getContentView().measure(0, 0);
                                // Integer arithmetic, for example a content width of 162 gives 80
                                // and a width of 100 gives 8000/162 = 49.
                                int floatWidth = (getContentView().getWidth() * 80 / 162);
                                int mResetX;
                                // The parent width is used only if it is known, smaller than the
                                // screen, and the gap is under a quarter of the screen: with a
                                // screen of 1920, a parent of 1800 (gap 120 < 480) is used and a
                                // parent of 1200 (gap 720) is not.
                                if (screenWidth > parentWidth && parentWidth != 0 && ((screenWidth - parentWidth) < screenWidth / 4)) {
                                    mResetX = parentWidth - floatWidth;
                                } else {
                                    mResetX = screenWidth - floatWidth;
                                }
                                // Keeps the y the listener stored on the last release and only
                                // moves x.
                                update(mResetX, GrFloatViewOntouch.getInstance().mScreenY, -1, -1);

                            }
                        }
                    });
                    // Stops this task's own timer after the shrink has been posted, so it happens
                    // once per start and a timer started meanwhile keeps running.
                    timer.cancel();
                }
            }
        }, 0, 100);
    }

    /**
     * Leaves mTimer set; a second cancel on the same Timer has no effect.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCnt = 0;
    }

    /**
     * Runs on the main looper, so messages from the listener are handled in order on the UI
     * thread; msg.obj is not read here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POSITIONLEFT:
                case POSITIONRIGHT:
                    // Stores the side the listener chose on release and restarts the shrink
                    // countdown.
                    mPosition = msg.what;
                    startTimer();
                    break;
                case 10002:
                    //隐藏当前悬浮窗
                    mFloatLayout.setVisibility(View.GONE);
                    break;
                case 10017:
                    //显示悬浮窗
                    if (!mIsFloatViewSmall) {
                        startTimer();
                    }
                    mFloatLayout.setVisibility(View.VISIBLE);
                    GrFloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10020:
                    //表示点击气泡
                    mIsPopMenuShow = true;
                    GrFloatViewOntouch.getInstance().setIsPopShow(true);
                    // The listener stops dragging while the bubble flag is set.
                    cancelTimer();
                    break;

                case 10023:
                    //中断计时器
                    cancelTimer();
                    break;
                case 10024:
                    //恢复气泡状态
                    GrFloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10025:
                    //表示气泡消失
                    mIsPopMenuShow = false;
                    GrFloatViewOntouch.getInstance().setIsPopShow(mIsPopMenuShow);
                    startTimer();
                    break;
                case 10021:
                    //修改悬浮窗大小
                    mFloatView.setBackgroundResource(R.drawable.gr_toolbar_normalbtn);
                    mIsFloatViewSmall = false;
                    GrFloatViewOntouch.getInstance().setIsFloatSmall(mIsFloatViewSmall);
                    startTimer();
                    break;


            }
            //在悬浮窗发生位置移动时也有可能你点击了气泡
            //这个时候如果没有中断定时器的手段就会发生不当行为
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }
    };
    /**
     * True only until the first startTimer of this instance; a new instance starts with it true
     * again.
     */
    private boolean mIsFirLogin = true;

    //关闭悬浮球
    public void onDestroyFloatView() {
        if (isShowing()) {
            dismiss();
        }
        mPosition = POSITIONLEFT;
        GrFloatViewOntouch.getInstance().setIsPopShow(false);
        GrFloatViewOntouch.getInstance().onDestory();
        //需要中断Timer防止多次生成Timer
        cancelTimer();
        // The next getInstance builds a new float view, so this one no longer holds the Activity.
        mInstance = null;
    }

    //启动悬浮球
    public void startFloatView(Activity activity) {
        mContext = activity;
        initView();
        startTimer();
    }
}
