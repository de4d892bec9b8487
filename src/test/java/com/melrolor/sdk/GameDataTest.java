/*
 * Checks what the game's data calls do on the server and in the floating menu: role submission and
 * creation, the unread badge, dragging, destroy and re-login, the exit dialog, and the account and
 * kefu pages the menu opens. Every call reports through one GZCallback that appends "ok code" or
 * "fail code" to results, so tests wait on the list's size. The float menu is found among the
 * window roots rather than in the activity's views.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.melrolor.sdk.floatview.FloatMenuView;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.openapi.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameDataTest extends SdkTestBase {

    private final List<String> results = new ArrayList<>();

    private final GZCallback callback = new GZCallback() {
        @Override
        public void onSuccess(int code, String desc) {
            results.add("ok " + code);
        }

        @Override
        public void onFailure(int code, String desc) {
            results.add("fail " + code);
        }
    };

    /**
     * No game_id in the map; dataForAnotherGameFails adds one to see the call rejected.
     */
    private Map<String, String> role(User user) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("role_id", "r1");
        params.put("role_name", "剑客");
        params.put("server_id", "s1");
        return params;
    }

    /**
     * Searches every window root for the FloatMenuView and fails the test when none is attached.
     */
    private View floatMenu() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof FloatMenuView) {
                return root;
            }
        }
        throw new AssertionError("no float menu");
    }

    @Test
    public void submitDataRecordsTheRoleAndBadgesTheFloatMenuWithUnreadMessages() {
        User user = register("role01");
        // No unread badge before the first submit.
        assertFalse(shows(floatMenu(), "1"));
        GZYX.submitData(activity, role(user), callback);
        // The test server answers a role submission with one unread message, which shows as a "1"
        // badge.
        await(() -> results.size() == 1 && shows(floatMenu(), "1"));
        assertEquals("ok 0", results.get(0));
        assertEquals("剑客", server.roles.get(0).get("role_name"));
        assertEquals(user.getUser_id(), server.roles.get(0).get("user_id"));

        GZYX.createRole(activity, role(user), callback);
        await(() -> results.size() == 2);
        // createRole records a second role just as submitData does.
        assertEquals(2, server.roles.size());
    }

    @Test
    public void floatMenuFollowsAStraightDragAndLeavesWithTheSdk() {
        register("role04");
        FloatMenuView menu = (FloatMenuView) floatMenu();
        View logo = menu.getChildAt(0);
        // Down at x 30, move to x 80 with only 1 pixel of vertical drift: the menu's x must follow
        // by 80 - 30 = 50.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 31, 0));
        assertEquals(50, ((WindowManager.LayoutParams) menu.getLayoutParams()).x);

        // destroy must detach the menu, and the next login must add a new one rather than reusing
        // the old view.
        GZYX.destroy();
        assertFalse(menu.isAttachedToWindow());
        login();
        assertNotSame(menu, floatMenu());
    }

    @Test
    public void dataForAnotherGameFails() {
        Map<String, String> params = role(register("role02"));
        params.put("game_id", "9999");
        GZYX.submitData(activity, params, callback);
        await(() -> results.size() == 1);
        // A game_id other than the SDK's fails with code 2, and nothing is stored.
        assertEquals("fail 2", results.get(0));
        assertTrue(server.roles.isEmpty());
    }

    @Test
    public void exitDialogReportsOnlyTheConfirmedExit() {
        GZYX.exitApp(activity, callback);
        // Cancel closes the dialog without calling back; only the exit button reports "ok 0".
        view(shownDialog(), "gz_btn_cancel").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());

        GZYX.exitApp(activity, callback);
        view(shownDialog(), "gz_btn_exit").performClick();
        assertEquals("ok 0", results.get(0));
    }

    @Test
    public void floatMenuOpensTheAccountPageWhichReadsTheMessagesAndTheKefuPage() throws IOException {
        User user = register("role03");
        GZYX.submitData(activity, role(user), callback);
        await(() -> shows(floatMenu(), "1"));

        // Opening the account page reads the messages, so the next submit leaves the badge at "0".
        floatMenu().findViewById(com.sdk.guozi.R.id.gz_tv_account).performClick();
        assertTrue(fetch(shownPage()).contains("用户 " + user.getUser_id()));
        GZYX.submitData(activity, role(user), callback);
        await(() -> results.size() == 2 && shows(floatMenu(), "0"));

        floatMenu().findViewById(com.sdk.guozi.R.id.gz_tv_feedback).performClick();
        // The kefu page is served for this game's id.
        assertTrue(fetch(shownPage()).contains("游戏 " + GAME_ID + " 客服"));
    }
}
