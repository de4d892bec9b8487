/*
 * Blocking JSON GET, for callers already on a worker thread.
 */
package com.melrolor.sdk.net;

import com.melrolor.sdk.util.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpClient() {
    }

    /**
     * Returns the reply as JSON, or null when the request fails or the reply is not JSON.
     */
    public static JSONObject getJson(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(ApiConfig.resolve(url)).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Logger.printError("getJson " + url + " " + e);
            return null;
        }
    }
}
