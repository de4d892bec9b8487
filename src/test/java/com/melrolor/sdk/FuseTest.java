/*
 * Drives the FuseSDK layer end to end against the local test server, checking that it inits, logs
 * in through the SDK's register dialog, forwards role data and opens the pay page. The LSDK result
 * listener appends every value it reports to results, so the list's size shows which step has
 * finished: one entry after init, two after login. A separate test checks GiftBagAdapter's rows
 * and its operate click.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.model.bean.GiftBag;
import com.EldaLio.module.user.fragment.giftBag.adapter.GiftBagAdapter;
import com.EldaLio.remote.ApiManager;
import com.EldaLio.remote.bean.FuseInitDao;
import com.EldaLio.remote.bean.LoginDao;
import com.EldaLio.remote.bean.PayOrderDao;
import com.EldaLio.sdk.FuseSDK;
import com.EldaLio.sdk.LSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrolor.sdk.net.ApiConfig;
import com.melrolor.sdk.openapi.GZYX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FuseTest extends SdkTestBase {

    /**
     * Values from the LSDK result listener in arrival order: index 0 is the init message, index 1
     * the login result.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Must run before any FuseSDK login; it asserts exactly one result, the init success text.
     */
    private void initFuse() {
        FuseInitDao init = new FuseInitDao();
        init.setGame_id(GAME_ID);
        init.setChannel_id("7");
        init.setSECRET(SIGN_KEY);
        // The listener is set before init so that init's own report is caught.
        LSDK.getInstance().setResultListener((code, data) -> results.add(data));
        FuseSDK.getInstance().init(activity, init);
        await(() -> results.size() == 1);
        assertEquals("初始化成功", results.get(0));
    }

    /** Registers name through FuseSDK.login; returns what the game then receives. */
    private LoginDao fuseLogin(String name) {
        // FuseSDK login shows the register dialog, which is filled with name; the second result is
        // the LoginDao the game gets.
        initFuse();
        FuseSDK.getInstance().login(activity);
        fillRegisterDialog(name);
        await(() -> results.size() == 2);
        return (LoginDao) results.get(1);
    }

    @Test
    public void fuseLoginHandsTheGameItsLoginDao() {
        LoginDao dao = fuseLogin("fuse01");
        // The uid matches the user GZYX stored, and the token is 32 characters long.
        assertEquals(GZYX.getUserInfo(activity).getUser_id(), dao.getUid());
        assertEquals("fuse01", dao.getUser_name());
        assertEquals(32, dao.getToken().length());
    }

    @Test
    public void aFailedFuseRequestShowsItsErrorAndTheNextOneReconnects() {
        // The service is built while the base URL points under /gone, then the URL is restored;
        // the test expects the next login request to fail with a 404 toast and the one after to
        // reach the server again.
        ApiConfig.baseUrl = server.url() + "/gone";
        ApiManager.getInstance().refresh();
        ApiManager.getInstance().getService();
        ApiConfig.baseUrl = server.url();
        initFuse();
        FuseSDK.getInstance().login(activity);
        fillRegisterDialog("fuse02");
        // The toast text begins with a space; no second result arrives after the failure.
        await(() -> " network error404".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, results.size());

        FuseSDK.getInstance().login(activity);
        await(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof LoginDao);
    }

    @Test
    public void giftBagAdapterShowsEachBagAndReportsItsOperation() {
        // Two bags, the second with only a name, so its row must still bind.
        List<GiftBag> bags = new Gson().fromJson("[{\"name\":\"新手礼包\",\"description\":\"金币x100\","
                + "\"endTime\":\"2027-01-31\"},{\"name\":\"VIP礼包\"}]", new TypeToken<List<GiftBag>>() { }.getType());
        GiftBagAdapter adapter = new GiftBagAdapter(bags);
        List<GiftBag> operated = new ArrayList<>();
        adapter.setOnOperateListener(operated::add);
        ListView list = new ListView(activity);
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, list);
        assertTrue(shows(row, "新手礼包") && shows(row, "金币x100") && shows(row, "2027-01-31"));
        // The operate click reports the bag of that row to the listener.
        row.findViewById(com.sdk.guozi.R.id.l_item_gift_bag_operate).performClick();
        assertEquals(bags.get(0), operated.get(0));

        // Passing the row back as convertView must reuse it and rebind it to bag 1's name.
        View reused = adapter.getView(1, row, list);
        assertEquals(row, reused);
        assertEquals("VIP礼包", ((TextView) reused.findViewById(com.sdk.guozi.R.id.l_item_gift_bag_name)).getText().toString());
    }

    @Test
    public void fuseRoleDataAndPaymentGoThroughGzyx() {
        LoginDao dao = fuseLogin("fuse03");

        ExtraDataInfo role = new ExtraDataInfo();
        role.setScene_Id("createRole");
        role.setRoleId("r9");
        role.setRoleName("法师");
        role.setServerId("s2");
        FuseSDK.getInstance().setExtData(activity, role);
        // The createRole scene reaches the server's role list with the logged-in uid as user_id.
        await(() -> server.roles.size() == 1);
        assertEquals("法师", server.roles.get(0).get("role_name"));
        assertEquals(dao.getUid(), server.roles.get(0).get("user_id"));

        PayOrderDao order = new PayOrderDao();
        order.setOrderId("T100");
        order.setRoleId("r9");
        order.setAmount("6.00");
        order.setProductId("gem60");
        FuseSDK.getInstance().payment(activity, order);
        String url = shadowOf(shownPage()).getLastLoadedUrl();
        // The amount in yuan becomes total_fee in fen: "6.00" gives 600, and below "2.10" gives
        // 210.
        assertTrue(url, url.contains("/pay/SdkPay/newPay") && url.contains("total_fee=600") && url.contains("trade_id=T100"));

        order.setAmount("2.10");
        FuseSDK.getInstance().payment(activity, order);
        url = shadowOf(shownPage()).getLastLoadedUrl();
        assertTrue(url, url.contains("total_fee=210"));
    }
}
