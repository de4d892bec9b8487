/*
 * Parameters of the fuse server's requests.
 */
package com.EldaLio.remote.http;

import android.content.Context;

import com.melrolor.sdk.util.CheckUtils;

import java.util.HashMap;

public final class RequestParamsFactory {
    private RequestParamsFactory() {
    }

    /**
     * Puts the four arguments under their keys, adds game_id and channel_id read through
     * CheckUtils.getString, and adds a timestamp. HashMap allows null, so a null argument is sent
     * as a null value.
     */
    public static HashMap<String, Object> getFuseLoginParamsData(Context context, String uid, String token,
            String userName, String session) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("user_name", userName);
        params.put("session", session);
        params.put("game_id", CheckUtils.getString(context, "game_id"));
        params.put("channel_id", CheckUtils.getString(context, "channel_id"));
        params.put("timestamp", CheckUtils.getTimestamp());
        return params;
    }
}
