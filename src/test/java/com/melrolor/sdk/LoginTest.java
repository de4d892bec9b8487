/*
 * Walks the login flows through their dialogs: registering and then auto-login of the saved
 * account, quick register, a wrong password and the switch-account bar. The users list and the
 * switches count in the base class record what the game's login callbacks receive, and the tests
 * wait on them.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.melrolor.sdk.dialog.LoginDialog;
import com.melrolor.sdk.dialog.RegisterDialog;
import com.melrolor.sdk.openapi.GZYX;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestBase {

    @Test
    public void registerThenAutoLoginOfTheSavedAccount() {
        login();
        // With no saved account, login opens the register dialog first.
        assertTrue(shownDialog() instanceof RegisterDialog);
        fillRegisterDialog("player01");
        await(() -> users.size() == 1);
        assertTrue(users.get(0).is_register());
        assertEquals("player01", GZYX.getUserInfo(activity).getNickname());

        // The second login signs the saved account in by itself: same id, and is_register is now
        // false.
        login();
        await(() -> users.size() == 2);
        assertEquals(users.get(0).getUser_id(), users.get(1).getUser_id());
        assertFalse(users.get(1).is_register());
    }

    @Test
    public void quickRegisterRegistersTheAccountItFilledIn() {
        login();
        // tapped at once, before the window gives a field focus
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Quick register fills the name in at once; that name must be the one registered.
        view(dialog, "tv_register").performClick();
        String name = ((EditText) view(dialog, "et_user")).getText().toString();
        view(dialog, "gz_btn_login").performClick();
        await(() -> users.size() == 1);
        assertEquals(name, users.get(0).getNickname());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        login();
        view(shownDialog(), "tv_login").performClick();
        Dialog dialog = shownDialog();
        assertTrue(dialog instanceof LoginDialog);
        view(dialog, "gz_btn_login").performClick();
        // The empty login is still reported to the server, as two clicks, one carrying "-1".
        await(() -> server.clicks("login_btn_login").size() == 2);
        assertTrue(server.clicks("login_btn_login").contains("-1"));
        ((EditText) view(dialog, "et_user")).setText("nobody");
        ((EditText) view(dialog, "et_pwd")).setText("secret");
        view(dialog, "gz_btn_login").performClick();
        // The server's error text must appear in the dialog, and no user reaches the game.
        await(() -> shows(dialog.getWindow().getDecorView(), "账号或密码错误"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void switchAccountBarAfterAutoLoginForgetsTheUser() {
        register("player02");
        login();
        await(() -> users.size() == 2);
        View decor = activity.getWindow().getDecorView();
        // The switch-account bar shows after auto-login; tapping it calls the switch callback once
        // and forgets the stored user.
        await(() -> shows(decor, "切换账号"));
        find(decor, "切换账号").performClick();
        assertEquals(1, switches);
        assertNull(GZYX.getUserInfo(activity));
    }
}
