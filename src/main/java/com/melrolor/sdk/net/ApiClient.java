/*
 * Sends the SDK's HTTP requests (device activation, dynamic init data, click tracking, logins, SMS
 * codes, password change, unread counts, role data) through one shared OkHttp client. Most POST
 * methods start from the device parameter object loaded through SdkManager.GZYX, add call-specific
 * fields, often hash a concatenation of fields ending in gzyx_sign into a "sign" field, and post
 * the JSON to a path resolved by buildUrl. When no device parameters load, these methods save them
 * instead and send nothing, so a request only goes out once the parameters exist. Replies go
 * straight to a caller's ApiCallback or through an inline ApiCallback that maps them onto
 * GZCallback codes.
 */
package com.melrolor.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrolor.sdk.model.Account;
import com.melrolor.sdk.util.AppUtils;
import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.dialog.SdkManager;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum, so API is the one instance and its OkHttpClient is built once when the
 * enum class initializes; every method here shares that client and its dispatcher.
 */
public enum ApiClient {
    API;

    /**
     * Content type for every JSON POST body built here; the query-string GET in getUnreadMsgNum
     * sends no body.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");
    private final OkHttpClient httpClient;

    /**
     * Builds the client with 30-second read, write and connect timeouts (30 * 1000 milliseconds
     * each).
     */
    ApiClient() {
        HttpLogger logger = new HttpLogger();
        // The level is set on the logger whether or not it is attached; it only matters when the
        // debug check below adds it as an interceptor.
        logger.setLevel(HttpLogger.Level.BODY);

        OkHttpClient.Builder builder = createBuilder();
        builder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);//设置连接超时时间
        // Outside debug builds the logger is never added, so this constructor attaches no
        // interceptor.
        if (ApiConfig.debug) {
            builder.addInterceptor(logger);
        }

        httpClient = builder.build();
    }

    /**
     * Returns a plain builder with no custom certificate or hostname handling, so OkHttp's default
     * TLS verification applies.
     */
    private OkHttpClient.Builder createBuilder() {
        //使用系统默认的证书校验
        return new OkHttpClient.Builder();
    }

    /**
     * Maps a logical path to a full URL: a leading "/app", "/login", "/pay", "/h5api" or "/ad"
     * segment selects the matching host and is stripped, so "/login/Sms/smsSend" becomes the login
     * host plus "/Sms/smsSend". Any other path is appended whole to the app host, e.g. "/x" gives
     * the app host plus "/x". Prefixes are tested in that order with plain startsWith, and a null
     * path throws.
     */
    public String buildUrl(String path) {
        return ApiConfig.resolve(path.startsWith("/app") ? "https://app.gamesdk.example" + path.substring("/app".length(), path.length())
                : path.startsWith("/login") ? "https://login.gamesdk.example" + path.substring("/login".length(), path.length())
                : path.startsWith("/pay") ? "https://pay.gamesdk.example" + path.substring("/pay".length(), path.length())
                : path.startsWith("/h5api") ? "https://h5api.gamesdk.example" + path.substring("/h5api".length(), path.length())
                : path.startsWith("/ad") ? "https://ad.gamesdk.example" + path.substring("/ad".length(), path.length())
                : "https://app.gamesdk.example" + path);
    }

    /**
     * Android设备激活接口
     */
    public void reportInstall(Context context, ApiCallback callback) {
        // Device parameters come first; a null result triggers saveDeviceParams and the method
        // returns without sending anything or calling the callback.
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            try {
                //获取IP地址
                String ip = AppUtils.getIpAddress();
                // The hash covers this exact string, so the order game_id, channel_id, device_id,
                // gzyx_sign matters. If any of the four keys is missing, getString throws before
                // ip and sign are put, and the request is still sent without them.
                String sign = params.getString("game_id") + params.getString("channel_id") + params.getString("device_id")
                        + params.getString("gzyx_sign");
                // Hashing has to happen before gzyx_sign is removed below, because that value is
                // read only here as hash input and is dropped from the posted body.
                sign = CheckUtils.hash(sign);
                params.put("ip", ip);
                params.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //移除不需要的参数
            params.remove("gzyx_sign");
            Logger.log("请求==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/app/InstallData/userInstall"))
                    .post(body).build();
            // The caller's callback receives the OkHttp result directly; this method does not
            // inspect the response.
            httpClient.newCall(request).enqueue(callback);

        }
    }

    /**
     * 初始化动态数据接口，是否有本地缓存，如果有则执行回调，同时也更新缓存数据
     */
    public void initDynamicData(final Context context, boolean isHideLoading, GZCallback callback) {
        // Cached init data is read first; with a non-empty cache the callback fires immediately
        // with code 0 and the cached text.
        final String last = SdkManager.GZYX.loadDynamicInitData(context);
        if (!TextUtils.isEmpty(last)) {
            callback.onSuccess(0, last);//如果有缓存，执行回调
            // isHideLoading decides whether a cache hit also refreshes: false returns right after
            // the cached callback, true falls through to fetch and re-cache. With no cache the
            // request goes out regardless of the flag.
            if (!isHideLoading) {
                return;
            }
        }
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            //移除不需要的参数
            params.remove("gzyx_sign");
            Logger.log("请求==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/app/AppInit/dynamicInitData"))
                    .post(body).build();
            // last is captured so fresh data can be compared with the cache.
            httpClient.newCall(request).enqueue(new ApiCallback() {
                @Override
                protected void handleFinish() {

                }

                @Override
                protected void handleFailure(JSONObject object) {
                    // Failure reports code 4 with the server's "msg"; if the reply has no "msg",
                    // getString throws and the caller is not notified.
                    try {
                        callback.onFailure(4, object.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void handleError(String str) {
                    // Errors also report code 4, passing the error text through unchanged.
                    callback.onFailure(4, str);
                }

                protected void onData(JSONObject object) {
                    try {
                        // The data object is cached only when it holds a non-null app_setting
                        // object; otherwise nothing is saved and the caller hears nothing more.
                        JSONObject objectData = object.getJSONObject("data");
                        if (objectData != null && !objectData.isNull("app_setting") && objectData.getJSONObject("app_setting") != null) {
                            // The cache is overwritten on each valid response, even when the
                            // content is unchanged.
                            SdkManager.GZYX.saveDynamicInitData(context, objectData.toString());//更新缓存数据
                            // A second onSuccess fires only when there was no cache or the fresh
                            // text differs from it: with cache "A" and response "A" the caller
                            // gets one callback, with response "B" it gets two, "A" then "B".
                            if (TextUtils.isEmpty(last) || !objectData.toString().equals(last)) {//如果无缓存或者更新缓存有改变，执行回调
                                callback.onSuccess(0, objectData.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // convert returns the same JSONObject and parseJson returns that, which is why the
                // cast in handleSuccess holds.
                protected JSONObject convert(JSONObject object) {
                    return object;
                }

                @Override
                protected Object parseJson(JSONObject object) {
                    return convert(object);
                }

                @Override
                protected void handleSuccess(Object object) {
                    onData((JSONObject) object);
                }
            });
        }
    }

    /**
     * 按钮打点接口
     */
    public void reportClick(Context context, String controlCode, String userId) {
        // Once the gzyx_sdk_isRegister flag is stored true, every later click report is skipped
        // entirely, so tracking stops after a registered user id has been seen.
        boolean isRegister = CheckUtils.getBoolean(context, "gzyx_sdk_isRegister");
        if (!isRegister) {
            JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
            if (params == null) {
                SdkManager.GZYX.saveDeviceParams(context);
            } else {
                try {
                    params.put("control_code", controlCode);
                    // Each report counts a single click stamped with CheckUtils.getTime().
                    params.put("click_num", 1);
                    params.put("click_time", CheckUtils.getTime());
                    // user_id rules, traced: a non-empty userId argument is sent as given; one of
                    // the seven register, login or password-reset control codes gives the stored
                    // user's id, or "-1" when no user with an id is stored; any other code gives
                    // "0".
                    if (!TextUtils.isEmpty(userId)) {
                        params.put("user_id", userId);
                    } else if ("reg_btn_confirm_reg".equals(controlCode)
                            || "reg_btn_wx".equals(controlCode)
                            || "reg_btn_qq".equals(controlCode)
                            || "login_btn_login".equals(controlCode)
                            || "login_btn_wx".equals(controlCode)
                            || "login_btn_qq".equals(controlCode)
                            || "forget_btn_confirm_modify".equals(controlCode)) {
                        User user = SdkManager.GZYX.loadUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                            params.put("user_id", user.getUser_id());
                            // Setting the flag here is what turns off click reporting for later
                            // calls, and it happens only for those seven codes with a stored user
                            // id.
                            CheckUtils.putBoolean(context, "gzyx_sdk_isRegister", true);
                        } else {
                            params.put("user_id", "-1");
                        }
                    } else {
                        params.put("user_id", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //移除不需要的参数
                params.remove("gzyx_sign");
                Logger.log("请求==" + params.toString());

                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url(
                        buildUrl("/ad/appClick/click"))
                        .post(body).build();
                // Every handler is empty, so the reply is ignored and click reporting is
                // fire-and-forget.
                httpClient.newCall(request).enqueue(new ApiCallback() {
                    @Override
                    protected void handleFinish() {

                    }

                    @Override
                    protected void handleFailure(JSONObject object) {

                    }

                    @Override
                    protected void handleError(String str) {

                    }

                    protected void onData(JSONObject object) {

                    }

                    protected JSONObject convert(JSONObject object) {
                        return object;
                    }

                    @Override
                    protected Object parseJson(JSONObject object) {
                        return convert(object);
                    }

                    @Override
                    protected void handleSuccess(Object object) {
                        onData((JSONObject) object);
                    }
                });
            }
        }
    }


    /**
     * 第三方登录
     */
    public void loginByThirdParty(Context context, Account account, ApiCallback callback) {
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            try {
                // Profile fields are copied from the Account as given; in org.json, putting a null
                // value removes the key rather than storing null.
                params.put("openid", account.getOpenid());
                params.put("unionid", account.getUnionid());
                params.put("access_token", account.getAccessToken());
                params.put("nickname", account.getNickname());
                params.put("sex", account.getSex());
                params.put("country", account.getCountry());
                params.put("province", account.getProvince());
                params.put("headimgurl", account.getHeadimgurl());
                params.put("source", account.getSource());
                // Sign input is openid, game_id, channel_id, source and gzyx_sign in that order,
                // unlike the account login, which starts with the user name.
                String sign = account.getOpenid() + params.getString("game_id") + params.getString("channel_id")
                        + account.getSource() + params.getString("gzyx_sign");
                sign = CheckUtils.hash(sign);
                params.put("sign", sign);
                // A non-empty stored visitor is sent nested as reserved_params.visitor; an empty
                // or null visitor leaves the field out.
                String visitor = SdkManager.GZYX.getVisitor(context);
                if (!TextUtils.isEmpty(visitor)) {
                    JSONObject reserved_params = new JSONObject();
                    reserved_params.put("visitor", visitor);
                    params.put("reserved_params", reserved_params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.remove("gzyx_sign");
            Logger.log("请求==sign==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/login/AuthLogin/login"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(callback);
        }

    }

    /**
     * 账号登录
     */
    public void loginByAccount(Context context, Account account, ApiCallback callback) {
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            try {
                params.put("user_name", account.getUserName());//用户名
                params.put("user_password", account.getPassword());//用户密码
                params.put("verify_code", account.getVerifyCode());//验证码
                params.put("source", account.getSource());//来源
                params.put("is_login", account.getIsLogin());//登录注册标识
                // Sign input is user name, game_id, channel_id, source and gzyx_sign in that
                // order; password and verify code are sent but not hashed.
                String sign = account.getUserName() + params.getString("game_id")
                        + params.getString("channel_id") + account.getSource() + params.getString("gzyx_sign");
                sign = CheckUtils.hash(sign);
                params.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.remove("gzyx_sign");
            Logger.log("请求==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/login/AccountLogin/login"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(callback);
        }

    }


    /**
     * 给手机号发送短信验证码接口
     */
    public void sendSms(Context context, String user_name, String timestamp, ApiCallback callback) {
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            try {
                params.put("user_name", user_name);//用户名
                params.put("timestamp", timestamp);//请求时间戳
                // Sign input is user name, timestamp, game_id and gzyx_sign; the same timestamp
                // string goes into both the body and the hash, so they always agree.
                String sign = user_name + timestamp + params.getString("game_id") + params.getString("gzyx_sign");
                sign = CheckUtils.hash(sign);
                params.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.remove("gzyx_sign");
            Logger.log("请求==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/login/Sms/smsSend"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(callback);
        }

    }

    /**
     * 忘记密码修改密码
     */
    public void changePassword(Context context, Account account, ApiCallback callback) {
        JSONObject params = SdkManager.GZYX.loadDeviceParams(context);
        if (params == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            try {
                params.put("user_name", account.getUserName());//用户名
                params.put("new_user_password", account.getPassword());//新密码
                params.put("verify_code", account.getVerifyCode());//验证码
                // This sign covers only user name, verify code and gzyx_sign, with no game_id or
                // channel_id in the hash input.
                String sign = account.getUserName() + account.getVerifyCode() + params.getString("gzyx_sign");
                sign = CheckUtils.hash(sign);
                params.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.remove("gzyx_sign");
            Logger.log("请求==" + params.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/login/Account/changePassword"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(callback);
        }

    }

    /**
     * 查询用户未读消息数接口
     */
    public void getUnreadMsgNum(Map<String, String> params, GZCallback callback) {
        // Sends a GET with the given map as the query string; no device parameters or sign are
        // added, so the caller supplies everything the endpoint needs.
        String url = appendParams(buildUrl("/login/Message/userunreadMsgNum"), params);
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);

        call.enqueue(new ApiCallback() {
            @Override
            protected void handleFinish() {

            }

            @Override
            protected void handleFailure(JSONObject object) {
                // Both failure paths report code 2 with a null message, so callers cannot tell
                // them apart.
                callback.onFailure(2, null);
            }

            @Override
            protected void handleError(String str) {
                callback.onFailure(2, null);
            }

            protected void onData(JSONObject object) {
                try {
                    // The unread count is passed as onSuccess's first argument: data 5 gives
                    // onSuccess(5, null); null or missing data gives 0, and data that cannot be
                    // read as an int also gives 0 after the exception.
                    if (!object.isNull("data")) {
                        callback.onSuccess(object.getInt("data"), null);
                    } else {
                        callback.onSuccess(0, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onSuccess(0, null);
                }
            }

            protected JSONObject convert(JSONObject object) {
                return object;
            }

            @Override
            protected Object parseJson(JSONObject object) {
                return convert(object);
            }

            @Override
            protected void handleSuccess(Object object) {
                onData((JSONObject) object);
            }
        });
    }

    /**
     * 录游戏角色信息接口
     */
    public void recordGameData(Context context, Map<String, String> params, GZCallback callback) {
        JSONObject json = SdkManager.GZYX.loadDeviceParams(context);
        if (json == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            // timestamp and gzyx_sign are dropped and no sign is computed for role data; the
            // remaining device fields are flattened to strings by jsonToMap.
            json.remove("timestamp");
            json.remove("gzyx_sign");
            Map<String, String> map = jsonToMap(json);
            // putAll runs after the device fields are copied, so a caller value replaces a device
            // field with the same key, e.g. a caller "channel_id" wins over the loaded one.
            map.putAll(params);
            JSONObject jsonNew = new JSONObject(map);
            Logger.log("请求==" + jsonNew.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonNew.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/app/GameClientData/record"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(new ApiCallback() {
                @Override
                protected void handleFinish() {

                }

                @Override
                protected void handleFailure(JSONObject object) {
                    // Failure hands the whole failure object as text with code 2; success passes
                    // the full response text with code 0.
                    callback.onFailure(2, object.toString());
                }

                @Override
                protected void handleError(String str) {
                    callback.onFailure(2, str);
                }

                protected void onData(JSONObject object) {
                    callback.onSuccess(0, object.toString());
                }

                protected JSONObject convert(JSONObject object) {
                    return object;
                }

                @Override
                protected Object parseJson(JSONObject object) {
                    return convert(object);
                }

                @Override
                protected void handleSuccess(Object object) {
                    onData((JSONObject) object);
                }
            });
        }
    }

    /**
     * 创角数据上报接口 ios用到
     */
    public void createRole(Context context, Map<String, String> params, GZCallback callback) {
        // Same merge of device fields and caller params, and the same reply mapping, as
        // recordGameData; only the endpoint path differs.
        JSONObject json = SdkManager.GZYX.loadDeviceParams(context);
        if (json == null) {
            SdkManager.GZYX.saveDeviceParams(context);
        } else {
            json.remove("timestamp");
            json.remove("gzyx_sign");
            Map<String, String> map = jsonToMap(json);
            map.putAll(params);
            JSONObject jsonNew = new JSONObject(map);
            Logger.log("请求==" + jsonNew.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonNew.toString());
            Request request = new Request.Builder().url(
                    buildUrl("/h5api/Player/iosSdkCreateRole"))
                    .post(body).build();
            httpClient.newCall(request).enqueue(new ApiCallback() {
                @Override
                protected void handleFinish() {

                }

                @Override
                protected void handleFailure(JSONObject object) {
                    callback.onFailure(2, object.toString());
                }

                @Override
                protected void handleError(String str) {
                    callback.onFailure(2, str);
                }

                protected void onData(JSONObject object) {
                    callback.onSuccess(0, object.toString());
                }

                protected JSONObject convert(JSONObject object) {
                    return object;
                }

                @Override
                protected Object parseJson(JSONObject object) {
                    return convert(object);
                }

                @Override
                protected void handleSuccess(Object object) {
                    onData((JSONObject) object);
                }
            });
        }
    }

    /**
     * json转map
     */
    public Map<String, String> jsonToMap(JSONObject json) {
        // Copies each top-level key with getString, which coerces numbers and booleans to their
        // text and nested objects or arrays to JSON text; a key whose read throws is skipped after
        // the stack trace is printed.
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> iterator = json.keys();
        String key;
        String value;
        while (iterator.hasNext()) {
            try {
                key = iterator.next();
                value = json.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 拼接GET请求参数
     */
    public String appendParams(String url, Map<String, String> params) {
        // Builds "url?k1=v1&k2=v2&" and then cuts the last character, which is the trailing "&"
        // or, for an empty map, the lone "?": {a=1,b=2} gives url?a=1&b=2 and {} gives url. Keys
        // and values are inserted as given, in the map's keySet order.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url).append("?");
        for (String key : params.keySet()) {
            buffer.append(key).append("=").append(params.get(key)).append("&");
        }
        return buffer.toString().substring(0, buffer.toString().length() - 1);
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, which covers every request
     * started by any method here, since they all use this one client.
     */
    public void cancelAll(){
        if(httpClient!=null){
            httpClient.dispatcher().cancelAll();
        }
    }
}
