/*
 * Holds the SDK's shared state in a one-constant enum (GZYX): the current Activity, the login and
 * general callbacks, the logo animator, and a reference to each open dialog or floating view. Most
 * show methods check the stored activity with CheckUtils.isActivityInvalid, close open dialogs,
 * then build and show a new dialog whose field is later cleared by a matching dismiss method. The
 * pay methods pass order data to ThirdPartyManager and report results to the GZCallback with a
 * channel code, 1 for WeChat and 2 for Alipay. The persistence methods turn users, accounts and
 * device parameters into JSON, encrypt it with a key stored under "aes_key", and write it through
 * CheckUtils; the loaders reverse this and return null when nothing is stored or the JSON cannot
 * be parsed. setActivityAndLoginCallback must supply an activity before the show and pay methods
 * do any work, and release clears that activity again.
 */
package com.melrolor.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolor.sdk.dispatch.ResultCallback;
import com.melrolor.sdk.dispatch.ThirdPartyManager;
import com.melrolor.sdk.floatview.DragView;
import com.melrolor.sdk.floatview.FloatMenuView;
import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.net.ApiClient;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.User;
import com.melrolor.sdk.util.AesUtils;
import com.melrolor.sdk.util.AppUtils;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.util.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum SdkManager {

    /**
     * The only constant, so all callers share one set of fields; code inside the enum calls
     * GZYX.xxx and plain xxx interchangeably because both reach the same instance.
     */
    GZYX;

    /**
     * Used by the show, pay and account methods. It is replaced only with a non-null value in
     * setActivityAndLoginCallback, or in showWebDialog when the stored one is invalid, and release
     * sets it back to null.
     */
    private Activity activity;

    /**
     * Set by showLogoAnimation. Cancelling it through cancelLogoAnimation is what starts the
     * logo's exit animation and removes the overlay.
     */
    private AnimatorSet logoAnimator;
    private GZLoginCallback loginCallback;
    private GZCallback callback;

    private LoginDialog loginDialog;
    private AutoLoginDialog autoLoginDialog;
    private RegisterDialog registerDialog;
    private ResetPwdDialog resetPwdDialog;
    private ExitDialog exitDialog;
    private WebPayDialog webDialog;
    /**
     * Closed and cleared by dismissTipDialog, which dismissAllDialogs calls.
     */
    private DialogHolder tipDialog;
    private DragView floatButton;
    private FloatingBanner floatingBanner;
    private FloatMenuView floatMenu;

    /**
     * A null argument leaves the stored value unchanged, so a later call can update only the
     * activity or only the callback without clearing the other.
     */
    public void setActivityAndLoginCallback(Activity activity,
            GZLoginCallback callback) {
        if (activity != null)
            this.activity = activity;
        if (callback != null)
            this.loginCallback = callback;
    }

    public GZLoginCallback getLoginCallback() {
        return loginCallback;
    }


    public void setCallback(GZCallback callback) {
        this.callback = callback;
    }

    public GZCallback getCallback() {
        return callback;
    }

    /**
     * Adds a full-size overlay with a centered logo to the container. The logo scales and fades in
     * over 400 ms, then bounces without end. The overlay stays until cancelLogoAnimation cancels
     * the set; the cancel callback then plays a 400 ms shrink and fade and removes the overlay. A
     * second call before cancelling overwrites logoAnimator, so the earlier overlay can no longer
     * be cancelled through this class.
     */
    public void showLogoAnimation(Context context, final FrameLayout container) {
        final FrameLayout wrapper = new FrameLayout(context) {

            /**
             * 重写dispatchTouchEvent方法,返回true
             */
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Returning true without calling super swallows every touch, so neither the logo
                // nor the views under the overlay react while it is shown.
                return true;
            }

        };
        // MATCH_PARENT makes the overlay cover the whole container, so every touch inside it lands
        // on the blocking dispatchTouchEvent above.
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView logo = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        logo.setLayoutParams(params);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        // The drawable is looked up by its resource name at runtime, so renaming the resource
        // breaks this lookup without a compile error.
        logo.setImageResource(CheckUtils.getDrawableId(context, "gz_ic_gzyx_logo"));
        wrapper.addView(logo);
        container.addView(wrapper);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logo, "scaleX",
                0f, 1f);
        scaleXAnimator.setDuration(400);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logo, "scaleY",
                0f, 1f);
        scaleYAnimator.setDuration(400);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logo, "alpha",
                0f, 1f);
        alphaAnimator.setDuration(400);

        // The values are in pixels. The logo starts 100 px above its resting place and falls back
        // to 0, and the BounceInterpolator makes it rebound near the end of each 1000 ms cycle.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(logo,
                "translationY", -100, 0);

        translationYAnimator.setInterpolator(new BounceInterpolator());
        // With INFINITE repeats the set never ends on its own, so the empty onAnimationEnd below
        // never runs. Only cancel ends the overlay.
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnimator.setRepeatMode(ValueAnimator.RESTART);
        translationYAnimator.setDuration(1000);

        logoAnimator = new AnimatorSet();
        // with() runs the three entry animators together for 400 ms, and before() starts the
        // endless bounce only after they finish.
        logoAnimator.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
                .before(translationYAnimator);
        // The listener is attached after start; only its cancel callback does work, so missing the
        // start callback has no effect.
        logoAnimator.start();
        // 监听
        logoAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            // New animators go from 1 to 0, the reverse of the entry, so the logo shrinks and
            // fades out over 400 ms before the overlay is removed.
            @Override
            public void onAnimationCancel(Animator animator) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logo,
                        "scaleX", 1f, 0f);
                scaleXAnimator.setDuration(400);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logo,
                        "scaleY", 1f, 0f);
                scaleYAnimator.setDuration(400);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logo,
                        "alpha", 1f, 0f);
                alphaAnimator.setDuration(400);

                AnimatorSet exitAnimator = new AnimatorSet();
                exitAnimator.play(scaleXAnimator).with(scaleYAnimator)
                        .with(alphaAnimator);
                exitAnimator.start();
                exitAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        try {
                            // Runs only after the exit animation ends, so the logo stays visible
                            // while it fades. An exception here is printed and not thrown.
                            wrapper.removeAllViews();
                            container.removeView(wrapper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Cancelling fires onAnimationCancel above, which starts the exit animation. Setting the field
     * to null makes a second call do nothing.
     */
    public void cancelLogoAnimation() {
        if (logoAnimator != null)
            logoAnimator.cancel();
        logoAnimator = null;
    }

    /**
     * 调用微信
     */
    public void payWeiXin(final String json) {
        // With no usable activity the method only logs and returns; the GZCallback gets no call in
        // this case.
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("payWeiXinx Activity == null");
            return;
        }
        try {
            // All seven payment fields are read with getString, so any missing key throws
            // JSONException. The catch block below then closes the web dialog and reports failure
            // code 1 with the raw json appended.
            final JSONObject order = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.packageValue = order.getString("package");
            req.sign = order.getString("sign");
            // The PayReq fields are filled from the order keys in the same order they are read,
            // and the activity passed here is the stored one.
            ThirdPartyManager.getInstance().payWechat(activity, req, new ResultCallback() {

                @Override
                public void onSuccess(String result) {

                    // The web dialog is closed before the callback fires, on both success and
                    // failure.
                    dismissWebDialog();
                    if (callback != null) {
                        try {
                            // On success the order_id from the same order JSON is reported. If
                            // that key is missing, the fixed success text is sent instead, so
                            // onSuccess still fires.
                            callback.onSuccess(1, order.getString("order_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onSuccess(1, "支付成功");
                        }
                    }
                }

                @Override
                public void onFailure(String t) {

                    dismissWebDialog();
                    if (callback != null) {
                        // Code 1 marks WeChat in both the success and the failure call.
                        callback.onFailure(1, t);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            dismissWebDialog();
            if (callback != null) {
                // The raw json is appended to the message, so the caller sees which input could
                // not be parsed.
                callback.onFailure(1, "请求参数错误" + json);
            }
        }
    }

    /**
     * 调用支付宝
     *
     * @param orderInfo
     */
    public void payAlipay(final String orderInfo) {
        // The orderInfo string is passed to ThirdPartyManager unchanged.
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("payAlipayx Activity == null");
            return;
        }
        // Results are reported with code 2 for Alipay. The result or error string from
        // ThirdPartyManager is passed on as is, after the web dialog is closed.
        ThirdPartyManager.getInstance().payAlipay(activity, orderInfo, new ResultCallback() {

            @Override
            public void onSuccess(String result) {

                dismissWebDialog();
                if (callback != null) {
                    callback.onSuccess(2, result);
                }
            }

            @Override
            public void onFailure(String t) {

                dismissWebDialog();
                if (callback != null) {
                    callback.onFailure(2, t);
                }
            }
        });
    }

    /**
     * synchronized, and every open dialog is closed before a new LoginDialog is built, so a login
     * dialog never stacks on another SDK dialog opened through these methods.
     */
    public synchronized void showLoginDialog() {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showLoginDialog Activity == null");
            return;
        }
        dismissAllDialogs();
        loginDialog = new LoginDialog(activity);
        loginDialog.show();
    }

    /**
     * 销毁指定dialog
     */
    void dismissLoginDialog() {
        // Each dismiss helper follows this pattern: dismiss, then null the field. This makes
        // repeated calls, and calls from dismissAllDialogs with nothing open, do nothing.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * Does not open a dialog. It shows the blocking logo overlay on the window's decor view, then
     * picks a login route after 1000 ms. A null account throws only when the delayed task runs and
     * calls getSource.
     */
    public synchronized void showAutoLoginDialog(final Account account) {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showAutLoginDialog Activity == null");
            return;
        }
        final FrameLayout layout = getDecorView(activity);
        // The overlay swallows touches until cancelLogoAnimation is called.
        showLogoAnimation(activity, layout);

        // With the 1000 ms delay, the request starts after the 400 ms entry animation has finished
        // and the bounce has begun.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // QQ needs an openid and WX needs both an openid and a unionid to use third-party
                // login. For example, a WX account with an openid but an empty unionid falls to
                // the password route in the else branch. Calling equals on the literal keeps a
                // null source from throwing.
                if ("QQ".equals(account.getSource()) && !CheckUtils.isEmpty(account.getOpenid())) {
                    // All dialog arguments to LoginHandler are null here because this path opens
                    // no dialog.
                    ApiClient.API.loginByThirdParty(activity.getApplicationContext(),
                            account, new LoginHandler(activity, null, null, null,
                                    account));
                } else if ("WX".equals(account.getSource()) && !CheckUtils.isEmpty(account.getOpenid())
                        && !CheckUtils.isEmpty(account.getUnionid())) {
                    ApiClient.API.loginByThirdParty(activity.getApplicationContext(),
                            account, new LoginHandler(activity, null, null, null,
                                    account));
                } else {
                    // Password login goes through autoLogin, with no dialogs for LoginHandler to
                    // act on.
                    GZYX.autoLogin(activity, account, null, null, null);
                }
            }
        }, 1000);

    }

    /**
     * 销毁指定dialog
     */
    void dismissAutoLoginDialog() {
        if (autoLoginDialog != null) {
            autoLoginDialog.dismiss();
            autoLoginDialog = null;
        }
    }

    /**
     * 显示注册对话框
     */
    public synchronized void showRegisterDialog() {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showRegisterDialog Activity == null");
            return;
        }
        // Same pattern as showLoginDialog: every dialog closes before the register dialog is
        // created.
        dismissAllDialogs();
        registerDialog = new RegisterDialog(activity);
        registerDialog.show();
    }

    /**
     * 销毁指定dialog
     */
    void dismissRegisterDialog() {
        if (registerDialog != null) {
            registerDialog.dismiss();
            registerDialog = null;
        }
    }

    public synchronized void showResetPwdDialog() {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showResetPwdDialog Activity == null");
            return;
        }
        // Same pattern: every dialog closes before the reset-password dialog is shown.
        dismissAllDialogs();
        resetPwdDialog = new ResetPwdDialog(activity);
        resetPwdDialog.show();
    }

    /**
     * 销毁指定dialog
     */
    void dismissResetPwdDialog() {
        if (resetPwdDialog != null) {
            resetPwdDialog.dismiss();
            resetPwdDialog = null;
        }
    }

    /**
     * Uses the activity and callback passed in, not the stored fields, so it can run before
     * setActivityAndLoginCallback. Neither stored field is changed, and every other dialog closes
     * first.
     */
    public synchronized void showCallbackDialog(Activity activity, GZCallback callback) {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showResetPwdDialog Activity == null");
            return;
        }
        dismissAllDialogs();
        exitDialog = new ExitDialog(activity, callback);
        exitDialog.show();
    }

    /**
     * 销毁回退框
     *
     */
    void dismissCallbackDialog() {
        // The ExitDialog opened by showCallbackDialog is kept in exitDialog and closed here.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * 显示客服微页面
     */
    public synchronized void showKefuWeb() {
        // Same activity check as the other show methods.
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showKeFuWebDialog Activity == null");
            return;
        }
        // loadDeviceParams decrypts the stored parameters and adds a fresh timestamp. jsonToMap
        // turns them into query parameters on the Kefu path.
        JSONObject params = GZYX.loadDeviceParams(activity.getApplicationContext());
        Map<String, String> paramsHashMap = ApiClient.API.jsonToMap(params);
        String url = ApiClient.API.appendParams(ApiClient.API.buildUrl("/app/Kefu/index"), paramsHashMap);
        // showUrlDialog replaces any open web dialog and leaves other dialogs open.
        GZYX.showUrlDialog(url);
    }

    /**
     * 显示自己的微页面
     */
    public synchronized void showAccountWeb() {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showAccountWebDialog Activity == null");
            return;
        }
        // With no saved account, the login dialog is shown instead of the account page.
        Account account = GZYX.loadAccount(activity.getApplicationContext());
        if (account == null) {
            GZYX.showLoginDialog();
            return;
        }
        String userName = account.getUserName();
        if (TextUtils.isEmpty(userName)) {// 当是微信等第三方登录的的时候
            userName = account.getUnionid();// 取unionid作为用户名
        }

        JSONObject params = GZYX.loadDeviceParams(activity.getApplicationContext());
        Map<String, String> paramsHashMap = ApiClient.API.jsonToMap(params);
        // The sign is a hash of userName, game_id, timestamp and gzyx_sign joined in that order
        // with no separators. If a key is missing, Map.get returns null and Java string
        // concatenation inserts the text "null". Reordering the parts changes the hash.
        paramsHashMap.put("user_name", userName);// 登录用户名
        paramsHashMap.put("sign", CheckUtils.hash(userName + paramsHashMap.get("game_id")
                + paramsHashMap.get("timestamp") + paramsHashMap.get("gzyx_sign")));
        // The account page URL carries the device parameters plus user_name and sign.
        String url = ApiClient.API.appendParams(ApiClient.API.buildUrl("/login/Account/personal"), paramsHashMap);
        GZYX.showUrlDialog(url);
    }

    /**
     * 显示微页面
     *
     * @param url
     */
    public synchronized void showUrlDialog(String url) {
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showWebDialog Activity == null");
            return;
        }
        // Only the web dialog is replaced. Login and other dialogs stay open under the new page,
        // unlike showWebDialog, which closes them all.
        dismissWebDialog();
        webDialog = new WebPayDialog(activity, url);
        // Opened through show, like showWebDialog, and closed through close() in dismissWebDialog.
        webDialog.show();
    }

    /**
     * 销毁微页面
     */
    void dismissWebDialog() {
        if (webDialog != null) {
            webDialog.close();
            webDialog = null;
        }
    }

    /**
     * 用传入的activity显示微页面
     *
     * @param activity
     * @param url
     */
    public synchronized void showWebDialog(Activity activity, String url) {
        // The dialog is built on the activity passed in. That activity becomes the stored one only
        // when the stored activity is invalid, so a valid stored activity is kept for later calls.
        if (CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showWebDialog Activity == null");
            return;
        }
        if (CheckUtils.isActivityInvalid(this.activity)) {
            this.activity = activity;
        }
        // Every open dialog closes before the web dialog is created.
        dismissAllDialogs();
        webDialog = new WebPayDialog(activity, url);
        webDialog.show();
    }

    /**
     * 销毁微页面
     */
    void closeWebDialog() {
        // Same body as dismissWebDialog. When dismissAllDialogs calls both, the second finds the
        // field null and does nothing.
        if (webDialog != null) {
            webDialog.close();
            webDialog = null;
        }
    }

    /**
     * Closes the DialogHolder kept in tipDialog, not the ExitDialog kept in exitDialog.
     */
    void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismissDialog();
            tipDialog = null;
        }
    }

    public void showFloatMenu() {
        // Only one float menu is kept. The method returns if one already exists or the activity is
        // invalid; the log text covers both cases.
        if (floatMenu != null || CheckUtils.isActivityInvalid(activity)) {
            Logger.log("showFloatMenuView mMenuView != null");
            return;
        }
        floatMenu = new FloatMenuView(activity,
                new FloatMenuView.MenuActionListener() {
                    @Override
                    public void onMenuAction(int action) {
                        // 100 打开账号页面，其余打开客服页面
                        if (action == 100) {
                            showAccountWeb();
                        } else {
                            showKefuWeb();
                        }
                    }
                });
        // The menu is shown on the stored activity, and its actions call showAccountWeb or
        // showKefuWeb on this same instance.
        floatMenu.showFloatView();
    }

    /**
     * Sends the same count to the float button and the float menu, skipping any that has not been
     * created.
     */
    public void updateBadge(int count) {
        if (floatButton != null) {
            floatButton.setBadgeText(count);
        }
        if (floatMenu != null) {
            floatMenu.setBadgeText(count);
        }
    }

    /**
     * The activity must not be null; it is used on the first line. A full-width banner 64 dp high
     * slides down from above the top edge over 300 ms, stays, and at 2500 ms slides back up over
     * 300 ms and is removed. So it is fully shown from about 300 ms to 2500 ms and gone at about
     * 2800 ms.
     */
    public void showTipToast(final Activity activity, String msg) {
        final int barHeight = AppUtils.dpToPx(activity.getResources(), 64);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AppUtils.getScreenWidth(activity), barHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        final TextView tip = new TextView(activity);
        tip.setLayoutParams(params);
        tip.setTextColor(activity.getResources().getColor(android.R.color.white));
        tip.setBackgroundColor(activity.getResources().getColor(
                CheckUtils.getColorId(activity, "gz_color_fea802")));
        tip.setGravity(Gravity.CENTER);
        tip.setText(msg);
        final FrameLayout decor = getDecorView(activity);
        decor.addView(tip);
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -barHeight, 0);
        animation.setDuration(300);
        // setFillAfter keeps the view where the animation ended. On entry it stays in place; on
        // exit it stays hidden above the edge until removed.
        animation.setFillAfter(true);
        tip.startAnimation(animation);
        // The delay is counted from the moment the view is posted, not from the end of the 300 ms
        // entry animation.
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                        -barHeight);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the view only in onAnimationEnd keeps it attached while the
                        // exit animation plays.
                        decor.removeView(tip);
                    }
                });
                tip.startAnimation(animation);
            }
        }, 2500);

    }

    /**
     * Builds a bar like showTipToast's, with the message and a switch-account button. The button
     * closes every dialog and calls switchAccount. The bar uses the same 300 ms slide in, 2500 ms
     * delay and 300 ms slide out.
     */
    public void showSwitchAccountBar(final Activity activity, String msg) {
        final int barHeight = AppUtils.dpToPx(activity.getResources(), 64);

        LinearLayout bar = new LinearLayout(activity);
        bar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        bar.setGravity(Gravity.CENTER);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(activity.getResources().getColor(
                CheckUtils.getColorId(activity, "gz_color_fea802")));

        TextView tipView = new TextView(activity);
        tipView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipView.setTextColor(activity.getResources().getColor(android.R.color.white));
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(msg);

        bar.addView(tipView);

        TextView btn = new TextView(activity);
        // The button is 66 dp by 33 dp with a 6 dp gap to the left of it, placed after the message
        // in the horizontal bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(activity.getResources(), 66),
                AppUtils.dpToPx(activity.getResources(), 33));
        params.leftMargin = AppUtils.dpToPx(activity.getResources(), 6);
        btn.setLayoutParams(params);
        btn.setTextColor(activity.getResources().getColor(
                CheckUtils.getColorId(activity, "gz_color_ff4081")));
        btn.setGravity(Gravity.CENTER);
        btn.setText("切换账号");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All dialogs close before switchAccount clears the saved user and signals the
                // login callback.
                GZYX.dismissAllDialogs();
                GZYX.switchAccount();
            }
        });
        bar.addView(btn);

        final FrameLayout decor = getDecorView(activity);
        // The wrapper holds the bar so it can carry FrameLayout margins in the decor view and be
        // animated and removed as one view.
        final FrameLayout wrapper = new FrameLayout(activity);
        FrameLayout.LayoutParams wp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // In landscape the bar is narrowed to the screen height and centered. For example, at 1920
        // by 1080 px the offset is (1920 - 1080) / 2 = 420, so the bar covers the middle 1080 px.
        if (dm.widthPixels > dm.heightPixels) { // 横屏时左右留边居中
            int offset = (dm.widthPixels - dm.heightPixels) / 2;
            wp.setMargins(offset, 0, offset, 0);
        }
        wrapper.setLayoutParams(wp);
        wrapper.addView(bar);

        decor.addView(wrapper);

        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -barHeight, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        // The wrapper, not the bar, is animated, so the message and button move together.
        wrapper.startAnimation(animation);

        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                        -barHeight);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Children are cleared before the wrapper is removed from the decor view,
                        // only after the exit animation ends.
                        wrapper.removeAllViews();
                        decor.removeView(wrapper);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }

                });
                wrapper.startAnimation(animation);
            }
        }, 2500);

    }

    /**
     * Casts the window's decor view straight to FrameLayout, so any other decor type throws
     * ClassCastException. The content view is used only if the decor view is null.
     */
    private FrameLayout getDecorView(Activity activity) {
        FrameLayout view = (FrameLayout) activity.getWindow().getDecorView();
        return view != null ? view : (FrameLayout) activity
                .findViewById(android.R.id.content);
    }

    /**
     * Closes the banner's menu and clears its children before dropping the reference.
     */
    public void releaseFloatingBanner() {
        if (floatingBanner != null) {
            floatingBanner.dismissMenu();
            floatingBanner.removeAllViews();
            floatingBanner = null;
        }
    }

    /**
     * Closes the float button's menu and drops the reference; later updateBadge calls then skip
     * it.
     */
    public void releaseFloatButton() {
        if (floatButton != null) {
            floatButton.dismissMenu();
            floatButton = null;
        }
    }

    /**
     * Calls every dismiss helper, and each does nothing when its field is null, so this is
     * harmless with nothing open. closeWebDialog after dismissWebDialog finds webDialog already
     * null. The logo overlay and floating views are not touched here.
     */
    public void dismissAllDialogs() {
        dismissLoginDialog();
        dismissRegisterDialog();
        dismissResetPwdDialog();
        dismissWebDialog();
        dismissAutoLoginDialog();
        dismissTipDialog();
        closeWebDialog();
        dismissCallbackDialog();
    }

    /**
     * 登录
     *
     * @param account
     */
    public void autoLogin(Context context, Account account, LoginDialog loginDialog,
            RegisterDialog registerDialog, ResetPwdDialog resetPwdDialog) {
        // Sends a password login request. The given dialogs, any of which may be null, and the
        // account go to LoginHandler, which handles the response.
        ApiClient.API.loginByAccount(context, account,
                new LoginHandler(context, loginDialog, registerDialog, resetPwdDialog,
                        account));
    }

    /**
     * 保存用户信息
     */
    void saveUser(Context context, User user) {
        // A null user is stored as an empty string, which loadUser treats as "no user". Otherwise
        // nine fields go into JSON and are encrypted. If encryption returns an empty result,
        // nothing is written and the previous value stays.
        try {
            if (user == null) {
                CheckUtils.putString(context, "user", "");
            } else {
                JSONObject json = new JSONObject();
                json.put("user_id", user.getUser_id());
                json.put("nickname", user.getNickname());
                json.put("headimgurl", user.getHeadimgurl());
                json.put("source", user.getSource());
                json.put("sign", user.getSign());
                json.put("unionid", user.getUnionid());
                json.put("game_url", user.getGame_url());
                json.put("timestamp", user.getTimestamp());
                json.put("is_register", user.is_register());

                String encode = encrypt(context, json.toString());
                if (!CheckUtils.isEmpty(encode)) {
                    CheckUtils.putString(context, "user", encode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取用户信息
     */
    public User loadUser(Context context) {
        // Returns null when nothing is stored, when decryption gives an empty result, or when the
        // JSON fails to parse.
        try {
            String user = CheckUtils.getString(context, "user");
            if (CheckUtils.isEmpty(user)) {
                return null;
            }
            user = decrypt(context, user);
            if (CheckUtils.isEmpty(user)) {
                return null;
            }
            JSONObject json = new JSONObject(user);
            User u = new User();
            // user_id is required: if it is missing, getString throws and the method returns null.
            // The optional fields below are set only when present and not JSON null.
            u.setUser_id(json.getString("user_id"));
            if (!json.isNull("nickname")) {
                u.setNickname(json.getString("nickname"));
            }
            if (!json.isNull("game_url")) {
                u.setGame_url(json.getString("game_url"));
            }
            if (!json.isNull("timestamp")) {
                u.setTimestamp(json.getString("timestamp"));
            }
            if (!json.isNull("is_register")) {
                u.setIs_register(json.getBoolean("is_register"));
            }
            if (!json.isNull("headimgurl")) {
                u.setHeadimgurl(json.getString("headimgurl"));
            }
            if (!json.isNull("source")) {
                u.setSource(json.getString("source"));
            }
            if (!json.isNull("sign")) {
                u.setSign(json.getString("sign"));
            }
            if (!json.isNull("unionid")) {
                u.setUnionid(json.getString("unionid"));
            }
            return u;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存账号信息
     */
    void saveAccount(Context context, Account account) {
        // Same scheme as saveUser, under the "user_login" key. A null account writes an empty
        // string, and an empty encryption result leaves the old value in place.
        try {
            if (account == null) {
                CheckUtils.putString(context, "user_login", "");
            } else {
                JSONObject json = new JSONObject();
                json.put("user_name", account.getUserName());
                json.put("password", account.getPassword());
                json.put("user_password", account.getUserPassword());
                json.put("openid", account.getOpenid());
                json.put("unionid", account.getUnionid());
                json.put("nickname", account.getNickname());
                json.put("sex", account.getSex());
                json.put("country", account.getCountry());
                json.put("province", account.getProvince());
                json.put("headimgurl", account.getHeadimgurl());
                json.put("source", account.getSource());

                String encode = encrypt(context, json.toString());
                if (!CheckUtils.isEmpty(encode)) {
                    CheckUtils.putString(context, "user_login", encode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取账号信息
     */
    public Account loadAccount(Context context) {
        // Returns null when nothing is stored, decryption is empty, or parsing fails.
        try {
            String user = CheckUtils.getString(context, "user_login");
            if (CheckUtils.isEmpty(user)) {
                return null;
            }
            user = decrypt(context, user);

            if (CheckUtils.isEmpty(user)) {
                return null;
            }
            JSONObject json = new JSONObject(user);
            Account account = new Account();
            // Every field is optional. A stored JSON object with none of these keys yields an
            // empty Account, not null.
            if (!json.isNull("user_name"))
                account.setUserName(json.getString("user_name"));
            if (!json.isNull("user_password"))
                account.setUserPassword(json.getString("user_password"));
            if (!json.isNull("password"))
                account.setPassword(json.getString("password"));
            if (!json.isNull("openid"))
                account.setOpenid(json.getString("openid"));
            if (!json.isNull("unionid"))
                account.setUnionid(json.getString("unionid"));
            if (!json.isNull("nickname"))
                account.setNickname(json.getString("nickname"));
            if (!json.isNull("sex"))
                account.setSex(json.getString("sex"));
            if (!json.isNull("country"))
                account.setCountry(json.getString("country"));
            if (!json.isNull("province"))
                account.setProvince(json.getString("province"));
            if (!json.isNull("headimgurl"))
                account.setHeadimgurl(json.getString("headimgurl"));
            if (!json.isNull("source"))
                account.setSource(json.getString("source"));
            return account;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存请求的参数
     */
    public void saveDeviceParams(Context context) {
        // Stores a snapshot of device and game identifiers. game_id, channel_id and gzyx_sign are
        // copied from values saved earlier through CheckUtils. No timestamp is stored;
        // loadDeviceParams adds a fresh one on each load.
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", AppUtils.getDeviceId(context));
            json.put("android_id", AppUtils.getAndroidId(context));
            json.put("os_version", AppUtils.getOsVersion());
            json.put("device_model", AppUtils.getDeviceModel());
            json.put("device_type", "android");
            json.put("app_bundle_identifier", context.getPackageName());
            json.put("game_id", CheckUtils.getString(context, "game_id"));
            json.put("channel_id", CheckUtils.getString(context, "channel_id"));
            json.put("gzyx_sign", CheckUtils.getString(context, "gzyx_sign"));
            json.put("sdk_version", "1.12");
            json.put("sdk_type", "android_sy");
            json.put("app_version", AppUtils.getAppVersion(context));

            // As in the other save methods, an empty encryption result leaves the previous
            // parameters in place.
            String encode = encrypt(context, json.toString());
            if (!CheckUtils.isEmpty(encode)) {
                CheckUtils.putString(context, "http_parameter", encode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取请求的参数
     */
    public JSONObject loadDeviceParams(Context context) {
        // Returns null when parameters were never saved or decryption gives an empty result.
        // Otherwise it sets timestamp to the current value, so two calls can return different
        // timestamps.
        try {
            String params = CheckUtils.getString(context, "http_parameter");
            if (CheckUtils.isEmpty(params)) {
                return null;
            }
            params = decrypt(context, params);
            if (CheckUtils.isEmpty(params)) {
                return null;
            }
            JSONObject result = new JSONObject(params);
            // The timestamp is added to the object returned, not to the stored copy, so the stored
            // parameters never carry one.
            result.put("timestamp", CheckUtils.getTimestamp());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取游客账号
     */
    public String getVisitor(Context context) {
        // Reads the stored "visitor" value directly, with no decryption.
        return CheckUtils.getString(context, "visitor");
    }

    /**
     * 设置DEBUG模式
     */
    public void setDebug(Context context, boolean debug) {
        // Stored as a plain boolean through CheckUtils, with no encryption.
        CheckUtils.putBoolean(context, "sdk_gzyx_debug", debug);
    }

    /**
     * 获取DEBUG模式
     */
    public boolean isDebug(Context context) {
        return CheckUtils.getBoolean(context, "sdk_gzyx_debug");
    }

    /**
     * 保存动态初始化SDK数据
     */
    public void saveDynamicInitData(Context context, String data) {
        // The data string is encrypted as given. If encryption returns empty, nothing is written
        // and earlier data stays.
        String string = encrypt(context, data);
        if (!CheckUtils.isEmpty(string)) {
            CheckUtils.putString(context, "gzyx_sdk_dynamic_initdata", string);
        }
    }

    /**
     * 读取动态初始化SDK数据
     */
    public String loadDynamicInitData(Context context) {
        // Returns null when nothing is stored. Otherwise it returns whatever decrypt gives, which
        // is null when no aes_key exists.
        String string = CheckUtils.getString(context, "gzyx_sdk_dynamic_initdata");
        return !CheckUtils.isEmpty(string) ? decrypt(context, string) : null;
    }

    /**
     * 加密工具 得到key -> key加密json
     */
    private String encrypt(Context context, String str) {
        // The key is created on the first encrypt from the device id and saved, so later encrypts
        // and decrypts use the saved value and not a freshly read device id.
        String key = CheckUtils.getString(context, "aes_key");
        if (CheckUtils.isEmpty(key)) {
            key = AppUtils.getDeviceId(context);
            CheckUtils.putString(context, "aes_key", key);
        }
        return AesUtils.encrypt(key, str);
    }

    /**
     * 得到key -> key解密json
     */
    private String decrypt(Context context, String str) {
        // decrypt never creates a key, so any load run before the first save finds no key and
        // returns null.
        String key = CheckUtils.getString(context, "aes_key");
        if (CheckUtils.isEmpty(key)) {
            return null;
        }
        return AesUtils.decrypt(key, str);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        if (CheckUtils.isActivityInvalid(activity)) {
            return;
        }
        // The saved user is cleared, and the saved account keeps its user name and "password"
        // field but loses userPassword, openid and unionid. With openid and unionid cleared,
        // showAutoLoginDialog would send that account down the password route.
        GZYX.saveUser(activity.getApplicationContext(), null);
        Account account = GZYX.loadAccount(activity.getApplicationContext());
        if (account != null) {
            account.setUserPassword("");
            account.setOpenid("");
            account.setUnionid("");
        }
        // If no account was saved, saveAccount receives null and writes an empty string.
        GZYX.saveAccount(activity.getApplicationContext(), account);
        if (loginCallback != null) {
            // The login callback hears about the switch with argument 0, and only if one is set.
            loginCallback.switchAccount(0);
        }
    }

    /**
     * 释放SDK
     */
    public void release() {
        // Cancels pending requests, closes dialogs, the banner and the float button, removes the
        // float menu's window, then drops the activity and login callback. The general callback field keeps its value. The show
        // and pay methods need setActivityAndLoginCallback to supply an activity again.
        ApiClient.API.cancelAll();
        dismissAllDialogs();
        releaseFloatingBanner();
        releaseFloatButton();
        if (floatMenu != null) {
            floatMenu.removeFloatView();
            floatMenu = null;
        }
        activity = null;
        loginCallback = null;
    }

}
