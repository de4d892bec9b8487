/*
 * Shows a floating logo with a two-item menu as a separate window attached to the host activity's
 * window, positioned through WindowManager layout parameters. Touches on the inflated view drag
 * the window, and release docks it to the nearer side by stepping x through Handler messages. A
 * java.util.Timer task posts a hide message to the same Handler. On its own thread, the Handler
 * dims the window, switches the logo to its edge variant and closes the menu. The shared
 * layoutParams, atRight and autoHidePending fields tie these steps together, and each change to
 * layoutParams takes effect only through updateViewLayout.
 */
package com.melrolor.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolor.sdk.util.CheckUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 浮标视图
 */
public class FloatMenuView extends FrameLayout implements View.OnTouchListener {
    //标识当前窗口是否已经被拖动过
    private boolean dragged;
    // 当前触摸控件的坐标
    private float touchX;
    private float touchY;
    //获取屏幕宽度
    private int screenWidth;
    private int screenHeight;
    private Context context;
    //窗口对象、含有布局参数
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView logoView;
    private LinearLayout menuLayout;
    private TextView accountView, feedbackView;

    // 自定义控件布局
    private FrameLayout logoContainer;

    /**
     * Background timer for auto-hide; hideTask is the task currently scheduled on it, or null.
     */
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * Set when an auto-hide is armed and cleared by the first hide message handled, so later
     * repeats of the periodic task do nothing.
     */
    private boolean autoHidePending;//是否挂起自动隐藏标志

    /**
     * Receives 100 when the account item is tapped and 101 for feedback, each after the menu has
     * been closed.
     */
    public interface MenuActionListener {
        void onMenuAction(int action);
    }

    public FloatMenuView(Activity context, final MenuActionListener listener) {
        super(context);
        initWindow(context, listener);
    }

    /**
     * 初始化窗口
     */
    private void initWindow(Activity context, MenuActionListener listener) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Screen size in pixels is read here and again on configuration changes; the docking
        // threshold and the slide limits use it.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
        // NOT_FOCUSABLE leaves key input with the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the logo starts at the left edge halfway down.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 2;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // The attached-dialog type needs the activity window's token, which is null until the
        // decor view is attached, so construction must happen after the activity window is
        // attached.
        layoutParams.token = context.getWindow().getDecorView().getWindowToken();

        addView(inflateView(context, listener));
        windowManager.addView(this, layoutParams);

        hideTimer = new Timer();
        // autoHidePending is still false here, so the hide message has no visible effect and the
        // view simply starts GONE until showFloatView.
        hideFloatView();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        int layoutParamsX = layoutParams.x;
        int layoutParamsY = layoutParams.y;
        // Screen size is re-read because rotation swaps width and height. A right-docked window is
        // moved to the new screen width, and otherwise the old x and y are kept. Both orientation
        // cases do the same, and any other value still reapplies the unchanged parameters.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (atRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = layoutParamsY;
                } else {
                    layoutParams.x = layoutParamsX;
                    layoutParams.y = layoutParamsY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (atRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = layoutParamsY;
                } else {
                    layoutParams.x = layoutParamsX;
                    layoutParams.y = layoutParamsY;
                }
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    private View inflateView(final Context context, final MenuActionListener listener) {
        View view = LayoutInflater.from(context).inflate(CheckUtils.getLayoutId(context,"gz_widget_float_view"), null);
        logoContainer = view.findViewById(CheckUtils.getId(context,"gz_fl_float"));
        logoView = view.findViewById(CheckUtils.getId(context,"gz_iv_float_logo"));

        menuLayout = view.findViewById(CheckUtils.getId(context,"gz_ll_menu"));
        accountView = view.findViewById(CheckUtils.getId(context,"gz_tv_account"));
        // Each menu item closes the menu before reporting its action code to the listener.
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                listener.onMenuAction(100);
            }
        });

        feedbackView = view.findViewById(CheckUtils.getId(context,"gz_tv_feedback"));
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                listener.onMenuAction(101);
            }
        });

        // onTouch always returns false, so the view still handles the event itself and the click
        // listener below fires on release.
        view.setOnTouchListener(this);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A release that ends a drag still produces a click; the dragged flag set in
                // ACTION_MOVE turns that click into a no-op.
                if (dragged) {
                    return;
                }

                if (View.VISIBLE == menuLayout.getVisibility()) {
                    menuLayout.setVisibility(View.GONE);
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //测量视图的宽度
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                0, MeasureSpec.UNSPECIFIED));

        // Both badges start at 0 and are updated together by setBadgeText.
        logoBadge = new BadgeView(context).setBadgeLayout(10, 10, Gravity.RIGHT | Gravity.TOP, 4)
                .setBadgeTextSize(8).setBadgeCount(0).setBadgeStyle(1).setTargetView(logoView);
        accountBadge = new BadgeView(context).setBadgeLayout(10, 10, Gravity.RIGHT | Gravity.TOP, 4)
                .setBadgeTextSize(8).setBadgeCount(0).setBadgeStyle(1).setTargetView(accountView);

        return view;
    }

    /********** 红点提醒图标 *************/
    private BadgeView logoBadge;
    private BadgeView accountBadge;

    /**
     * 设置浮标窗口右上角提示文本
     */
    public void setBadgeText(int num) {
        // The same count goes to the logo badge and to the account item badge.
        if (logoBadge != null) {
            logoBadge.setBadgeCount(num);
        }
        if (accountBadge != null) {
            accountBadge.setBadgeCount(num);
        }
    }


    /********* 自动隐藏显示 *********/
    private final int hideMessage = 100;
    private final int slideLeftMessage = 102;//左移消息
    private final int slideRightMessage = 103;//右移消息

    /**
     * Side the window last docked to; it is set on release and read by the hide handler, the dock
     * layout and the rotation code.
     */
    private boolean atRight;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs this view, and the
     * Timer thread reaches the views only through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == hideMessage) {
                // Only the first hide message after scheduleAutoHide acts; clearing the flag here
                // makes the periodic repeats every 3 s no-ops.
                if (autoHidePending) {
                    autoHidePending = false;
                    if (atRight) {
                        logoView.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo_right"));
                    } else {
                        logoView.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo_left"));
                    }
                    // Dimming uses window alpha in layoutParams, which takes effect only after
                    // updateViewLayout.
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatMenuView.this, layoutParams);

                    applyDockLayout(atRight);

                    //all hide
                    menuLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == slideLeftMessage) {
                // Each step moves 10 px and queues the next 5 ms later while x is above 0; a start
                // that is not a multiple of 10 ends below zero, e.g. 25, 15, 5, -5.
                int x = layoutParams.x;
                if (x > 0) {
                    layoutParams.x -= 10;
                    windowManager.updateViewLayout(FloatMenuView.this, layoutParams);
                    handler.sendEmptyMessageDelayed(slideLeftMessage, 5);
                } else {
                    handler.removeMessages(slideLeftMessage);
                }
            } else if (msg.what == slideRightMessage) {
                int x = layoutParams.x;
                // Steps right by 10 px until x reaches or passes screenWidth; e.g. x 540 on a 1080
                // px screen takes 54 steps.
                if (x < screenWidth) {
                    layoutParams.x += 10;
                    windowManager.updateViewLayout(FloatMenuView.this, layoutParams);
                    handler.sendEmptyMessageDelayed(slideRightMessage, 5);
                } else {
                    handler.removeMessages(slideRightMessage);
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch event cancels the scheduled auto-hide task and a docking slide still under
        // way, and release schedules new ones.
        cancelHideTask();
        handler.removeMessages(slideLeftMessage);
        handler.removeMessages(slideRightMessage);

        int rawX = (int) event.getRawX();// 当前触摸控件的坐标
        int rawY = (int) event.getRawY();
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercept = false;   //如果为true,chiild后面的所有事件会被拦截
                // 获取相对最里层父控件(FloatMenuView)的左上角的坐标
                touchX = event.getX();
                touchY = event.getY();

                logoView.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo"));
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);

                // A press restores full opacity and the default logo, and clears the drag flag for
                // the click that follows.
                dragged = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the screen width decides the side; e.g. on a 1080 px screen x 540 docks
                // right and 539 docks left. The else-if test is the exact complement, so one
                // branch always runs.
                if (layoutParams.x >= screenWidth / 2) {
                    atRight = true;
                    handler.sendEmptyMessageDelayed(slideRightMessage, 5);
                } else if (layoutParams.x < screenWidth / 2) {
                    atRight = false;
                    handler.sendEmptyMessageDelayed(slideLeftMessage, 5);
                }

                logoView.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo"));
                // The layout flips at once, while the slide messages move the window over the
                // following steps.
                applyDockLayout(atRight);

                scheduleAutoHide();

                touchX = touchY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // A move of more than 3 px from the press point on either axis drags the window.
                if (Math.abs(touchX - x) > 3 || Math.abs(touchY - y) > 3) {
                    dragged = true;
                    // Example: rawX 500 with touchX 30 puts the window's left edge at 470.
                    layoutParams.x = (int) (rawX - touchX);
                    layoutParams.y = (int) (rawY - touchY);
                    windowManager.updateViewLayout(this, layoutParams);
                    menuLayout.setVisibility(View.GONE);
                }
                break;
        }
        return intercept;
    }

    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Hides the view itself; the hide message restyles only if an auto-hide is armed, and any
     * scheduled task is cancelled.
     */
    public void hideFloatView() {
        setVisibility(View.GONE);

        Message m = handler.obtainMessage();
        m.what = hideMessage;
        handler.sendMessage(m);
        cancelHideTask();
    }

    /**
     * Stops the auto-hide and the slides for good and removes the window; release calls it.
     */
    public void removeFloatView() {
        stopTimer();
        if (getParent() != null) {
            windowManager.removeViewImmediate(this);
        }
    }

    /**
     * Runs when the window goes with the host activity, or through removeFloatView.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    private void stopTimer() {
        // A hide message the timer thread sends while it stops finds the flag cleared.
        autoHidePending = false;
        hideTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public void showFloatView() {
        // Calls while already visible do nothing, so they do not re-arm the auto-hide.
        if (View.VISIBLE != getVisibility()) {
            setVisibility(View.VISIBLE);

            logoView.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo"));
            layoutParams.alpha = 1.0f;
            windowManager.updateViewLayout(this, layoutParams);

            scheduleAutoHide();
        }
    }


    // 以Dp为单位设置ImageView和TextView的边距
    private void applyDockLayout(boolean atRight) {
        // Right dock puts the logo and its container on the right, gives the account item 4 dp on
        // both sides and the feedback item 48 dp on the right. Left dock clears the logo margins,
        // puts both on the left, gives the account item 48 dp on the left and the feedback item 4
        // dp on both sides. The local leftMargin holds 4 dp and rightMargin holds 48 dp; at
        // density 2.0 these are 8 px and 96 px.
        if (atRight) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            flp.gravity = Gravity.RIGHT;
            logoView.setLayoutParams(flp);

            flp = (FrameLayout.LayoutParams) (logoContainer.getLayoutParams());
            flp.gravity = Gravity.RIGHT;
            logoContainer.setLayoutParams(flp);

            // 以像素为单位设置ImageView和TextView的边距
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());

            // The casts require the account item's parent to be a FrameLayout and the feedback
            // item's parent a LinearLayout; another parent type throws ClassCastException.
            FrameLayout.LayoutParams flpTv = (FrameLayout.LayoutParams) accountView.getLayoutParams();
            flpTv.rightMargin = leftMargin;
            flpTv.leftMargin = leftMargin;
            accountView.setLayoutParams(flpTv);

            LinearLayout.LayoutParams tlpTv = (LinearLayout.LayoutParams) feedbackView.getLayoutParams();
            tlpTv.rightMargin = rightMargin;
            tlpTv.leftMargin = leftMargin;
            feedbackView.setLayoutParams(tlpTv);

        } else {
            FrameLayout.LayoutParams sflp = (FrameLayout.LayoutParams) (logoView.getLayoutParams());
            sflp.setMargins(0, 0, 0, 0);
            sflp.gravity = Gravity.LEFT;
            logoView.setLayoutParams(sflp);

            sflp = (FrameLayout.LayoutParams) (logoContainer.getLayoutParams());
            sflp.gravity = Gravity.LEFT;
            logoContainer.setLayoutParams(sflp);

            // 以像素为单位设置ImageView和TextView的边距
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());

            FrameLayout.LayoutParams tflpTv = (FrameLayout.LayoutParams) (accountView.getLayoutParams());
            tflpTv.rightMargin = leftMargin;
            tflpTv.leftMargin = rightMargin;
            accountView.setLayoutParams(tflpTv);

            LinearLayout.LayoutParams tlpTv = (LinearLayout.LayoutParams) (feedbackView.getLayoutParams());
            tlpTv.rightMargin = leftMargin;
            tlpTv.leftMargin = leftMargin;
            feedbackView.setLayoutParams(tlpTv);
        }
    }

    /**
     * Cancels any earlier task and schedules a new one that posts a hide message 3 s from now and
     * every 3 s after; setting the flag first means only the first of those messages acts.
     */
    private void scheduleAutoHide() {
        autoHidePending = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
                //ignore
            }
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only sends a message and leaves
                // the view changes to the handler.
                Message m = handler.obtainMessage();
                m.what = hideMessage;
                handler.sendMessage(m);
            }
        };

        if (autoHidePending) {
            hideTimer.schedule(hideTask, 3000, 3000);
        }
    }
}
