/*
 * Handles the response to one login request and routes the outcome to whichever dialog started it.
 * Up to three dialog references are held. When all are null, as AutoLoginDialog passes them,
 * errors reopen the login dialog and success shows the switch-account bar instead of a toast.
 * parseUser builds a User from the JSON data. onLoginSuccess saves the account and user and calls
 * the registered GZLoginCallback. handleFinish reports a click event per dialog, hides that
 * dialog's overlay and then drops every reference, so one instance serves a single request.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.net.ApiCallback;
import com.melrolor.sdk.net.ApiClient;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调处理类
 */
class LoginHandler extends ApiCallback {
    private Context context;
    private LoginDialog loginDialog;
    private RegisterDialog registerDialog;
    private ResetPwdDialog resetPwdDialog;
    private Account loginInfo;

    LoginHandler(Context context, LoginDialog loginDialog,
                 RegisterDialog registerDialog,
                 ResetPwdDialog resetPwdDialog, Account loginInfo) {
        super();
        this.context = context;
        this.loginDialog = loginDialog;
        this.registerDialog = registerDialog;
        this.resetPwdDialog = resetPwdDialog;
        this.loginInfo = loginInfo;
    }

    /**
     * Only user_id is required. A missing user_id, or an is_register that cannot be read as a
     * boolean, makes this return null. Every other key is copied only when present and not JSON
     * null.
     */
    protected User parseUser(JSONObject joData) {
        User user = null;
        try {
            user = new User();
            user.setUser_id(joData.getString("user_id"));
            if (!joData.isNull("nickname")) {
                user.setNickname(joData.getString("nickname"));
            }
            if (!joData.isNull("headimgurl")) {
                user.setHeadimgurl(joData.getString("headimgurl"));
            }
            if (!joData.isNull("game_url")) {
                user.setGame_url(joData.getString("game_url"));
            }
            if (!joData.isNull("source")) {
                user.setSource(joData.getString("source"));
            }
            if (!joData.isNull("is_register")) {
                user.setIs_register(joData.getBoolean("is_register"));
            }
            if (!joData.isNull("unionid")) {
                user.setUnionid(joData.getString("unionid"));
            }
            if (!joData.isNull("sign")) {
                user.setSign(joData.getString("sign"));
            }
            if (!joData.isNull("timestamp")) {
                user.setTimestamp(joData.getString("timestamp"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * 登录成功之后的处理
     *
     * @param user
     */
    protected void onLoginSuccess(User user) {
        Logger.log("登录结果===onSuccess");
        // For "QQ" logins the server's source field becomes the account's open id before the
        // account is saved, so the saved account carries it.
        if (loginInfo.getSource().equals("QQ")) {//QQ登录
            loginInfo.setOpenid(user.getSource());
        }
        SdkManager.GZYX.saveAccount(context, loginInfo);//保存用户账号信息
        SdkManager.GZYX.saveUser(context, user);//保存用户信息
        // Registration bookkeeping runs only for a newly registered user, when the request came
        // from the register dialog with the "ANDROIDSDK" source.
        if (user.is_register() && registerDialog != null
                && loginInfo.getSource().equals("ANDROIDSDK")) {
            CheckUtils.saveRegisteredAccount(context, registerDialog.getRootLayout());
        }
        SdkManager.GZYX.dismissAllDialogs();//关闭所有窗口
        // If no login callback is registered the method returns here, so neither the
        // switch-account bar nor the success toast is shown.
        if (context != null) {
            GZLoginCallback callback = SdkManager.GZYX.getLoginCallback();
            if (callback == null) {
                Logger.log("gzLoginListener == null");
                return;
            } else {
                callback.login(0, SdkManager.GZYX.loadUser(context));
            }
        }

        // All three references being null means no dialog started the request, as with the call
        // from AutoLoginDialog.
        if (loginDialog == null && registerDialog == null && resetPwdDialog == null) {
            SdkManager.GZYX.showSwitchAccountBar(CheckUtils.getActivity(context), "用户"
                    + user.getUser_id() + "，登录成功！");
        } else {
            SdkManager.GZYX.showTipToast(CheckUtils.getActivity(context), "用户" + user.getUser_id()
                    + "，登录成功！");
        }
    }


    @Override
    protected void handleError(String error_msg) {
        Logger.log("登录结果===onError");
        // Errors on a request with no dialog reopen the login dialog; otherwise each non-null
        // dialog shows the message.
        if (loginDialog == null && registerDialog == null && resetPwdDialog == null) {
            SdkManager.GZYX.showLoginDialog();
        } else {
            if (loginDialog != null) {
                loginDialog.showToast(error_msg);
            }
            if (registerDialog != null) {
                registerDialog.showToast(error_msg);
            }
            if (resetPwdDialog != null) {
                resetPwdDialog.showToast(error_msg);
            }
        }
    }

    @Override
    protected void handleFailure(JSONObject data) {
        Logger.log("登录结果===onSuccessError");
        try {
            if (loginDialog == null && registerDialog == null
                    && resetPwdDialog == null) {
                SdkManager.GZYX.showLoginDialog();
            } else {
                final String err_msg = data.getString("err_msg");//错误信息
                String res_code = data.getString("res_code");
                // res_code "10" on a register-dialog request calls requestCode instead of showing
                // a toast. Any other code with a non-empty err_msg is shown as a toast. A missing
                // err_msg or res_code key throws and is only logged.
                if (registerDialog != null && res_code.equals("10")) {
                    registerDialog.requestCode();
                } else if (!TextUtils.isEmpty(err_msg)) {
                    if (loginDialog != null) {
                        loginDialog.showToast(err_msg);
                    }
                    if (registerDialog != null) {
                        registerDialog.showToast(err_msg);
                    }
                    if (resetPwdDialog != null) {
                        resetPwdDialog.showToast(err_msg);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object parseJson(JSONObject data) {
        return parseUser(data);
    }

    @Override
    protected void handleSuccess(Object returnObject) {
        User user = (User) returnObject;
        //登录成功
        onLoginSuccess(user);
    }

    @Override
    protected void handleFinish() {
        if (loginDialog == null && registerDialog == null
                && resetPwdDialog == null) {//自动登录
            // Only requests with no dialog set the stored register flag and stop the logo
            // animation.
            CheckUtils.putBoolean(context, "gzyx_sdk_isRegister", true);
            SdkManager.GZYX.cancelLogoAnimation();
        }

        // Each non-null dialog gets one click report chosen by source, then has its overlay
        // hidden and its reference released.
        if (loginDialog != null) {
            if (loginInfo.getSource().equals("QQ")) {
                ApiClient.API.reportClick(context, "login_btn_qq", null);
            } else if (loginInfo.getSource().equals("WX")) {
                ApiClient.API.reportClick(context, "login_btn_wx", null);
            } else {
                ApiClient.API.reportClick(context, "login_btn_login", null);
            }
            loginDialog.hideOverlay();
            loginDialog = null;
        }
        if (registerDialog != null) {
            if (loginInfo.getSource().equals("QQ")) {
                ApiClient.API.reportClick(context, "reg_btn_qq", null);
            } else if (loginInfo.getSource().equals("WX")) {
                ApiClient.API.reportClick(context, "reg_btn_wx", null);
            } else {
                ApiClient.API.reportClick(context, "reg_btn_confirm_reg", null);
            }
            registerDialog.hideOverlay();
            registerDialog = null;
        }
        if (resetPwdDialog != null) {
            ApiClient.API.reportClick(context, "forget_btn_confirm_modify", null);
            resetPwdDialog.hideOverlay();
            resetPwdDialog = null;
        }


        // Clearing context and loginInfo ends this handler's use; callers such as AutoLoginDialog
        // build a fresh one for each request.
        context = null;
        loginInfo = null;
    }
}
