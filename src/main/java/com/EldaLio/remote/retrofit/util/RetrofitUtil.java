/*
 * Runs the fuse server's requests on an IO thread and delivers the decoded Data text on the main
 * thread; a reply whose Result is false ends in onError with its Msg.
 */
package com.EldaLio.remote.retrofit.util;

import android.os.Handler;
import android.os.Looper;

import com.EldaLio.remote.ApiManager;
import com.EldaLio.remote.retrofit.bean.BaseData;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public final class RetrofitUtil {

    private static final RetrofitUtil INSTANCE = new RetrofitUtil();
    private final Handler main = new Handler(Looper.getMainLooper());

    private RetrofitUtil() {
    }

    public static RetrofitUtil getInstance() {
        return INSTANCE;
    }

    public Subscription fuseLogin(String params, Subscriber<String> subscriber) {
        return request(ApiManager.getInstance().getService().fuseLogin(params), subscriber);
    }

    private Subscription request(final Call<ResponseBody> call, Subscriber<String> subscriber) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response<ResponseBody> response = call.execute();
                // LInterceptorUtil turns an HTTP error into a body with Result false and its Msg
                ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                BaseData data = new Gson().fromJson(body == null ? "{}" : body.string(), BaseData.class);
                if (data == null || !data.isResult()) {
                    throw new IOException(data == null ? "empty reply" : data.getMsg());
                }
                return data.getDecodeData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        })).subscribe(subscriber);
    }
}
