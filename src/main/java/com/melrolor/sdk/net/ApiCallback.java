/*
 * OkHttp callback for the SDK's server replies, which are JSON objects whose res_code is "0" on
 * success. On the main thread it hands a success reply to parseJson and then handleSuccess, a
 * reply with another res_code to handleFailure, and a transport error or a reply that is not JSON
 * to handleError; handleFinish runs last in every case.
 */
package com.melrolor.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.melrolor.sdk.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Object parseJson(JSONObject json);

    protected abstract void handleSuccess(Object result);

    protected abstract void handleFailure(JSONObject json);

    protected abstract void handleError(String message);

    protected abstract void handleFinish();

    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.log("请求失败==" + e);
        if (call.isCanceled()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                handleError("网络异常，请稍后重试");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body = response.body() == null ? "" : response.body().string();
        Logger.log("返回==" + body);
        final int code = response.code();
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    handleError("服务器异常(" + code + ")");
                    return;
                }
                if ("0".equals(json.optString("res_code"))) {
                    handleSuccess(parseJson(json));
                } else {
                    handleFailure(json);
                }
            }
        });
    }

    private void post(final Runnable task) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    handleFinish();
                }
            }
        });
    }
}
