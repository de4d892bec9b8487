/*
 * The example game: an Activity that starts the SDK the way a game does (GZYX init, login, pay,
 * submitData, float menu, exitApp), run under Robolectric, its Android host, against the local
 * server stand-in of stubs/server. Each callback the SDK returns is printed, and each screen the
 * SDK shows is saved as a PNG in target/screens/. Run: see README.md.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.melrolor.sdk.dialog.JsBridge;
import com.melrolor.sdk.floatview.FloatMenuView;
import com.melrolor.sdk.net.ApiConfig;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.openapi.User;
import com.sdk.guozi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game's flow in order: register, role data, float menu, pay and exit. Native
 * graphics mode makes view.draw paint real pixels, so the saved PNGs show the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame {

    /** The game's own screen: it starts the SDK and asks for a login. */
    public static class GameActivity extends Activity {
        /**
         * Set by the login callback. play waits for it to become non-null before it reads the user
         * id for the role data.
         */
        User user;
        /**
         * play sets this to null before each SDK call and then polls until it is set again, so
         * each wait only ends on that call's own result.
         */
        String lastResult;

        /**
         * One callback is shared by createRole, submitData, pay and exitApp. Both branches record
         * text the same way, so a wait ends on failure as well as on success.
         */
        final GZCallback printer = new GZCallback() {
            @Override
            public void onSuccess(int code, String desc) {
                lastResult = "onSuccess(" + code + ", " + desc + ")";
                System.out.println("[game] " + lastResult);
            }

            @Override
            public void onFailure(int code, String desc) {
                lastResult = "onFailure(" + code + ", " + desc + ")";
                System.out.println("[game] " + lastResult);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
            // The game id "1001" and the key "example-sign-key" match the values play gives
            // LocalServer, so the server accepts this game's requests.
            GZYX.init(this, "1001", "7", "example-sign-key");
            GZYX.login(this, new GZLoginCallback() {
                @Override
                public void login(int code, User u) {
                    user = u;
                    System.out.println("[game] login(" + code + ", user_id=" + u.getUser_id()
                            + ", nickname=" + u.getNickname() + ", is_register=" + u.is_register() + ")");
                }

                @Override
                public void switchAccount(int code) {
                    System.out.println("[game] switchAccount(" + code + ")");
                }
            });
        }
    }

    @Test
    public void play() throws Exception {
        // ApiConfig.baseUrl must be set before the activity is built, because onCreate already
        // sends init and login requests.
        LocalServer server = new LocalServer("1001", "example-sign-key");
        ApiConfig.baseUrl = server.url();
        System.out.println("[example] local server at " + server.url());
        try {
            // setup runs onCreate, which calls init and then login, so the login dialog is already
            // open when screen captures it on the next line.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            // one-click register with the account the dialog suggests
            screen("1-register").findViewById(R.id.gz_btn_login).performClick();
            // await gives up after 10 seconds without an error. If login never arrived, game.user
            // is still null and the next lines fail on it.
            await(() -> game.user != null);

            Map<String, String> role = new HashMap<>();
            role.put("user_id", game.user.getUser_id());
            role.put("role_id", "r1");
            role.put("role_name", "剑客");
            role.put("server_id", "s1");
            GZYX.createRole(game, role, game.printer);
            await(() -> game.lastResult != null);
            // Cleared between createRole and submitData; otherwise the second wait would return at
            // once on createRole's result.
            game.lastResult = null;
            GZYX.submitData(game, role, game.printer);
            await(() -> game.lastResult != null);
            ((ViewGroup) floatMenu()).getChildAt(0).performClick();
            // Gives the click's effects 300 ms of main-looper time to run before the menu is
            // drawn.
            idle(300);
            save("2-float-menu", floatMenu());

            game.lastResult = null;
            Map<String, String> order = new HashMap<>();
            order.put("amount", "6");
            GZYX.pay(game, order, game.printer);
            Dialog pay = screen("3-pay");
            // The pay page's WebView is taken as the first child of gz_fl_content.
            WebView page = (WebView) ((ViewGroup) pay.findViewById(R.id.gz_fl_content)).getChildAt(0);
            String html;
            // Robolectric's WebView records the URL it was asked to load but fetches nothing, so
            // the test downloads the HTML itself.
            try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Captures the single-quoted argument of the first payAlipay('...') in the page. With
            // no match, the Alipay step and its wait are skipped.
            Matcher alipay = Pattern.compile("payAlipay\\('([^']*)'\\)").matcher(html);
            if (alipay.find()) {
                System.out.println("[example] the pay page's Alipay button: " + alipay.group(1));
                ((JsBridge) shadowOf(page).getJavascriptInterface("JSModel")).payAlipay(alipay.group(1));
                await(() -> game.lastResult != null);
            }

            game.lastResult = null;
            GZYX.exitApp(game, game.printer);
            // exitApp opens a dialog; clicking gz_btn_exit in it is what produces the callback
            // that is awaited below.
            screen("4-exit").findViewById(R.id.gz_btn_exit).performClick();
            await(() -> game.lastResult != null);
        } finally {
            // Runs even when a step throws, so SDK state and the server's socket do not outlive
            // this test.
            GZYX.destroy();
            server.stop();
        }
    }

    /**
     * Idles 300 ms so pending dialog shows complete, then saves the newest dialog's decor view. If
     * no dialog has shown, getLatestDialog gives null and getWindow throws.
     */
    private static Dialog screen(String name) throws IOException {
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(name, dialog.getWindow().getDecorView());
        return dialog;
    }

    /**
     * Scans the root views held by WindowManagerGlobal and returns the first FloatMenuView. It
     * throws if no root is one.
     */
    private static View floatMenu() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof FloatMenuView) {
                return root;
            }
        }
        throw new IllegalStateException("no float menu");
    }

    private static void save(String name, View view) throws IOException {
        // A view that has not been laid out reports 0, so it is drawn on a 480 by 800 bitmap
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark gray first, so transparent parts of the view stand out in the PNG.
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        // The path is relative to the working directory; mkdirs creates target/screens the first
        // time.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] screen saved: " + file);
    }

    private static void idle(long millis) {
        // Advances Robolectric's paused main-looper clock by millis and runs every task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to 10 s of wall time. Each round advances the main looper 50 ms so posted
     * callbacks run, and sleeps 10 ms so OkHttp and the server threads can progress.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(10);
        }
    }
}
