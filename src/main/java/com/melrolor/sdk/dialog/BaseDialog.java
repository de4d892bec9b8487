/*
 * Provides the shared base for the SDK's dialogs: a translucent window style, a fixed lifecycle
 * and in-window helpers. onCreate sets the subclass layout, makes the dialog non-cancelable and
 * registers it as its own dismiss listener. It then calls initViews, so subclasses look up their
 * views there. show calls onShown only after the window is actually shown. The overlay helpers put
 * a touch-swallowing layer with an animated logo on the decor view, removed on demand, on back
 * press or after 20 seconds. showToast draws its own sliding banner in the decor view when a
 * window exists.
 */
package com.melrolor.sdk.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolor.sdk.util.AppUtils;
import com.melrolor.sdk.util.CheckUtils;

public abstract class BaseDialog extends Dialog implements
		DialogInterface.OnDismissListener{
	private FrameLayout overlay;//加载遮罩层
	/**
	 * This flag stops a second showOverlay call from stacking another layer; hideOverlay resets it
	 * together with the overlay so the layer can be shown again.
	 */
	private boolean overlayShown;//是否已显示遮罩层

	private CountDownTimer hideTimer;//一个倒计时
	private AnimatorSet logoAnimator;//遮罩层的logo动画，hideOverlay取消

	protected abstract int getLayoutId();//获取布局

	protected abstract void initViews();//初始化视图

	protected abstract void onShown();//在show执行之后执行

	public BaseDialog(Context context) {
		super(
				context,
				CheckUtils.getStyleId(context,
						"gz_dialog_windowbackground_translucent"));
	}//构造方法

	@Override
	protected void onCreate(Bundle savedInstanceState) {//创建窗口时执行
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId();
		setContentView(layoutId);
		// initViews runs after this line, so a subclass can still turn cancelation back on there,
		// as ExitDialog does.
		setCancelable(false);//设置不可取消
		setOnDismissListener(this);
		initViews();
	}

	/**
	 * 显示加载遮罩层，拦截所有触摸事件
	 */
	public void showOverlay() {
		if (getWindow() != null && overlayShown == false) {
			overlayShown = true;
			overlay = new FrameLayout(getContext()) {//创建一个父布局

				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					// Returning true consumes every touch before it reaches the dialog content,
					// blocking input until hideOverlay removes the layer.
					return true;
				}

			};
			overlay.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			ImageView iv = new ImageView(getContext());//创建一个视图，用于显示图片
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;//设置控件内重心
			iv.setLayoutParams(params);//设置视图布局
			iv.setScaleType(ScaleType.CENTER);//设置图片内容如何填充
			iv.setImageResource(CheckUtils.getDrawableId(getContext(),
					"gz_ic_gzyx_logo"));
			overlay.addView(iv);
			// The decor view is cast to FrameLayout so the overlay sits above the content view in
			// the same window.
			FrameLayout decorView = (FrameLayout) getWindow().getDecorView();//得到当前窗口顶层视图
			decorView.addView(overlay);//将父布局加载进入
			animateLogo(iv);//logo动画
			// The 20000 ms timer is a limit: if nothing calls hideOverlay first, onFinish removes
			// the overlay after 20 seconds; onTick does nothing.
			hideTimer = new CountDownTimer(20000L,
					1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					hideOverlay();
				}

			};
			hideTimer.start();//倒计时开始计数
		}
	}

	/**
	 * 隐藏加载遮罩层
	 */
	public void hideOverlay() {
		if (getWindow() != null && overlay != null) {
			// Removal is wrapped so a failure while detaching views still falls through to cancel
			// the timer and reset the fields.
			try {
				overlay.removeAllViews();
				FrameLayout decorView = (FrameLayout) getWindow()
						.getDecorView();
				decorView.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
			logoAnimator.cancel();
			overlay = null;
			overlayShown = false;
		}
	}

	/**
	 * Logo动画
	 * 
	 * @param iv
	 *            显示LOGO图片的视图
	 */
	private void animateLogo(ImageView iv) {
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 0, 1);//X轴上放大的动画
		scaleXAnimator.setDuration(400);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 0, 1);//y轴上放大的动画
		scaleYAnimator.setDuration(400);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, "alpha", 0, 1);//渐变动画
		alphaAnimator.setDuration(400);

		ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(iv, "translationY", -100,
				0);//图片在Y轴上的移动
		translationYAnimator.setInterpolator(new BounceInterpolator());//设置差值器，弹跳差值器
		translationYAnimator.setRepeatCount(ObjectAnimator.INFINITE);//设置重复次数
		translationYAnimator.setRepeatMode(ObjectAnimator.RESTART);//设置重复模式
		translationYAnimator.setDuration(1000);

		logoAnimator = new AnimatorSet();//创建动画集合
		// The three 400 ms scale and fade animators run together, then the bounce drop starts; it
		// repeats infinitely, so only hideOverlay's cancel ends it.
		logoAnimator.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator).before(translationYAnimator);//集合的执行顺序
		logoAnimator.start();//动画开始
	}

	/**
	 * 显示Toast
	 * 
	 * @param resId 字符串资源id
	 */
	public void showToast(int resId) {
		showToast(getContext().getResources().getString(resId));
	}

	/**
	 * 显示Toast
	 *
	 */
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// Without a window there is no decor view to draw into, so the system Toast is used
			// with the application context.
			if (getWindow() == null) {
				Toast.makeText(getContext().getApplicationContext(), msg,
						Toast.LENGTH_LONG).show();
			} else {
				final FrameLayout decorView = (FrameLayout) getWindow()
						.getDecorView();//获取当前窗口顶层视图
				// The banner height is also the slide distance, so the banner starts fully above
				// its final place and slides down into it in 300 ms.
				final int height = AppUtils.dpToPx(getContext().getResources(),
						44);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, height);//布局参数
				final TextView textView = new TextView(getContext());//创建文本视图
				textView.setLayoutParams(params);
				textView.setTextColor(getContext().getResources().getColor(
						android.R.color.white));
				textView.setBackgroundColor(getContext().getResources()
						.getColor(
								CheckUtils.getColorId(getContext(),
										"gz_color_fea802")));
				textView.setGravity(Gravity.CENTER);
				textView.setText(msg);
				decorView.addView(textView);

				TranslateAnimation anim = new TranslateAnimation(0, 0,
						-height, 0);
				anim.setDuration(300);
				// fillAfter keeps the banner at its final offset after the animation ends.
				anim.setFillAfter(true);
				textView.startAnimation(anim);

				// After 2500 ms the banner slides back up by its own height. It is removed from
				// the decor view only when that 300 ms animation ends, so each call adds one
				// TextView and later removes it.
				decorView.postDelayed(new Runnable() {//发送延时任务
							@Override
							public void run() {
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, 0, -height);
								anim.setDuration(300);
								anim.setFillAfter(true);
								anim.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {//当动画执行完成后，移除布局
										decorView.removeView(textView);//将父布局中的视图移除
									}

								});
								textView.startAnimation(anim);//直接执行上面参数设置的动画
							}
						}, 2500);//过一点时间后发送
			}
		}
	}

	@Override
	public void show() {//显示窗口
		Activity act=CheckUtils.getActivity(getContext());
		// When the context resolves to no Activity, or CheckUtils reports it invalid, nothing is
		// shown and onShown does not run, so delayed work such as auto-login is not scheduled.
		if(act!=null && !CheckUtils.isActivityInvalid(act)){
			super.show();
			onShown();
		}
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before super.dismiss, while the focused view is still attached.
		CheckUtils.hideKeyboard(getContext(), getCurrentFocus());//隐藏键盘
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back press only removes the overlay and does not call super, so the dialog stays open.
		hideOverlay();
	}
}
