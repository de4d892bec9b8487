/*
 * A password-reset dialog that uses a phone number and an SMS code. Layout and view ids are looked
 * up by resource name through CheckUtils at runtime. Click listeners and the countdown timer are
 * created in onShown. onClick validates the input, then sends a change-password request through
 * ApiClient with a LoginHandler that handles the response. Each click is reported with "0" first,
 * and validation failures send a second report with "-1".
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.net.ApiClient;

public class ResetPwdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * View references are filled in initViews and are valid only after the layout has been
     * inflated.
     */
    private EditText etUser, etPassword, etCode;
    private Button btnConfirm;
    /**
     * Created in onShown, so onDismiss relies on onShown having run first.
     */
    private VerifyCodeTimer codeTimer;
    private TextView tvKefu, tvGetCode, tvRegister, tvLogin;

    public ResetPwdDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name rather than through an R constant.
        return CheckUtils.getLayoutId(getContext(), "gz_dialog_resetpwd");
    }

    @Override
    protected void initViews() {
        // Every id lookup uses a string name, and each string must match an id in the named layout
        // or findViewById returns null.
        tvKefu = findViewById(CheckUtils.getId(getContext(), "tv_kefu"));
        tvGetCode = findViewById(CheckUtils.getId(getContext(), "tv_hqyzm"));
        tvRegister = findViewById(CheckUtils.getId(getContext(), "tv_register"));
        tvLogin = findViewById(CheckUtils.getId(getContext(), "tv_login"));
        etUser = findViewById(CheckUtils.getId(getContext(), "et_user"));
        etCode = findViewById(CheckUtils.getId(getContext(), "et_yzm"));
        etPassword = findViewById(CheckUtils.getId(getContext(), "et_pwd"));
        btnConfirm = findViewById(CheckUtils.getId(getContext(), "gz_btn_login"));
    }

    @Override
    protected void onShown() {
        // Listeners are attached here rather than in initViews, so the views react to clicks only
        // once the dialog has been shown.
        btnConfirm.setOnClickListener(this);
        tvKefu.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        codeTimer = new VerifyCodeTimer(tvGetCode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing cancels any running countdown and re-enables the code button, so reopening
        // the dialog does not show a stale timer.
        codeTimer.resetButton();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared one after another. The order of
        // these branches does not matter, because each id is distinct.
        int id = v.getId();
        if (id == CheckUtils.getId(getContext(), "gz_btn_login")) {
            // The confirm tap is reported before validation. A failed check adds a "-1" report for
            // the same event.
            ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_confirm_modify","0");
            String user = etUser.getText().toString().trim();
            String pwd = etPassword.getText().toString().trim();
            String code = etCode.getText().toString().trim();

            // Checks run in a fixed order and only the first failure is shown. For example, an
            // empty phone with a short password reports only the phone.
            if (TextUtils.isEmpty(user)) {
                showToast("手机号不能为空");
                ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_confirm_modify","-1");
            } else if (TextUtils.isEmpty(pwd)) {
                showToast("新密码不能为空");
                ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_confirm_modify","-1");
            } else if (pwd.length() < 6) {
                showToast("密码长度不能少于6位");
                ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_confirm_modify","-1");
            } else if (TextUtils.isEmpty(code)) {
                ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_confirm_modify","-1");
                showToast("验证码不能为空");
            } else {
                // The account carries both the plain password and its CheckUtils encoding, and
                // LoginHandler receives the same object.
                Account account = new Account();
                account.setUserName(user);
                account.setPassword(pwd);
                account.setUserPassword(CheckUtils.encodePassword(pwd));
                account.setVerifyCode(code);
                account.setSource("ANDROIDSDK");
                // The overlay is shown before the asynchronous request starts.
                showOverlay();
                ApiClient.API.changePassword(getContext(), account, new LoginHandler(getContext(), null, null, this, account));
            }
        } else if (id == CheckUtils.getId(getContext(), "tv_kefu")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_service","0");
            SdkManager.GZYX.showKefuWeb();
        } else if (id == CheckUtils.getId(getContext(), "tv_hqyzm")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_validCode","0");
            String user = etUser.getText().toString().trim();
            // A phone number is required before the countdown starts or an SMS is requested.
            if (TextUtils.isEmpty(user)) {
                showToast("手机号不能为空");
                return;
            }
            // The timer takes the trimmed phone and sends the SMS request itself after starting
            // the countdown.
            codeTimer.startCountDown(getContext(), user);
        } else if (id == CheckUtils.getId(getContext(), "tv_register")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_reg","0");
             SdkManager.GZYX.showRegisterDialog();
        } else if (id == CheckUtils.getId(getContext(), "tv_login")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "forget_btn_login","0");
             SdkManager.GZYX.showLoginDialog();
        }
    }
}
