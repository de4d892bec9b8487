/*
 * Tests the SMS code paths of registering and resetting a password. PHONE matches the server's
 * pattern of 1 followed by ten digits, so the server only creates or changes that account with the
 * code it last sent. The tests read that code through lastSmsCode, and they type both a wrong code
 * and the right one.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolor.sdk.dialog.ResetPwdDialog;
import com.melrolor.sdk.dialog.SdkManager;
import com.melrolor.sdk.openapi.GZYX;

import org.junit.Test;

public class VerifyCodeTest extends SdkTestBase {

    /**
     * Eleven digits starting with 1, so the server treats it as a phone number.
     */
    private static final String PHONE = "13800138000";

    private Dialog openRegister() {
        login();
        return shownDialog();
    }

    private void type(Dialog dialog, String field, String text) {
        ((EditText) view(dialog, field)).setText(text);
    }

    /** A phone number registers only with the code the server texted to it. */
    private void registerPhone(String password) {
        Dialog register = openRegister();
        type(register, "et_user", PHONE);
        type(register, "et_pwd", password);
        view(register, "gz_btn_login").performClick();
        // The first click carries no code; the test waits until the server has sent a code to
        // PHONE.
        await(() -> server.lastSmsCode(PHONE) != null);
        // After that click, the code field must be visible. The get-code button must also be
        // disabled, its text ending in s during the countdown.
        assertEquals(View.VISIBLE, view(register, "fl_yzm").getVisibility());
        TextView getCode = view(register, "tv_hqyzm");
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("s"));

        // The server's codes are 100000 to 999999, so 000000 never matches; the choice of 111111
        // only guards against a code equal to 000000.
        type(register, "et_yzm", "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        view(register, "gz_btn_login").performClick();
        await(() -> shows(register.getWindow().getDecorView(), "验证码错误"));

        // On success the server removes the code, so it cannot be used twice.
        type(register, "et_yzm", server.lastSmsCode(PHONE));
        view(register, "gz_btn_login").performClick();
        await(() -> users.size() == 1);
        assertTrue(users.get(0).is_register());
    }

    @Test
    public void registerWithTheTextedCode() {
        registerPhone("first1");
        // The server sets a new account's nickname to its name, here the phone number.
        assertEquals(PHONE, GZYX.getUserInfo(activity).getNickname());
    }

    @Test
    public void resetPasswordWithTheTextedCodeLogsIn() {
        registerPhone("first1");
        SdkManager.GZYX.showLoginDialog();
        view(shownDialog(), "tv_zhaohui").performClick();
        Dialog reset = shownDialog();
        assertTrue(reset instanceof ResetPwdDialog);
        type(reset, "et_user", PHONE);
        type(reset, "et_pwd", "second2");
        // Registration used up the server's code for PHONE, so any code fails here.
        type(reset, "et_yzm", "123");
        view(reset, "gz_btn_login").performClick();
        await(() -> shows(reset.getWindow().getDecorView(), "验证码错误"));

        view(reset, "tv_hqyzm").performClick();
        // The old code was removed, so a non-null code here means tv_hqyzm made the server send a
        // new one.
        await(() -> server.lastSmsCode(PHONE) != null);
        type(reset, "et_yzm", server.lastSmsCode(PHONE));
        view(reset, "gz_btn_login").performClick();
        await(() -> users.size() == 2);
        // The second callback is the reset's login. The server changes the existing account's
        // password and replies with the same user_id.
        assertEquals(users.get(0).getUser_id(), users.get(1).getUser_id());
        assertNotNull(GZYX.getUserInfo(activity));
    }
}
