/*
 * Implements a draggable floating button in a WindowManager window that expands into a horizontal
 * row of menu items. A tap on the child tagged -1 toggles expand and collapse, which resize the
 * window and build or drop the inner row. A tap on any other tag reports the matching
 * FloatMenuItem to the listener. onTouch drags the window, snaps it to the edge on release and
 * starts a 4-second timer that collapses the menu and tucks the button half off-screen, dimmed.
 * The constructor adds the button and puts the view in its own window, at the side that gravity
 * names; every later step moves that window through mLayoutParams and mWindowManager.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolor.sdk.model.FloatMenuItem;
import com.melrolor.sdk.util.AppUtils;
import com.melrolor.sdk.util.CheckUtils;

import java.util.List;

/**
 * 悬浮按钮菜单视图
 * 
 */
public class FloatingBanner extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	private LinearLayout menuLayout;

	/**
	 * The timer is cancelled first so a pending auto-hide cannot update a detached view.
	 * mWindowManager is cleared only when removal succeeds, and the auto-hide onFinish checks it
	 * for null.
	 */
	public void dismissMenu(){
		cancelAutoHide();
		try{
			mWindowManager.removeViewImmediate(this);
			mWindowManager=null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 悬浮菜单列表
	 */
	private List<FloatMenuItem> items;

	/**
	 * A value of 0 puts the button on the right edge: collapse, expand and auto-hide then compute
	 * x from screenWidth, while any other value keeps x at the left. It is also the child index
	 * for insertion, so with 0 the row and each item go in front and the row opens to the left of
	 * the button.
	 */
	private int gravity;// 悬浮按钮显示位置

	private boolean expanded;// 是否展开了菜单

	/**
	 * 悬浮按钮大小：单位dp
	 */
	private float itemSize, itemHeight;

	public FloatingBanner(Context context, List<FloatMenuItem> items, int gravity,
			float itemSize, float itemHeight) {
		super(context);
		this.items = items;
		this.gravity = gravity;
		this.itemSize = itemSize;
		this.itemHeight = itemHeight;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		setGravity(Gravity.CENTER_VERTICAL);
		int buttonWidth = AppUtils.dpToPx(getResources(), itemSize);
		ImageView button = new ImageView(context);// 悬浮按钮本身
		button.setImageResource(CheckUtils.getDrawableId(context, "gz_menu_logo"));
		button.setTag(-1);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		addView(button, new LayoutParams(buttonWidth, AppUtils.dpToPx(getResources(), itemHeight)));
		mLayoutParams = new WindowManager.LayoutParams(buttonWidth,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.RGBA_8888);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.x = gravity == 0 ? screenWidth - mLayoutParams.width : 0;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(this, mLayoutParams);
	}

	/**
	 * 点击、触摸参数
	 */
	private float downX, downY;
	private long downTime, upTime;
	/**
	 * This value is returned by onTouch: true consumes the gesture so no click follows, and false
	 * lets a tap reach onClick.
	 */
	private boolean moved;
	private int screenWidth,screenHeight;

	/**
	 * 窗体管理器
	 */
	private WindowManager mWindowManager;
	/**
	 * 窗体布局参数
	 */
	private WindowManager.LayoutParams mLayoutParams;

	// 倒计时隐藏
	private CountDownTimer hideTimer;

	/**
	 * 收缩
	 */
	private void collapse() {
		if (expanded) {
			expanded = false;
			// Collapsed, the window is one button wide; on the right edge x is screenWidth minus
			// that width, so the button stays flush right.
			mLayoutParams.width = AppUtils.dpToPx(
					getResources(), itemSize);
			mLayoutParams.x = 0;
			if (gravity == 0) {
				mLayoutParams.x = screenWidth - AppUtils.dpToPx(
						getResources(), itemSize);
			}
			mWindowManager.updateViewLayout(this, mLayoutParams);
			int count = getChildCount();
			for (int i = count; i >= 0; i--) {
				View view = getChildAt(i);
				if (null != view && view instanceof ImageView) {
					menuLayout.removeView(view);
				}
			}
			removeView(menuLayout);
			menuLayout = null;
		}
	}

	/**
	 * 展开
	 */
	private void expand() {
		if (!expanded) {
			expanded = true;
			menuLayout = new LinearLayout(getContext());
			menuLayout.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));//布局参数
			menuLayout.setOrientation(HORIZONTAL);
			menuLayout.setGravity(Gravity.CENTER_VERTICAL);
			FloatingBanner.this.addView(menuLayout, gravity);//将menulayout加入

			LayoutParams params = new LayoutParams( 
					AppUtils.dpToPx(getResources(), itemSize),//参数
					AppUtils.dpToPx(getResources(), itemHeight));
			for (int i = 0; i < items.size(); i++) {
				FloatMenuItem item = items.get(i);
				TextView view = new TextView(getContext());//添加文本视图
				params.leftMargin = 20;
				view.setLayoutParams(params);//设置布局参数
				view.setBackgroundResource(CheckUtils.getDrawableId(getContext(),
						"gz_de_oval_white"));//设置背景
				view.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(item.getIconRes()), null, null);//设置文本的四周显示的图标
				view.setPadding(10, 10, 10, 10);
				view.setGravity(Gravity.CENTER);//设置内容重心在剧中
				view.setTag(i);
				view.setOnClickListener(this);
				menuLayout.addView(view, gravity);//添加到菜单布局中
			}
			// The width is one button, plus one button per item, plus a 20 px left margin per
			// item. For example, a button of 100 px with 3 items gives 100*4 + 3*20 = 460 px.
			mLayoutParams.width = AppUtils.dpToPx(getResources(),//父布局的大小跟着变化
					itemSize) * (items.size() + 1) + (items.size() * 20);
			
			if (gravity == 0) {
				// This x subtracts the whole width, margins included; with the example above it
				// is screenWidth - 460.
				mLayoutParams.x = screenWidth - AppUtils.dpToPx(getResources(),//父布局的x点
						itemSize)*(items.size()+1) - (items.size() * 20);
			}
			mWindowManager.updateViewLayout(this, mLayoutParams);
			// This cancels the timer that the touch release just started, so an expanded menu does
			// not hide itself until it is tapped shut.
			cancelAutoHide();
		}
	}

	/**
	 * 点击事件监听自己内部设置
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			int index = (Integer) v.getTag();
			// Tag -1 marks the button itself; each item view carries its list index as its tag.
			if (index == -1) {// 悬浮按钮本身：切换展开和收缩
				if (expanded) {
					startAutoHide();
					collapse();
				} else {
					expand();
				}
			} else {
				if (listener != null) {
					listener.onItemClick(items.get(index));
				}
			}
		}
	}

	/**
	 * 悬浮按钮触摸事件，返回是否移动
	 * 
	 * @param event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// These are offsets inside the view at the press; subtracting them from the raw screen
			// coordinates during a move keeps the same point of the button under the finger.
			downX = event.getX();
			downY = event.getY();
			// 按下时状态
			mLayoutParams.alpha = 1f;
			mWindowManager.updateViewLayout(this,
					mLayoutParams);
			cancelAutoHide();
			moved = false;
			downTime=System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_MOVE:
			float mx = event.getX();
			float my = event.getY();
			// A change of more than 3 px on either axis moves the window.
			if (Math.abs(downX - mx) > 3
					|| Math.abs(downY - my) > 3) {// 移动的时候改变悬浮按钮的位置
				moved = true;
				mLayoutParams.x = (int) (x - downX);
				int lastY = (int) (y - downY);
				// y is clamped to 0..screenHeight; x is not clamped while dragging but is set
				// again on release.
				if (lastY < 0) {
					lastY = 0;
				} else if (lastY > screenHeight) {
					lastY = screenHeight;
				}
				mLayoutParams.y = lastY;

				mWindowManager.updateViewLayout(this,
						mLayoutParams);
			}
			break;

		case MotionEvent.ACTION_UP:
			upTime=System.currentTimeMillis();
			// A press held longer than 200 ms counts as moved even without dragging, so it returns
			// true and no click is delivered; this replaces the value set during the move.
			if(upTime-downTime>200){
				moved=true;
			}else{
				moved=false;
			}
			int actionWidth = AppUtils.dpToPx(getResources(),
					itemSize)/2;
			// On the right edge (gravity 0) x is mirrored before the left-edge rules below and
			// mirrored back after them, so the button snaps or tucks at the right edge.
			if (gravity == 0) {
				mLayoutParams.x = screenWidth - mLayoutParams.width - mLayoutParams.x;
			}
			// 手指松开之后判断，状态
			if(!expanded){
				// When collapsed, a button dragged more than half its width past the left edge is
				// tucked at minus half its width with alpha 0.33. Otherwise it snaps to x 0 at
				// full opacity. With a 100 px button the threshold is -50.
				if (mLayoutParams.x < -actionWidth) {
					mLayoutParams.x = 0-actionWidth;
					mLayoutParams.alpha = 0.33f;// 贴边半隐藏
				} else {
					mLayoutParams.x = 0;
					mLayoutParams.alpha = 1;
				}
				
			}else{
				mLayoutParams.x = 0;
				mLayoutParams.alpha = 1;
			}
			if (gravity == 0) {
				mLayoutParams.x = screenWidth - mLayoutParams.width - mLayoutParams.x;
			}
			
			mWindowManager.updateViewLayout(this,
					mLayoutParams);
			
			downY = downX = 0;
			startAutoHide();
			break;
		}

		if (moved) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 开始自动隐藏
	 */
	private void startAutoHide() {
		cancelAutoHide();
		// 4000 ms with 1000 ms ticks that do nothing; only onFinish acts.
		hideTimer = new CountDownTimer(4000L,
				1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (mWindowManager != null) {
					// 自动隐藏
					collapse();
					cancelAutoHide();
					int actionWidth = AppUtils.dpToPx(
							getResources(), itemSize) / 2;
					mLayoutParams.x = 0 - actionWidth;
					if (gravity == 0) {
						mLayoutParams.x = screenWidth - actionWidth;
					}
					mLayoutParams.alpha = 0.3f;
					try {
						mWindowManager.updateViewLayout(FloatingBanner.this,
								mLayoutParams);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("FloatingBanner", "mWindowManager.updateViewLayout***" + e);
					}
					
				}
			}
		};
		hideTimer.start();

	}

	/**
	 * 取消自动隐藏
	 */
	private void cancelAutoHide() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	/**
	 * 设置菜单回调接口
	 */
	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(FloatMenuItem item);
	}
}
