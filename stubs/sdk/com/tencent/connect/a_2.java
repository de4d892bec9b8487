/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): the user-info request, answered
 * from the profile of the signed-in session.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.b.b;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private final b token;

    public a_2(Context context, b token) {
        this.token = token;
    }

    public void a(com.tencent.tauth.b listener) {
        if (token.a == null || token.c() == null) {
            listener.a(new d(100030, "not signed in"));
            return;
        }
        try {
            JSONObject info = new JSONObject().put("ret", 0)
                    .put("nickname", token.a.optString("nickname"))
                    .put("gender", token.a.optString("gender"))
                    .put("figureurl_qq_2", token.a.optString("figureurl_qq_2"));
            listener.a(info);
        } catch (JSONException e) {
            listener.a(new d(-4, e.getMessage()));
        }
    }
}
