/*
 * Checks the pay flow from the pay page's JavaScript bridge to the game's callback, and WeChat's
 * pay answer at the entry activity. openPayPage registers a player, starts a pay of 6, keeps the
 * bridge that the page's WebView holds as "JSModel" and returns the page text, from which the
 * tests cut the order data the page would pass to the bridge. Each callback result is stored as
 * "ok" or "fail" with its code and text.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.melrolor.sdk.dialog.JsBridge;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.sdk.guozi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    private final List<String> results = new ArrayList<>();
    /**
     * Set by openPayPage; the tests call it as the page's script would.
     */
    private JsBridge bridge;

    /** Opens the pay dialog and returns the server's pay page. */
    private String openPayPage() throws IOException {
        register("payer01");
        Map<String, String> params = new HashMap<>();
        params.put("amount", "6");
        GZYX.pay(activity, params, new GZCallback() {
            @Override
            public void onSuccess(int code, String desc) {
                results.add("ok " + code + " " + desc);
            }

            @Override
            public void onFailure(int code, String desc) {
                results.add("fail " + code + " " + desc);
            }
        });
        WebView page = shownPage();
        bridge = (JsBridge) shadowOf(page).getJavascriptInterface("JSModel");
        return fetch(page);
    }

    @Test
    public void wechatPayWithoutWechatReachesTheGamesCallback() throws IOException {
        // Takes the order JSON from "var order={...};" in the page; the lazy match stops at the
        // first "};".
        Matcher order = Pattern.compile("var order=(\\{.*?\\});").matcher(openPayPage());
        assertTrue(order.find());
        assertEquals("6", server.orders.get(0).get("amount"));
        bridge.payWx(order.group(1));
        await(() -> !results.isEmpty());
        // With no WeChat to call, the game gets code 1 and the pay dialog is closed.
        assertEquals("fail 1 调用微信失败", results.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayAnswersUnpaid() throws IOException {
        // The Alipay order text is the quoted argument of payAlipay in the page.
        Matcher info = Pattern.compile("payAlipay\\('([^']*)'\\)").matcher(openPayPage());
        assertTrue(info.find());
        bridge.payAlipay(info.group(1));
        await(() -> !results.isEmpty());
        // The Alipay call answers unpaid, and the game gets code 2.
        assertEquals("fail 2 订单支付失败", results.get(0));
    }

    @Test
    public void badOrderJsonFailsWithoutLeavingTheDialogOpen() throws IOException {
        openPayPage();
        bridge.payWx("{}");
        await(() -> !results.isEmpty());
        // The failure text ends with the JSON it could not use.
        assertEquals("fail 1 请求参数错误{}", results.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A pay answer as WeChat sends it to the entry activity, signed with the library's checksum. */
    private static Intent wechatPayAnswer() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token, version, package and command extras are what the entry activity checks; the
        // test below removes the token to get a refused answer.
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    @Test
    public void payEntryActivityTakesWechatsAnswerAndRefusesOneNotFromWechat() {
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer()).setup().get();
        // A valid answer makes the entry activity finish itself and show a dialog with no toast.
        assertTrue(entry.isFinishing());
        shownDialog();
        assertNull(ShadowToast.getTextOfLatestToast());

        Intent forged = wechatPayAnswer();
        // Without the token the same answer is refused, and a toast says the parameters are
        // invalid.
        forged.removeExtra("wx_token_key");
        Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup();
        shownDialog();
        assertEquals("传入微信的参数不合法", ShadowToast.getTextOfLatestToast());
    }
}
