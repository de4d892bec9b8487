package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolor.sdk.dialog.LoginDialog;
import com.melrolor.sdk.dialog.RegisterDialog;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.openapi.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    private final List<User> users = new ArrayList<>();
    private int switches;

    private void login() {
        GZYX.login(activity, new GZLoginCallback() {
            @Override
            public void login(int code, User user) {
                users.add(user);
            }

            @Override
            public void switchAccount(int code) {
                switches++;
            }
        });
    }

    @Test
    public void registerThenAutoLoginOfTheSavedAccount() {
        login();
        Dialog register = shownDialog();
        assertTrue(register instanceof RegisterDialog);
        ((EditText) view(register, "et_user")).setText("player01");
        ((EditText) view(register, "et_pwd")).setText("secret1");
        view(register, "gz_btn_login").performClick();
        await(() -> users.size() == 1);
        assertTrue(users.get(0).is_register());
        assertEquals("player01", GZYX.getUserInfo(activity).getNickname());

        login();
        await(() -> users.size() == 2);
        assertEquals(users.get(0).getUser_id(), users.get(1).getUser_id());
        assertFalse(users.get(1).is_register());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        login();
        view(shownDialog(), "tv_login").performClick();
        Dialog dialog = shownDialog();
        assertTrue(dialog instanceof LoginDialog);
        ((EditText) view(dialog, "et_user")).setText("nobody");
        ((EditText) view(dialog, "et_pwd")).setText("secret");
        view(dialog, "gz_btn_login").performClick();
        await(() -> shows(dialog.getWindow().getDecorView(), "账号或密码错误"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void switchAccountBarAfterAutoLoginForgetsTheUser() {
        register("player02");
        login();
        await(() -> users.size() == 1);
        View decor = activity.getWindow().getDecorView();
        await(() -> shows(decor, "切换账号"));
        find(decor, "切换账号").performClick();
        assertEquals(1, switches);
        assertNull(GZYX.getUserInfo(activity));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
