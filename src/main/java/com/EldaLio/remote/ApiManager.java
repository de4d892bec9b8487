/*
 * Builds the fuse server's Retrofit service on an OkHttp client with LInterceptorUtil installed;
 * refresh drops them so the next request builds them anew.
 */
package com.EldaLio.remote;

import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.retrofit.util.LInterceptorUtil;
import com.melrolor.sdk.net.ApiConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public final class ApiManager {

    public interface FuseService {
        @FormUrlEncoded
        @POST("Fuse/login")
        Call<ResponseBody> fuseLogin(@Field("params") String params);
    }

    /**
     * Created eagerly; the private constructor means every caller shares this one instance and its
     * cached service.
     */
    private static final ApiManager INSTANCE = new ApiManager();
    private FuseService service;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the OkHttp client and Retrofit service on the first call and reuses them afterwards.
     * It is synchronized so that two first calls build only one. The base URL goes through
     * ApiConfig.resolve at build time, so a later change to ApiConfig.baseUrl applies only after
     * refresh.
     */
    public synchronized FuseService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new LInterceptorUtil())
                    .build();
            service = new Retrofit.Builder().baseUrl(ApiConfig.resolve(AppConfig.BASE_URL))
                    .client(client).build().create(FuseService.class);
        }
        return service;
    }

    /**
     * Only clears the cache; the next getService builds a new client against the base URL in
     * effect then.
     */
    public synchronized void refresh() {
        service = null;
    }
}
