/*
 * Replaces every response body in an OkHttp chain with a JSON string. A 200 body is parsed as
 * BaseData, its data field is decoded and stored back, and any other status yields a fixed failure
 * JSON after asking ApiManager to refresh. The new body keeps the original response's status and
 * headers.
 */
package com.EldaLio.remote.retrofit.util;

import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.ApiManager;
import com.EldaLio.remote.retrofit.bean.BaseData;
import com.EldaLio.utils.rsa.LDes3;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LInterceptorUtil implements Interceptor {

    private final static MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String result = "";
        if (response.code() == 200) {
            InputStream responseIs = response.body().byteStream();
            result = decodeBody(responseIs);
        } else {
            // The original body is closed here because it is replaced and never read; for status
            // 500 the caller receives {"Result": false, "Msg": " network error500"}.
            response.body().close();
            ApiManager.getInstance().refresh();
            result = "{\"Result\": false, \"Msg\": \" network error" + response.code() + "\"}";
        }
        ResponseBody resultBody = ResponseBody.create(MEDIA_TYPE, result);
        return response.newBuilder().body(resultBody).build();
    }


    private String decodeBody(InputStream responseIs) {
        String body = TransformUtil.inputStreamToString(responseIs);
        body = TransformUtil.clearBom(body);
        Gson gson = new Gson();
        BaseData baseData = gson.fromJson(body, BaseData.class);
        String decoded = "";
        try {
            // Decoding is tried with the SECRETTOKEN key first, then with EncryptToken; if both
            // throw, decoded stays empty and an empty string is stored.
            decoded = LDes3.decode(baseData.getData().toString(), AppConfig.SECRETTOKEN + AppConfig.appKey);
        } catch (Exception e) {
            try {
                decoded = LDes3.decode(baseData.getData().toString(), AppConfig.EncryptToken + AppConfig.appKey);
            } catch (Exception e1) {
            }
        }
        baseData.setDecodeData(decoded);
        return gson.toJson(baseData);
    }

}
