/*
 * Shows a dialog that logs in again with a saved Account one second after it appears, unless its
 * button is pressed first. A saved "QQ" account with an access token, or a "WX" account with both
 * an access token and an open id, goes to the third-party login call. That call gets a
 * LoginHandler whose three dialog references are null. Any other account goes to the SdkManager
 * auto-login path. Pressing the button sets a flag that the delayed task reads, cancels requests
 * and switches account.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.net.ApiClient;

/**
 * 自动登录Dialog
 */
public class AutoLoginDialog extends BaseDialog implements View.OnClickListener {
	private Button loginButton;
	private Account loginInfo;
	private boolean clicked;// 是否点击了取消按钮

	@Override
	protected int getLayoutId() {
		return CheckUtils.getLayoutId(getContext(), "gz_dialog_autlogin");
	}

	@Override
	protected void initViews() {//初始化视图控件
		loginButton = findViewById(CheckUtils.getId(getContext(),
				"gz_autlogin_btn"));
		loginButton.setOnClickListener(this);//设置监听
	}

	@Override
	protected void onShown() {
		
		// 延迟后开始登陆
		loginButton.postDelayed(new Runnable() {// 发送一个延时任务

			@Override
			public void run() {

				// The flag is read only when the task runs, so a click within the 1000 ms delay
				// stops the login; a later click relies on the request cancellation in onClick.
				if (!clicked) {
					if ("QQ".equals(loginInfo.getSource())
							&& !CheckUtils.isEmpty(loginInfo.getAccessToken())) {//判断是否qq登录
						// 使用保存的第三方账号信息自动登录
						ApiClient.API.loginByThirdParty(getContext().getApplicationContext(),
								loginInfo, new LoginHandler(getContext(), null,
										null, null, loginInfo));
					} else if ("WX".equals(loginInfo.getSource())
							&& !CheckUtils.isEmpty(loginInfo.getAccessToken())
							&& !CheckUtils.isEmpty(loginInfo.getOpenid())) {//判断是否微信登录
						// 使用保存的第三方账号信息自动登录
						ApiClient.API.loginByThirdParty(getContext().getApplicationContext(),
								loginInfo, new LoginHandler(getContext(), null,
										null, null, loginInfo));
					} else {//账号自动登录
						SdkManager.GZYX.autoLogin(getContext(), loginInfo, null, null,
								null);
					}
				}
			}

		}, 1000L);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		clicked = true;
		ApiClient.API.cancelAll();//取消网络请求
		SdkManager.GZYX.dismissAllDialogs();//关闭所有窗口进行切换
		SdkManager.GZYX.switchAccount();//切换账号
	}

	protected AutoLoginDialog(Context context, Account account) {
		super(context);
		loginInfo = account;
	}
}
