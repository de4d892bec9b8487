/*
 * Implements a draggable floating icon that snaps to the nearer side edge and opens a popup menu
 * when tapped. Touch handling moves the view by translation inside the stored screen bounds. On
 * release it animates to an edge, starts a three-second timer and, if the pointer did not move,
 * toggles the menu. When the timer ends, the menu is closed and the icon switches to its edge
 * variant and is dimmed. The docking side in stickLeft is shared by the release handler, the
 * posted menu placement and the dock step.
 */
package com.melrolor.sdk.floatview;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolor.sdk.util.CheckUtils;

public class DragView extends FrameLayout implements View.OnClickListener{
	
	private MenuPopup menuWindow;//悬浮菜单弹出框
	//屏幕的宽度和高度
	private int screenWidth;
	private int screenHeight;
		
	private float touchX;//手指触摸点的X
	private float touchY;//手指触摸点的Y
	private boolean stickLeft;//是否靠左吸附，false则靠右吸附
	/**
	 * Raw screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float rawDownX;
	private float rawDownY;
	private ImageView logoView;
	
	private BadgeView badgeView;
	
	private CountDownTimer hideTimer;//隐藏图标时间
	
	protected DragView() {
		super(null);
	}
	
	/**
	 * 设置右上角的小红点上显示的内容的文本
	 * @param badgeText
	 */
	public void setBadgeText(int badgeText) {
		// Either target may be absent, so each is null-checked, and the same count goes to the
		// icon badge and to the menu.
		if (badgeView != null) {
			badgeView.setBadgeCount(badgeText);
		}
		if (menuWindow != null) {
			menuWindow.setBadgeText(badgeText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Offset of the finger inside the view, kept so the view does not jump to put its
			// corner under the finger while dragging.
			touchX = event.getX();
			touchY = event.getY();
			rawDownX = event.getRawX();
			rawDownY = event.getRawY() - screenHeight;
			// A press cancels any pending hide and restores the full, opaque logo.
			cancelHideTimer();
			resetLogo();
			break;
		case MotionEvent.ACTION_MOVE:
			float startX = getX();
			float startY = getY();
			float moveX = event.getX();
			float moveY = event.getY();
			// New position is the current left edge minus the grab offset plus the finger's
			// current local x; e.g. getX() 100, touchX 20 and event x 35 give 115, a 15 px move.
			float x = startX - touchX + moveX;
			float y = startY - touchY + moveY ;
			// Clamping keeps the whole view inside 0..screenWidth-width horizontally and
			// 0..screenHeight-height vertically.
			if(x < 0){
				x = 0;
			}
			if(y < 0){
				y = 0;
			}
			if(x > screenWidth - getWidth()){
				x = screenWidth - getWidth() ;
			}
			if(y > screenHeight - getHeight()){
				y = screenHeight - getHeight() ;
			}
			setTranslationX(x);
			setTranslationY(y);
			break;
		case MotionEvent.ACTION_UP:
			// The left half snaps to x 0 and the right half to screenWidth - width, each with a
			// 500 ms bounce, and the badge moves to the corner away from that edge.
			if (screenWidth / 2 > getTranslationX()) {
				//x小于屏幕宽度的一半时，吸附左侧
				badgeView.setBadgePosition(Gravity.RIGHT | Gravity.TOP,4);
				stickLeft = true;
				ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",0);
				animator.setInterpolator(new BounceInterpolator());
				animator.setDuration(500);
				animator.start();
			} else {
				badgeView.setBadgePosition(Gravity.LEFT | Gravity.TOP,5);
				stickLeft = false;
				ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",screenWidth - getWidth());
				animator.setInterpolator(new BounceInterpolator());
				animator.setDuration(500);
				animator.start();
			}
			startHideTimer();
			// A tap counts only if the raw coordinates at release exactly match those at press, so
			// any one-pixel move is treated as a drag.
			boolean clicked = rawDownX == event.getRawX() && rawDownY == event.getRawY() - screenHeight;
			if (clicked){
				if (menuWindow.isShowing()){
					menuWindow.dismiss();
				}else{
					menuWindow.setDocked(stickLeft);
					// Placement is posted so it runs after the current touch event. A left-docked
					// menu opens at the icon's right edge and a right-docked one ends at the
					// icon's left edge, vertically centred on the icon; e.g. translationY 200,
					// icon 60 high and menu 40 high give y 210.
					post(new Runnable() {
						@Override
						public void run() {
							//靠左吸附
							if(stickLeft){
								menuWindow.showAtLocation(DragView.this, Gravity.NO_GRAVITY, getWidth(), (int)getTranslationY() + (getHeight() - menuWindow.getHeight()) / 2);
							}
							else{
								menuWindow.showAtLocation(DragView.this, Gravity.NO_GRAVITY, screenWidth - menuWindow.getWidth() -getWidth() , (int)getTranslationY() + (getHeight() - menuWindow.getHeight()) / 2);
							}
						}
					});
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {}
	
	/**
	 * Any running timer is replaced, so at most one countdown exists; onFinish fires after 3000 ms
	 * and the 1000 ms ticks do nothing.
	 */
	private void startHideTimer(){
		cancelHideTimer();
        hideTimer = new CountDownTimer(3000,1000){

			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// Failures while closing the menu or docking are logged instead of being thrown
				// out of the timer callback.
				try{
					cancelHideTimer();
					if (menuWindow.isShowing()) {
		                menuWindow.dismiss();
		            }
					dockToEdge();//吸附
				}catch(Exception e){
					e.printStackTrace();
					Log.e("DragView", "mSubFloatWindow***" + e);
				}
			}
        	
        };
        hideTimer.start();
	 }
	
	/**
	 * Nulling the reference lets later calls test whether a countdown is active.
	 */
	private void cancelHideTimer(){
		if (hideTimer != null){
			hideTimer.cancel();
			hideTimer = null;
		}
	}
	
	private void resetLogo(){
    	logoView.setImageResource(CheckUtils.getDrawableId(getContext(), "gz_menu_logo"));
        setAlpha(1.0f);
    }
	
	/**
	 * Snaps to the edge without animation, switches the logo to the side variant and lowers alpha
	 * to 0.9; resetLogo undoes the logo and alpha on the next press.
	 */
	private void dockToEdge(){
    	//根据靠那边显示相应的icon
        if (stickLeft) {
        	logoView.setImageResource(CheckUtils.getDrawableId(getContext(), "gz_menu_logo_left"));
        	post(new Runnable() {
                @Override
                public void run() {
                	setTranslationX(0);
                }
            });
        } else {
        	logoView.setImageResource(CheckUtils.getDrawableId(getContext(), "gz_menu_logo_right"));
        	post(new Runnable() {
                @Override
                public void run() {
                	setTranslationX(screenWidth - getWidth());
                }
            });
        }
        this.setAlpha(0.9f);
    }
	
	/**
     * 关闭所有
     */
    public void dismissMenu(){
    	// The popup is only closed and kept, so a later tap on the icon can open it again.
    	cancelHideTimer();
    		if (menuWindow.isShowing()) {
                menuWindow.dismiss();
        }
    }
}
