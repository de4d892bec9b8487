/*
 * Bridges the game's calls to the GZYX channel SDK. init stores the game, channel and secret
 * values and starts GZYX, and login hands the GZYX user to a second login against this SDK's own
 * server. Payment and role-creation requests are signed with createSign before going to GZYX,
 * while other role events are submitted unsigned. One instance per process comes from getInstance
 * and holds the ids that later calls reuse, so init must run before login, payment or setExtData,
 * and login before anything that sends user_id. Results go back through LSDK.send, the static
 * UserApiListenerInfo, and toasts on the activity registered in onCreate.
 */
package com.EldaLio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.EldaLio.common.ExitListener;
import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.bean.FuseInitDao;
import com.EldaLio.remote.bean.LoginDao;
import com.EldaLio.remote.bean.PayOrderDao;
import com.EldaLio.remote.http.RequestParamsFactory;
import com.EldaLio.remote.retrofit.progress.ProgressSubscriber;
import com.EldaLio.remote.retrofit.progress.SubscriberOnNextListener;
import com.EldaLio.remote.retrofit.util.RetrofitUtil;
import com.EldaLio.remote.retrofit.util.TransformUtil;
import com.EldaLio.utils.LLog;
import com.EldaLio.utils.LUtils;
import com.google.gson.Gson;
import com.melrolor.sdk.openapi.GZCallback;
import com.melrolor.sdk.openapi.GZLoginCallback;
import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.openapi.User;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 果子游戏SDK
 */
public class FuseSDK {
    /**
     * Set only by a successful GZYX login callback; it stays null until then and is sent in
     * payment and role data.
     */
    private String user_id;
    private String game_id;
    private String secret;
    private String channel_id;
    /**
     * Becomes true when GZYX reports a created role with res_code 0, and nothing in this class
     * sets it back, so later enterServer and levelUp submissions send is_new 1.
     */
    private boolean isNew = false;
    private static FuseSDK instance = null;
    /**
     * Static and set through setUserListener; switchAccount and logout use it without a null
     * check, so it must be set before either runs.
     */
    private static UserApiListenerInfo userlistenerinfo;
    boolean isInitFinished;
    Context mContext;
    /**
     * The activity used by Toast; unless it is set through onCreate, toast messages are dropped.
     */
    private Activity onCreateActivity;

    public static FuseSDK getInstance() {
        // Off the main thread a stack trace is printed, but the instance is still returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new Exception("The SDK must use in the main thread");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Double-checked creation, synchronized on LSDK.class rather than on this class.
        if (instance == null) {
            synchronized (LSDK.class) {
                if (instance == null) {
                    instance = new FuseSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true in every case; no login state is tracked here.
     */
    public boolean getLoginState() {

        return true;
    }

    /**
     * 初始化
     *
     * @param context
     * @param fuseInitDao
     */
    public void init(Context context, FuseInitDao fuseInitDao) {
        mContext = context;
        game_id = fuseInitDao.getGame_id();
        channel_id = fuseInitDao.getChannel_id();
        secret = fuseInitDao.getSECRET();
        // GZYX.init gets the same three values kept in the fields, and secret is later the key
        // appended by createSign and getSign.
        GZYX.init(context, game_id, channel_id, secret);
        isInitFinished = true;
        if (isInitFinished) {
            LSDK.getInstance().send(0, "初始化成功");
        } else {
            LSDK.getInstance().send(1, "初始化失败");
        }
    }

    public void login(final Activity activity) {
        // Does nothing if init has not run.
        if (isInitFinished) {
            GZYX.login(activity, new GZLoginCallback() {
                @Override
                public void login(int i, User user) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null user is ignored. Otherwise the channel user id is passed as
                            // both uid and token to the private login overload, with the nickname
                            // and the user's timestamp as the last argument.
                            if (user != null) {
                                user_id = user.getUser_id();
                                String name = user.getNickname();
                                String sessionToken = user.getTimestamp();
                                String game_url = user.getGame_url();
                                FuseSDK.this.login(activity, user_id, user_id, name, sessionToken);
                            }
                        }
                    });
                }

                @Override
                public void switchAccount(int i) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LLog.e("切换账号    switchAccount");
                            // An account switch is reported to the game as a logout.
                            userlistenerinfo.onLogout("logout");
                        }
                    });

                }
            });
        }
    }

    /*
     * 支付
     */
    public void payment(Context context, PayOrderDao mPayOrder) {
        // Keys are held in a TreeMap so that createSign sees them in ascending order.
        if (isInitFinished) {
            SortedMap<String, String> values = new TreeMap<String, String>();

            values.put("game_id", game_id);
            values.put("user_id", user_id);
            values.put("trade_id", mPayOrder.getOrderId());
            values.put("role_id", mPayOrder.getRoleId());

            String totalFee = mPayOrder.getAmount();
            int fen;
            try {
                // Amounts with a decimal point are taken as yuan and converted to whole fen: 6.00
                // becomes 600 and 0.01 becomes 1. A value without a point, such as 6, is passed
                // unchanged, and an unparsable value is kept as given.
                if (totalFee.contains(".")) {
                    float yuan = Float.valueOf(totalFee);
                    fen = Math.round(yuan * 100);
                    totalFee = fen + "";
                }
            } catch (Exception e) {
            }

            values.put("total_fee", totalFee);
            values.put("role_level", mPayOrder.getLevel());
            values.put("game_server", mPayOrder.getServerId());
            values.put("body", mPayOrder.getSubject());
            values.put("attach", mPayOrder.getOrderId());
            values.put("notify_url", "http://api.sdk.example/Api/Reply/ChannelCallback/ChannelId/59");
            // The order id doubles as attach and nonce_str.
            values.put("nonce_str", mPayOrder.getOrderId());
            // The signature covers every entry put so far with a non-empty value, using the plain
            // callback address.
            String sign = createSign(values);
            values.put("sign", sign);
            // the callback address is sent URL-encoded, after signing with the plain one
            values.put("notify_url", "http%3A%2F%2Fapi.sdk.example%2FApi%2FReply%2FChannelCallback%2FChannelId%2F59");
            // productid is added after signing, so it is not part of the signature.
            values.put("productid", mPayOrder.getProductId());
            LLog.e("支付  values == " + values.toString());
            // context must be an Activity, as it is cast here; results are shown only as toasts.
            GZYX.pay((Activity) context, values, new GZCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    Toast("支付成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Toast(s);
                }
            });

        } else {
            Toast("未调用初始化");
        }
    }

    /**
     * Builds key=value& pairs in the map's ascending key order, skipping empty keys and null or
     * empty values, then appends secret=<secret> and returns the uppercase MD5 hex. For {a=1, b=,
     * c=3} with secret S, the hashed string is a=1&c=3&secret=S.
     */
    public String createSign(SortedMap<String, String> parameters) {
        StringBuffer sbkey = new StringBuffer();
        Set es = parameters.entrySet();//所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            if (TextUtils.isEmpty(k)) continue;
            Object v = entry.getValue();
            if (v != null && !"".equals(v)) {
                sbkey.append(k + "=" + v + "&");
            }
        }
        sbkey = sbkey.append("secret=" + secret);
        String sign = MD5(sbkey.toString()).toUpperCase();
        LLog.e("MD5加密值:" + sign);
        return sign;
    }

    /**
     * Uses the same scheme as createSign but takes any Map, so pair order follows that map's
     * iteration. With no non-empty values it returns an empty string instead of hashing only the
     * secret.
     */
    private String getSign(Map<String, String> tree) {
        StringBuilder stringBuilder = new StringBuilder();
        if (tree != null) {
            Set<String> keySet = tree.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = tree.get(key);
                if (!TextUtils.isEmpty(value)) {
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                    stringBuilder.append("&");
                }
            }
        }
        String result = stringBuilder.toString();
        if (!TextUtils.isEmpty(result)) {
            stringBuilder.append("secret=" + secret);
            result = FuseSDK.MD5(stringBuilder.toString());
            LLog.e("sign = " + result);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Returns the digest of the string's bytes in the platform default charset as 32 uppercase hex
     * characters, or null if hashing throws.
     */
    public static String MD5(String s) {
        char hexDigits[] = {

                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        try {

            byte[] btInput = s.getBytes();

            // 获得MD5摘要算法的 MessageDigest 对象

            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            // 使用指定的字节更新摘要

            mdInst.update(btInput);

            // 获得密文

            byte[] md = mdInst.digest();

            // 把密文转换成十六进制的字符串形式

            int j = md.length;

            char str[] = new char[j * 2];

            int k = 0;

            for (int i = 0; i < j; i++) {

                byte byte0 = md[i];

                // The byte is sign-extended to int, so the mask keeps only its high nibble. Byte
                // 0xAB (-85) becomes 0xFFFFFFAB, is shifted to 0x0FFFFFFA and masked to 0xA,
                // giving A, and the next line gives B.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];

                str[k++] = hexDigits[byte0 & 0xf];

            }

            return new String(str);

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        }

    }

    /**
     * Posts the toast onto the UI thread of the registered activity, so it may be called from any
     * thread. It does nothing before onCreate, or after onDestroy has cleared the activity.
     */
    public void Toast(final String message) {
        if (onCreateActivity != null) {
            onCreateActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(onCreateActivity, message,
                            Toast.LENGTH_SHORT).show();
                }

            });
        }

    }

    public void exit(final Activity activity, final ExitListener exitlistener) {
        if (isInitFinished) {
            // On GZYX's confirmation the listener is told first, then the activity is finished and
            // the process ended; a failure leaves the app running with no callback.
            GZYX.exitApp(activity, new GZCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    exitlistener.ExitSuccess("exit");
                    if (activity != null) {
                        activity.finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } else {
            // Before init, exit is delegated to LSDK.
            LSDK.getInstance().exit(activity, exitlistener);
        }
    }

    public void logout(final Activity context) {
        // Reports logout to the game directly, without a GZYX call.
        userlistenerinfo.onLogout("logout");
    }

    public static void setUserListener(UserApiListenerInfo userListener) {
        userlistenerinfo = userListener;
    }

    /*
     * 上传渠道数据
     */
    public void setExtData(Context context, ExtraDataInfo mExtraData) {
        // Every event is passed to LSDK first; only createRole, enterServer and levelUp also go to
        // GZYX, and getScene_Id must not return null.
        LSDK.setExtData(context, mExtraData);
        String scene_id = mExtraData.getScene_Id();
        if (scene_id.equals("createRole")) {
            SortedMap<String, String> values = new TreeMap<String, String>();
            values.put("role_id", mExtraData.getRoleId());
            values.put("user_id", user_id);
            values.put("role_name", mExtraData.getRoleName());
            values.put("op_ip", LUtils.getIPAddress(context));
            values.put("cur_channel", channel_id);
            values.put("game_server", mExtraData.getServerId());
            String op_time = mExtraData.getRoleTime();
            // An empty or zero role time is replaced by the current time in milliseconds.
            if (TextUtils.isEmpty(op_time)) {
                op_time = System.currentTimeMillis() + "";
            }
            if (op_time.equals("0")) {
                op_time = System.currentTimeMillis() + "";
            }
            values.put("op_time", op_time);
            values.put("game_id", game_id);
            // The nonce is the current time in milliseconds, so two calls in the same millisecond
            // share it.
            String nonce_str = System.currentTimeMillis() + "";
            values.put("nonce_str", nonce_str);
            //计算sign
            String sign = createSign(values);
            values.put("sign", sign);
            Log.e("果子游戏创角参数", "role_id = " + mExtraData.getRoleId() + "\n" +
                    "user_id = " + user_id + "\n" +
                    "role_name = " + mExtraData.getRoleName() + "\n" +
                    "op_ip = " + LUtils.getIPAddress(context) + "\n" +
                    "cur_channel = " + channel_id + "\n" +
                    "game_server = " + mExtraData.getServerId() + "\n" +
                    "op_time = " + op_time + "\n" +
                    "game_id = " + game_id + "\n" +
                    "nonce_str = " + nonce_str + "\n" +
                    "sign = " + sign
            );
            // The role data goes to GZYX with its signature. On res_code 0, isNew is set, which
            // changes is_new in later submissions; a reply that is not JSON or lacks res_code is
            // only logged.
            GZYX.createRole(context, values, new GZCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(s);
                        String res_code = json.getString("res_code");
                        if (res_code.equals("0")) {
                            Log.e("果子游戏", "创角成功 ");
                            isNew = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.e("果子游戏", "code = " + i + "     " + "创角失败 = " + s);
                }
            });

        } else if (scene_id.equals("enterServer") || scene_id.equals("levelUp")) {
            // These events use a HashMap and carry no signature.
            Map<String, String> values = new HashMap<String, String>();
            /**
             * 游戏id
             */
            values.put("game_id", game_id);
            /**
             * 用户id
             */
            values.put("user_id", user_id);
            /**
             * 是否是新用户
             * 1为新
             * 0为非新
             */
            if (isNew) {
                // is_new is 1 only after a role creation has succeeded in this instance.
                values.put("is_new", "1");
            } else {
                values.put("is_new", "0");
            }
            /**
             * 角色id
             */
            values.put("role_id", mExtraData.getRoleId());
            /**
             * 等级
             */
            values.put("role_level", mExtraData.getLevel());

            /**
             * 角色名
             */
            values.put("role_name", mExtraData.getRoleName());
            /**
             * 登录区服
             */
            values.put("server_id", mExtraData.getServerId());
            /**
             * 战力
             */
            values.put("power", mExtraData.getPower());
            /**
             * 登录时间
             */
            values.put("login_time", System.currentTimeMillis() + "");

            values.put("member_level", mExtraData.getVip());

            values.put("currency", mExtraData.getCurrency());

            values.put("point", "0");
            // levelUp is the only other scene that reaches here, so it maps to role_upgrade.
            if (scene_id.equals("enterServer")) {
                values.put("req_type", "enter_game_data");
            } else {
                values.put("req_type", "role_upgrade");
            }
            Log.e("果子游戏  submitData    ", "values   ====   " + values.toString());
            // Only success with res_code 0 is logged as success; failures are logged and not
            // reported to the game.
            GZYX.submitData(context, values, new GZCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(s);
                        String res_code = json.getString("res_code");
                        if (res_code.equals("0")) {
                            Log.e("果子游戏", "submitData  成功 ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.e("果子游戏", "submitData  失败 = " + s);
                }
            });
        }
    }

    public void onCreate(final Activity activity) {
        // Keeps the activity used for toasts; a later call replaces it.
        onCreateActivity = activity;
    }

    public static void onDestroy(final Activity activity) {
        // Clears the toast activity only when the destroyed activity is the registered one, so
        // destroying another activity leaves it in place.
        if (instance != null && instance.onCreateActivity == activity) {
            instance.onCreateActivity = null;
        }
    }

    public static void onResume(final Activity activity) {
    }

    public static void onPause(final Activity activity) {
    }

    public static void onRestart(final Activity activity) {

    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards results to GZYX; the activity argument is not passed on.
        GZYX.onActivityResult(requestCode, resultCode, data);
    }

    public void onStop(final Activity activity) {
    }

    public void onBackPressed() {
    }

    /**
     * Runs a second login against this SDK's server: it builds params from the channel user,
     * encrypts them with SECRETTOKEN plus appKey, and sends them through RetrofitUtil.fuseLogin.
     * Success parses the JSON into LoginDao and sends it to LSDK with code 1001; errors are shown
     * as a toast on the given context.
     */
    private void login(Context context, String uid, String token, String userName, String v) {
        LLog.e("二登准备");
        CompositeSubscription subscriptions = new CompositeSubscription();
        HashMap<String, Object> params = RequestParamsFactory.getFuseLoginParamsData(context, uid, token, userName, v);
        String encryptedParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        Subscription subscription = RetrofitUtil.getInstance().fuseLogin(encryptedParams, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNext(String data) {
                LLog.e("融合登录成功");
                LoginDao loginDao = new Gson().fromJson(data, LoginDao.class);
                LSDK.getInstance().send(1001, loginDao);

            }
        }));
        subscriptions.add(subscription);

    }


}
