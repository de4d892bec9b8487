/*
 * Base class for Robolectric tests that drive the SDK's dialogs against a LocalServer on
 * 127.0.0.1. Before each test it starts a fresh server and points ApiConfig.baseUrl at it. It then
 * refreshes ApiManager, builds an Activity and initialises GZYX with the same game id and sign key
 * the server checks. After each test it tears GZYX down and then stops the server. Subclasses
 * chain the helpers: start login, find the shown dialog, fill and click its views by resource
 * name, then await until the login callback has filled users.
 */
package com.melrolor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.EldaLio.remote.ApiManager;
import com.melrolor.sdk.net.ApiConfig;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.openapi.User;
import com.melrolor.sdk.util.CheckUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game Activity, initialised against a fresh local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * GAME_ID and SIGN_KEY go to both the server and GZYX.init, so the signs the SDK sends match
     * the ones the server recomputes.
     */
    protected static final String GAME_ID = "1001";
    protected static final String SIGN_KEY = "test-sign-key";

    protected LocalServer server;
    protected Activity activity;
    /**
     * One entry per login callback, in the order they arrive; tests wait on its size and read
     * users by index.
     */
    protected final List<User> users = new ArrayList<>();
    protected int switches;

    @Before
    public void startGame() throws IOException {
        // Sends Android log output to the test's standard output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new LocalServer(GAME_ID, SIGN_KEY);
        // The server binds port 0 and gets a free port, so its address is only known here and must
        // be set before ApiManager is refreshed and GZYX is initialised.
        ApiConfig.baseUrl = server.url();
        ApiManager.getInstance().refresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GZYX.init(activity, GAME_ID, "7", SIGN_KEY);
        ApiConfig.debug = true;
    }

    @After
    public void stopGame() {
        GZYX.destroy();
        server.stop();
    }

    /** Runs the main looper, advancing its clock, until done holds. */
    protected void await(BooleanSupplier done) {
        // A ten-second wall-clock limit; fail throws an AssertionError, which ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the main looper's clock 50 ms, so delayed main-thread tasks run.
            // The real 10 ms sleep gives the server and network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Dialog shownDialog() {
        // Runs pending main-thread tasks first, so a dialog posted for showing is shown before the
        // latest one is read; gives null if no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Whether a view of the window shows this text, as the dialogs' error banners do. */
    protected static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The TextView under view that shows this text, or null. */
    protected static View find(View view, String text) {
        // Depth-first, children in order, exact text match; the first match found is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts GZYX.login; the users it returns are collected in users, switches are counted. */
    protected void login() {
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

    /** Registers a new player through the register dialog that GZYX.login opens first. */
    protected User register(String name) {
        // The user of this registration lands at index before, even if users already holds some.
        // For example, with one earlier user, before is 1: the wait ends once the size exceeds 1,
        // and users.get(1) is returned.
        int before = users.size();
        login();
        fillRegisterDialog(name);
        await(() -> users.size() > before);
        return users.get(before);
    }

    /** Registers name in the register dialog shown. */
    protected void fillRegisterDialog(String name) {
        // Always types the password secret1. A name of 1 followed by ten digits makes the server
        // ask for an SMS code instead of creating the account; VerifyCodeTest drives that case.
        Dialog dialog = shownDialog();
        ((EditText) view(dialog, "et_user")).setText(name);
        ((EditText) view(dialog, "et_pwd")).setText("secret1");
        view(dialog, "gz_btn_login").performClick();
    }

    /** The web dialog shown's WebView. */
    protected WebView shownPage() {
        // The web dialog holds its WebView as the first child of gz_fl_content.
        return (WebView) ((ViewGroup) view(shownDialog(), "gz_fl_content")).getChildAt(0);
    }

    /** The page the WebView loads, fetched here, as Robolectric's WebView loads none. */
    protected static String fetch(WebView page) throws IOException {
        // Reads the whole body as UTF-8 from the last URL the shadow recorded for this WebView.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected <T extends View> T view(Dialog dialog, String name) {
        // The name is resolved to an id through CheckUtils.getId. The cast to T is unchecked, so a
        // view of another type fails only where the caller uses it.
        return dialog.findViewById(CheckUtils.getId(activity, name));
    }
}
