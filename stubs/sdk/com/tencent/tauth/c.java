/*
 * Stand-in for the QQ sign-in SDK (not served by any registry). QQ is not on this machine: login
 * sends the sign-in intent that QQ would answer, and the answer comes back through the host's
 * onActivityResult as an intent whose "response" extra holds QQ's JSON reply (ret, openid,
 * access_token, expires_in and the profile: nickname, gender, figureurl_qq_2).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.b.b;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    public static final int REQUEST_LOGIN = 11101;

    private static c current;
    private final String appId;
    private final b token = new b();
    private com.tencent.tauth.b pending;

    private c(String appId) {
        this.appId = appId;
    }

    public static synchronized c a(String appId, Context context) {
        if (current == null || !current.appId.equals(appId)) {
            current = new c(appId);
        }
        return current;
    }

    /** Whether a session with a token is open. */
    public boolean a() {
        return token.c() != null && token.d() != null;
    }

    /** Logs out. */
    public void a(Context context) {
        token.a(null, null, null);
    }

    public void a(String openId) {
        token.a(openId, token.c(), token.a);
    }

    public void a(String accessToken, String expiresIn) {
        token.a(token.d(), accessToken, token.a);
    }

    public b c() {
        return token;
    }

    public void a(Activity activity, String scope, com.tencent.tauth.b listener) {
        pending = listener;
        Intent intent = new Intent("com.tencent.qq.action.LOGIN")
                .putExtra("appid", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            pending = null;
            listener.a(new d(-1, "QQ is not installed"));
        }
    }

    /**
     * Delivers QQ's answer to the listener of the pending login, or else to the one given.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, com.tencent.tauth.b listener) {
        c api = current;
        if (requestCode != REQUEST_LOGIN || api == null) {
            return false;
        }
        com.tencent.tauth.b target = api.pending != null ? api.pending : listener;
        api.pending = null;
        String response = data == null ? null : data.getStringExtra("response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            target.b();
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            api.token.a = json;
            target.a(json);
        } catch (JSONException e) {
            target.a(new d(-4, "bad QQ response"));
        }
        return true;
    }
}
