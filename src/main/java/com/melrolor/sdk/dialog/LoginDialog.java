/*
 * Shows the account login form, fills it from the stored account, and sends each tapped view to a
 * click report and an action. Password login checks both fields and passes an Account to
 * SdkManager.GZYX.autoLogin. QQ and WeChat taps show an overlay and run the ThirdPartyManager
 * login. On success they build an Account from the returned JSON and send it to
 * ApiClient.API.loginByThirdParty with a LoginHandler. Taps are reported with status "0" and the
 * failures caught here with "-1". Where a failure follows showOverlay, the overlay is hidden.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.dispatch.ResultCallback;
import com.melrolor.sdk.dispatch.ThirdPartyManager;
import com.melrolor.sdk.net.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog implements View.OnClickListener {

    private EditText userInput, pwdInput;
    private TextView forgetView, registerView, serviceView;
    private Button loginButton;
    private ImageView qqIcon, wxIcon;

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout and every view id are looked up by name through CheckUtils, so each name used
        // here must match the names of the layout's resources.
        return CheckUtils.getLayoutId(getContext(), "gz_dialog_login");
    }

    @Override
    protected void initViews() {
        userInput = findViewById(CheckUtils.getId(getContext(), "et_user"));
        pwdInput = findViewById(CheckUtils.getId(getContext(), "et_pwd"));
        forgetView = findViewById(CheckUtils.getId(getContext(), "tv_zhaohui"));
        registerView = findViewById(CheckUtils.getId(getContext(), "tv_register"));
        loginButton = findViewById(CheckUtils.getId(getContext(), "gz_btn_login"));
        serviceView = findViewById(CheckUtils.getId(getContext(), "tv_login_kefu"));
        qqIcon = findViewById(CheckUtils.getId(getContext(), "gz_iv_qq"));
        wxIcon = findViewById(CheckUtils.getId(getContext(), "gz_iv_wx"));

        // Every clickable view routes to onClick below, which tells them apart by looking up the
        // same id names again, so a name changed here must also change there.
        forgetView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);

    }

    @Override
    protected void onShown() {
        // loadAccount may return null when nothing is stored. Each field is filled only when its
        // stored value is non-empty, so a saved username without a password leaves the password
        // field untouched.
        Account account = SdkManager.GZYX.loadAccount(getContext());
        if (account != null) {
            if (!CheckUtils.isEmpty(account.getUserName())) {
                userInput.setText(account.getUserName());
            }
            if (!CheckUtils.isEmpty(account.getPassword())) {
                pwdInput.setText(account.getPassword());
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //nothing
    }

    @Override
    public void onClick(View v) {
        // Each branch first reports the tap with status "0" under its own key, then acts. The id
        // lookups run in order on every click, and a view that matches none of the names does
        // nothing.
        int vid = v.getId();
        if (vid == CheckUtils.getId(getContext(), "tv_zhaohui")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_forget", "0");
            SdkManager.GZYX.showResetPwdDialog();
        } else if (vid == CheckUtils.getId(getContext(), "gz_btn_login")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_login", "0");
            login();
        } else if (vid == CheckUtils.getId(getContext(), "tv_register")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_register", "0");
            SdkManager.GZYX.showRegisterDialog();
        } else if (vid == CheckUtils.getId(getContext(), "tv_login_kefu")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_service", "0");
            SdkManager.GZYX.showKefuWeb();
        } else if (vid == CheckUtils.getId(getContext(), "gz_iv_qq")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_qq", "0");
            // The overlay is hidden only on the failure and parse-error paths below. On success it
            // is left up, and the request goes to a LoginHandler that gets this dialog as its
            // second argument, the slot the register form leaves null.
            showOverlay();
            ThirdPartyManager.getInstance().loginQq(CheckUtils.getActivity(getContext()), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // getString throws JSONException for any absent key, so a response missing
                        // even the avatar URL ends in the catch. There the tap is reported with
                        // "-1" and the overlay is hidden, with no toast.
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
                        // QQ gives gender as text, which is mapped to a code: 男 gives "1", 女 gives
                        // "2", and any other value gives "0".
                        account.setSex("男".equals(sex) ? "1" : (
                                "女".equals(sex) ? "2" : "0"
                        ));
                        account.setHeadimgurl(url);
                        account.setSource("QQ");

                        // No username or password is set; the account carries only the third-party
                        // identity and profile, with source "QQ".
                        ApiClient.API.loginByThirdParty(getContext(), account, new LoginHandler(getContext(), LoginDialog.this, null, null, account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_qq", "-1");
                        hideOverlay();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_qq", "-1");
                    hideOverlay();
                    showToast(msg);
                }
            });
        } else if (vid == CheckUtils.getId(getContext(), "gz_iv_wx")) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_wx", "0");
            showOverlay();
            ThirdPartyManager.getInstance().loginWechat(CheckUtils.getActivity(getContext()), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String openId = json.getString("openid");
                        String unionid = json.getString("unionid");
                        String nickname = json.getString("nickname");
                        // WeChat's sex value is stored unchanged, unlike the QQ branch, which maps
                        // text to a code. The unionid, country and province keys are required too,
                        // and a missing one ends in the catch below.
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

                        ApiClient.API.loginByThirdParty(getContext(), account, new LoginHandler(getContext(), LoginDialog.this, null, null, account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_wx", "-1");
                        hideOverlay();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_wx", "-1");
                    hideOverlay();
                    showToast(msg);
                }
            });
        }

    }

    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty and is rejected
     * before any overlay or request.
     */
    private void login() {
        String user = userInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_login", "-1");
            showToast(CheckUtils.getStringId(getContext(), "gz_login_tosat_user"));
        } else if (TextUtils.isEmpty(pwd)) {
            ApiClient.API.reportClick(getContext().getApplicationContext(), "login_btn_login", "-1");
            showToast("密码不能为空");
        } else {
            Account account = new Account();
            account.setUserName(user);
            account.setPassword(pwd);
            // The account carries the trimmed password both as typed and in the form
            // CheckUtils.encodePassword produces, and isLogin "1" marks an ordinary login.
            account.setUserPassword(CheckUtils.encodePassword(pwd));
            account.setIsLogin("1");
            account.setSource("ANDROIDSDK");
            showOverlay();
            // The dialog itself is passed to autoLogin, and the overlay shown just above is still
            // up when this method returns. The validation failures above report "-1" and show a
            // toast without ever raising it.
            SdkManager.GZYX.autoLogin(getContext(), account, this, null, null);
        }
    }

}
