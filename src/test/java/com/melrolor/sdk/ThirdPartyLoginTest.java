/*
 * Tests the third-party login buttons of the login dialog. QQ is not installed, so the sign-in
 * intent the SDK starts is only recorded by Robolectric. answerQq takes that request and hands a
 * made-up QQ reply back through GZYX.onActivityResult. The tests then wait for either a user in
 * users or a message shown in the dialog.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.melrolor.sdk.openapi.GZYX;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ThirdPartyLoginTest extends SdkTestBase {

    /** Opens the login dialog, from the register dialog that a first login shows. */
    private Dialog loginDialog() {
        // A first login shows the register dialog; tv_login switches it to the login dialog, which
        // shownDialog then returns.
        login();
        view(shownDialog(), "tv_login").performClick();
        return shownDialog();
    }

    private void answerQq(String openid, int ret) {
        ShadowActivity shadow = shadowOf(activity);
        // Waits until the SDK has started its sign-in request. getNextStartedActivityForResult
        // then takes it, so a later peek does not see it again.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The appid is expected to be qq plus the game id, the qq_appid that the server's init
        // data gives.
        assertEquals("qq" + GAME_ID, request.intent.getStringExtra("appid"));
        // Answers with the request's own request code and RESULT_OK, the only combination the QQ
        // stub passes on as a reply. The ret argument decides whether the reply is a success.
        GZYX.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"ret\":" + ret + ",\"msg\":\"QQ登录失败\",\"openid\":\"" + openid + "\",\"access_token\":\"t1\","
                        + "\"expires_in\":\"7776000\",\"nickname\":\"小Q\",\"gender\":\"男\","
                        + "\"figureurl_qq_2\":\"http://q/1.png\"}"));
    }

    @Test
    public void qqSignInReturnsTheUser() {
        view(loginDialog(), "gz_iv_qq").performClick();
        answerQq("openid-1", 0);
        await(() -> users.size() == 1);
        assertEquals("小Q", users.get(0).getNickname());
        // The server marks the user as registered the first time it sees a source and openid pair.
        assertTrue(users.get(0).is_register());
        assertFalse(server.authLogins.get(0).containsKey("gzyx_sign"));
    }

    @Test
    public void qqRefusalShowsQqsMessage() {
        Dialog dialog = loginDialog();
        view(dialog, "gz_iv_qq").performClick();
        // A nonzero ret: the dialog is expected to show the reply's msg text, and no user is
        // returned.
        answerQq("openid-2", 100030);
        await(() -> shows(dialog.getWindow().getDecorView(), "QQ登录失败"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void wechatSignInWithoutWechatAsksForAnotherWay() {
        Dialog dialog = loginDialog();
        view(dialog, "gz_iv_wx").performClick();
        // WeChat is not installed on the Robolectric device, so the dialog is expected to ask for
        // another way to log in.
        await(() -> shows(dialog.getWindow().getDecorView(), "您没有安装微信，请选择其他方式登录"));
        assertTrue(users.isEmpty());
    }
}
