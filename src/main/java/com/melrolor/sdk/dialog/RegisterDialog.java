/*
 * Shows the registration form, which offers a generated username and password as hints and can
 * request a verification code through VerifyCodeTimer. Register, QQ and WeChat taps reach the same
 * ApiClient calls as the login form, with this dialog passed to LoginHandler. The shared
 * hintsShown flag links the focus listeners to register(). Until either field gains focus, an
 * empty field submits its generated hint. After that the hints become instruction text and are no
 * longer used as values. Whether the code area is visible decides whether register() demands a
 * code.
 */
package com.melrolor.sdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.dispatch.ResultCallback;
import com.melrolor.sdk.dispatch.ThirdPartyManager;
import com.melrolor.sdk.net.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {

    private TextView kefuView, getCodeView, quickRegView, loginView;
    private EditText userInput, pwdInput, codeInput;
    private Button confirmButton;
    private FrameLayout codeLayout;
    private LinearLayout rootLayout;
    /**
     * Drives the get-code view. It is created in initViews, started by requestCode and reset in
     * onDismiss, so initViews must run before the dialog is used or dismissed.
     */
    private VerifyCodeTimer codeHelper;
    private ImageView qqIcon, wxIcon;
    /**
     * False while the fields still show generated suggestions. The first focus on either field
     * sets it to true, and nothing in this class sets it back, so from then on register() stops
     * treating hints as values.
     */
    private boolean hintsShown;

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return CheckUtils.getLayoutId(getContext(), "gz_dialog_register");
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(CheckUtils.getId(getContext(), "linl"));
        kefuView = findViewById(CheckUtils.getId(getContext(), "tv_kefu"));
        getCodeView = findViewById(CheckUtils.getId(getContext(), "tv_hqyzm"));
        quickRegView = findViewById(CheckUtils.getId(getContext(), "tv_register"));
        loginView = findViewById(CheckUtils.getId(getContext(), "tv_login"));
        userInput = findViewById(CheckUtils.getId(getContext(), "et_user"));
        pwdInput = findViewById(CheckUtils.getId(getContext(), "et_pwd"));
        codeInput = findViewById(CheckUtils.getId(getContext(), "et_yzm"));
        confirmButton = findViewById(CheckUtils.getId(getContext(), "gz_btn_login"));
        codeLayout = findViewById(CheckUtils.getId(getContext(), "fl_yzm"));
        qqIcon = findViewById(CheckUtils.getId(getContext(), "gz_iv_qq"));
        wxIcon = findViewById(CheckUtils.getId(getContext(), "gz_iv_wx"));

        // The code entry area starts hidden and becomes visible only through requestCode.
        codeLayout.setVisibility(View.GONE);
        codeHelper = new VerifyCodeTimer(getCodeView);
    }

    /**
     * Gives callers the layout found under the id name linl; it is null until initViews has run.
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The entered text is trimmed and checked only for being non-empty before the countdown starts
     * with it.
     */
    public void requestCode() {
        String user = userInput.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            showToast("请输入手机号");
        } else {
            // The area is made visible before the countdown starts. Nothing in this class hides it
            // again, so every later register() demands a code.
            codeLayout.setVisibility(View.VISIBLE);
            codeHelper.startCountDown(getContext(), user);
        }
    }

    @Override
    protected void onShown() {
        // Math.random() times 1000000000, cast to int and offset by 10000, gives 10000 to
        // 1000009999, still below Integer.MAX_VALUE. A draw of 0.5 gives 500010000 and the hint
        // gz500010000. The password draw runs from 10000 to 109999, so a draw of 42 gives Gz10042.
        int userNumber = (int) (Math.random() * 1000000000) + 10000;
        // the suggested password is a secret, so it comes from a secure source
        int pwdNumber = new SecureRandom().nextInt(100000) + 10000;
        userInput.setHint("gz" + userNumber);
        pwdInput.setHint("Gz" + pwdNumber);

        // Listeners are attached on each show rather than in initViews. Each setter replaces the
        // previous listener, so repeated shows do not stack them.
        kefuView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        quickRegView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);

        // Both focus listeners do the same work: on the first focus of either field they swap the
        // generated hints for the instruction hints from string resources and set hintsShown.
        // Later focus events change nothing.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!hintsShown) {
                        hintsShown = true;
                        userInput.setHint(getContext().getResources().getString(CheckUtils.getStringId(getContext(), "gz_login_hint_user")));
                        pwdInput.setHint(getContext().getResources().getString(CheckUtils.getStringId(getContext(), "gz_login_hint_pwd")));
                    }
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!hintsShown) {
                        hintsShown = true;
                        userInput.setHint(getContext().getResources().getString(CheckUtils.getStringId(getContext(), "gz_login_hint_user")));
                        pwdInput.setHint(getContext().getResources().getString(CheckUtils.getStringId(getContext(), "gz_login_hint_pwd")));
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Returns the get-code view to its resting state through codeHelper on every dismiss.
        codeHelper.resetButton();
    }

    @Override
    public void onClick(View v) {
        // Same dispatch scheme as the login form: each branch reports its tap with status "0"
        // under a reg_ key, then acts, and ids are compared by name on every click.
        int vid = v.getId();
        if (vid == CheckUtils.getId(getContext(), "gz_btn_login")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_confirm_reg", "0");
            register();
        } else if (vid == CheckUtils.getId(getContext(), "tv_kefu")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_service", "0");
            SdkManager.GZYX.showKefuWeb();
        } else if (vid == CheckUtils.getId(getContext(), "tv_hqyzm")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_validCode", "0");
            requestCode();
        } else if (vid == CheckUtils.getId(getContext(), "tv_register")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_one_register", "0");
            // Fills the fields with fresh values from the same ranges as the hints. These are real
            // text, so register() uses them whether or not hintsShown is set.
            int userNumber = (int) (Math.random() * 1000000000) + 10000;
            int pwdNumber = new SecureRandom().nextInt(100000) + 10000;
            userInput.setText("gz" + userNumber);
            pwdInput.setText("Gz" + pwdNumber);
        } else if (vid == CheckUtils.getId(getContext(), "tv_login")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_login", "0");
            //switch to login view.
            SdkManager.GZYX.showLoginDialog();
        } else if (vid == CheckUtils.getId(getContext(), "gz_iv_qq")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_qq", "0");
            // As in the login form, the overlay is hidden only on failure or a parse error. On
            // success the LoginHandler gets this dialog as its third argument instead of the
            // second.
            showOverlay();
            ThirdPartyManager.getInstance().loginQq(CheckUtils.getActivity(getContext()), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String openId = json.getString("openid");
                        String token = json.getString("access_token");
                        String nickname = json.getString("nickname");
                        String sex = json.getString("gender");
                        String url = json.getString("figureurl_qq_2");

                        Account account = new Account();
                        account.setOpenid(openId);
                        account.setAccessToken(token);
                        account.setNickname(nickname);
                        // Same gender mapping as the login form: 男 gives "1", 女 gives "2", and any
                        // other value gives "0".
                        account.setSex("男".equals(sex) ? "1" : (
                                "女".equals(sex) ? "2" : "0"
                        ));
                        account.setHeadimgurl(url);
                        account.setSource("QQ");

                        ApiClient.API.loginByThirdParty(getContext(), account, new LoginHandler(getContext(), null, RegisterDialog.this, null, account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_qq", "-1");
                        hideOverlay();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_qq", "-1");
                    hideOverlay();
                    showToast(msg);
                }
            });
        } else if (vid == CheckUtils.getId(getContext(), "gz_iv_wx")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_wx", "0");
            showOverlay();
            ThirdPartyManager.getInstance().loginWechat(CheckUtils.getActivity(getContext()), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String openId = json.getString("openid");
                        String unionid = json.getString("unionid");
                        String nickname = json.getString("nickname");
                        String sex = json.getString("sex");
                        String country = json.getString("country");
                        String province = json.getString("province");
                        String url = json.getString("headimgurl");

                        Account account = new Account();
                        account.setOpenid(openId);
                        account.setUnionid(unionid);
                        account.setNickname(nickname);
                        account.setSex(sex);
                        account.setCountry(country);
                        account.setProvince(province);
                        account.setHeadimgurl(url);
                        account.setSource("WX");

                        // Any missing key among the seven read above, unionid included, skips this
                        // call and ends in the catch.
                        ApiClient.API.loginByThirdParty(getContext(), account, new LoginHandler(getContext(), null, RegisterDialog.this, null, account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideOverlay();
                        ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_wx", "-1");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ApiClient.API.reportClick(getContext().getApplicationContext(), "reg_btn_wx", "-1");
                    hideOverlay();
                    showToast(msg);
                }
            });
        }
    }

    private void register() {
        //注册新帐号
        String user = userInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        // The guard matters because after the first focus the hints hold instruction text, which
        // would otherwise be taken as the username or password.
        if (!hintsShown) {
            // an empty field still shows its suggested value, which is then used
            user = TextUtils.isEmpty(user) ? userInput.getHint().toString().trim() : user;
            pwd = TextUtils.isEmpty(pwd) ? pwdInput.getHint().toString().trim() : pwd;
        }

        if (TextUtils.isEmpty(user)) {
            showToast(CheckUtils.getStringId(getContext(), "gz_login_tosat_user"));
        } else {

            // Some exact usernames act as commands: two switch debug mode on or off, and a third
            // shows loadDeviceParams in a toast and copies it to the clipboard. None of them
            // returns, so the password check and the register request still run with that name.
            if (user.equals("gzyxsdkdebugtrue")) {
                SdkManager.GZYX.setDebug(getContext().getApplicationContext(), true);
            }
            if (user.equals("gzyxsdkdebugfalse")) {
                SdkManager.GZYX.setDebug(getContext().getApplicationContext(), false);
            }
            if (user.equals("gzyxsdk渠道信息")) {
                JSONObject map = SdkManager.GZYX.loadDeviceParams(getContext().getApplicationContext());
                Toast.makeText(getContext().getApplicationContext(), map.toString(), Toast.LENGTH_LONG).show();
                ClipboardManager manager = (ClipboardManager) getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("text", map.toString()));
            }

            if (TextUtils.isEmpty(pwd)) {
                showToast("密码不能为空");
            } else {
                Account account = new Account();
                account.setUserName(user);
                account.setPassword(pwd);
                account.setUserPassword(CheckUtils.encodePassword(pwd));
                // A code is required only once requestCode has made the code area visible. An
                // empty code stops here, before any overlay or request.
                if (codeLayout.getVisibility() == View.VISIBLE) {
                    //the validate code is shown
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("验证码不能为空");
                        return;
                    } else {
                        account.setVerifyCode(code);
                    }
                }
                account.setIsLogin("0");//注册登录传0，普通登录传1
                account.setSource("ANDROIDSDK");
                showOverlay();
                //do register.
                ApiClient.API.loginByAccount(getContext(), account, new LoginHandler(getContext(), null, RegisterDialog.this, null, account));
            }
        }
    }

}
