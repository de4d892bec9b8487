/*
 * Static entry point that games call to drive the SDK; it keeps no state of its own and relies on
 * SdkManager.GZYX, ApiClient.API and stored preferences. init runs first: it fixes game_id,
 * channel_id and gzyx_sign in preferences, saves device parameters, reports a first install and
 * loads dynamic data. login picks a dialog based on the stored account. pay and showSDKWeb need a
 * stored User and otherwise open the login dialog.
 */
package com.melrolor.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.a.a.a.b;
import com.a.a.a.g;
import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.AppUtils;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.dialog.SdkManager;
import com.melrolor.sdk.dispatch.ThirdPartyManager;
import com.melrolor.sdk.net.ApiCallback;
import com.melrolor.sdk.net.ApiClient;
import com.melrolor.sdk.net.ApiConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GZYX {

    private GZYX() {
    }

    public static void init(Context ctx, String gameID, String channelID, String signKey) {
        // The debug flag is set before the argument check, so it applies even when init returns
        // early on an empty argument.
        ApiConfig.debug = SdkManager.GZYX.isDebug(ctx);
        if (CheckUtils.isEmpty(gameID) || CheckUtils.isEmpty(channelID) || CheckUtils.isEmpty(signKey)) {
            return;
        }
        // Preferences are written only when game_id or channel_id is missing, so values stored by
        // an earlier init win over later arguments; a stored game_id with an empty channel_id
        // rewrites both.
        if (CheckUtils.isEmpty(CheckUtils.getString(ctx, "game_id")) || CheckUtils.isEmpty(CheckUtils.getString(ctx, "channel_id"))) {
            //判断是不是美团改包
            b channelInfo = g.a(ctx);
            String gameId = null, channel = null, sign = null;
            // When g.a returns a non-null result, the three *_value keys of its map supply
            // candidate IDs and a sign key.
            if (channelInfo != null) {
                Map<String, String> cParams = channelInfo.a();
                gameId = cParams.get("game_id_value");
                channel = cParams.get("channel_id_value");
                sign = cParams.get("sign_key_value");
                Logger.print("使用了美团改渠道" + gameId + "cc=" + channel);
            }
            // Game and channel fall back together: if either candidate is empty, both come from
            // the arguments, so a mixed pair is never stored. The sign key falls back on its own.
            if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channel)) {
                gameId = gameID;
                channel = channelID;
                Logger.print("使用了默认渠道" + gameId + "cc=" + channel);
            }
            if (TextUtils.isEmpty(sign)) {
                sign = signKey;
            }
            CheckUtils.putString(ctx, "game_id", gameId);
            CheckUtils.putString(ctx, "channel_id", channel);
            CheckUtils.putString(ctx, "gzyx_sign", sign);
        }
        //保存设备参数
        SdkManager.GZYX.saveDeviceParams(ctx);
        // The report runs only while userInstall is not "0" and this is a first install; the flag
        // is written before the request, so a failed report is not retried on a later init.
        if (!"0".equals(CheckUtils.getString(ctx, "userInstall"))) {
            if (AppUtils.isFirstInstall(ctx)) {
                CheckUtils.putString(ctx, "userInstall", "0");
                //上报安装
                ApiClient.API.reportInstall(ctx, new ApiCallback() {
                    @Override
                    protected Object parseJson(JSONObject json) {
                        return convert(json);
                    }

                    @Override
                    protected void handleSuccess(Object result) {
                        JSONObject json = (JSONObject) result;
                        handleResult(json);
                    }

                    protected JSONObject convert(JSONObject json) {
                        return json;
                    }

                    // A response missing game_id or channel_id makes getString throw
                    // JSONException, which is printed and leaves preferences unchanged.
                    protected void handleResult(JSONObject json) {
                        try {
                            String gameId = json.getString("game_id");
                            String channel = json.getString("channel_id");
                            // Both values must be non-empty, but only channel_id is written back;
                            // game_id only gates the update.
                            if (!CheckUtils.isEmpty(gameId) && !CheckUtils.isEmpty(channel)) {
                                CheckUtils.putString(ctx, "channel_id", channel);
                                Logger.print("安装更改了渠道" + channel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void handleError(String message) {
                    }

                    @Override
                    protected void handleFailure(JSONObject json) {
                    }

                    // Device parameters are saved again when the report finishes, after the first
                    // save above.
                    @Override
                    protected void handleFinish() {
                        SdkManager.GZYX.saveDeviceParams(ctx);
                    }
                });
            }
        }
        //初始化数据
        ApiClient.API.initDynamicData(ctx, true, new GZCallback() {
            @Override
            public void onSuccess(int code, String desc) {
            }

            @Override
            public void onFailure(int code, String desc) {
            }
        });
    }

    /**
     * Host activities forward their onActivityResult calls here for ThirdPartyManager.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdPartyManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a null activity, an error is logged and the method returns without calling the
     * callback.
     */
    public static void login(Activity activity, GZLoginCallback callback) {
        if (CheckUtils.isNull(activity)) {
            Logger.printError("login Activity == null");
            return;
        }
        SdkManager.GZYX.setActivityAndLoginCallback(activity, callback);
        SdkManager.GZYX.showFloatMenu();
        Account account = SdkManager.GZYX.loadAccount(activity.getApplicationContext());
        if (account == null) {
            SdkManager.GZYX.showRegisterDialog();
        } else {
            // QQ accounts need only an access token, and WX accounts need both tokens; a QQ or WX
            // account lacking them falls through to the username and password check.
            if ("QQ".equals(account.getSource()) && !CheckUtils.isEmpty(account.getAccessToken())) {
                SdkManager.GZYX.showAutoLoginDialog(account);
            } else if ("WX".equals(account.getSource()) && !CheckUtils.isEmpty(account.getAccessToken()) && !CheckUtils.isEmpty(account.getRefreshToken())) {
                SdkManager.GZYX.showAutoLoginDialog(account);
            } else if (!CheckUtils.isEmpty(account.getUserName()) && !CheckUtils.isEmpty(account.getPassword())) {
                // A stored username and password turn any account into an ANDROIDSDK auto-login
                // with is_login "1"; without them, the plain login dialog opens.
                account.setIsLogin("1");
                account.setSource("ANDROIDSDK");
                SdkManager.GZYX.showAutoLoginDialog(account);
            } else {
                SdkManager.GZYX.showLoginDialog();
            }
        }
    }

    /**
     * Without a stored User, the login dialog opens and the callback is never stored.
     */
    public static void pay(Activity activity, Map<String, String> params, GZCallback callback) {
        if (CheckUtils.isNull(activity) || params == null) {
            Logger.printError("pay Activity == null");
            return;
        }
        User user = SdkManager.GZYX.loadUser(activity.getApplicationContext());
        if (user == null) {
            SdkManager.GZYX.showLoginDialog();
        } else {
            SdkManager.GZYX.setCallback(callback);
            JSONObject deviceParams = SdkManager.GZYX.loadDeviceParams(activity.getApplicationContext());
            // Device parameters are merged into the caller's own map, overwriting caller entries
            // with the same keys, before everything is appended to the newPay URL.
            params.putAll(ApiClient.API.jsonToMap(deviceParams));
            SdkManager.GZYX.showWebDialog(activity,
                    ApiClient.API.appendParams(ApiClient.API.buildUrl("/pay/SdkPay/newPay"), params));
        }
    }

    /**
     * Uses the same gate as pay, but the URL is shown unchanged, with no device parameters added.
     */
    public static void showSDKWeb(Activity activity, String url, GZCallback callback) {
        if (CheckUtils.isNull(activity)) {
            Logger.printError("pay Activity == null");
            return;
        }
        User user = SdkManager.GZYX.loadUser(activity.getApplicationContext());
        if (user == null) {
            SdkManager.GZYX.showLoginDialog();
        } else {
            SdkManager.GZYX.setCallback(callback);
            SdkManager.GZYX.showWebDialog(activity, url);
        }
    }

    /**
     * The two requests share params: the game data record reports to callback, while the unread
     * query only updates the badge.
     */
    public static void submitData(Context context, Map<String, String> params, GZCallback callback) {
        ApiClient.API.recordGameData(context, params, callback);
        ApiClient.API.getUnreadMsgNum(params, new GZCallback() {
            @Override
            public void onSuccess(int code, String desc) {
                // The success code is passed to updateBadge as is; failures leave the badge
                // untouched.
                SdkManager.GZYX.updateBadge(code);
            }

            @Override
            public void onFailure(int code, String desc) {

            }
        });
    }

    public static void createRole(Context context, Map<String, String> params, GZCallback callback) {
        ApiClient.API.createRole(context, params, callback);
    }

    public static User getUserInfo(Context context) {
        return SdkManager.GZYX.loadUser(context);
    }

    public static void exitApp(Activity activity, GZCallback callback) {
        SdkManager.GZYX.showCallbackDialog(activity, callback);
    }

    /**
     * Any Exception from release is caught and printed, so destroy does not pass it on to the
     * caller.
     */
    public static void destroy() {
        try {
            SdkManager.GZYX.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
