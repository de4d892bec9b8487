/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): the session token, and the profile
 * that came with the sign-in answer.
 */
package com.tencent.connect.b;

import org.json.JSONObject;

public class b {
    public JSONObject a;
    private String openId;
    private String accessToken;

    public void a(String openId, String accessToken, JSONObject profile) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.a = profile;
    }

    public String c() {
        return accessToken;
    }

    public String d() {
        return openId;
    }
}
