/*
 * Stand-in for the SDK's HTTP server, which can't be had here: a small server on 127.0.0.1 that
 * answers what ApiClient, SdkManager, WebPayDialog and the fuse part (ApiManager) ask of it. It
 * checks each request's sign with the game's sign key, keeps accounts (register, password and
 * third-party login, change password), sends and checks SMS codes (the "text message" is kept
 * for lastSmsCode), creates pay orders, and records installs, clicks, third-party logins, role
 * and game data and unread messages. ApiConfig.baseUrl (system property gzyx.base_url) points
 * the SDK at url().
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServer {

    /** Key of the fuse part's encrypted messages: its AppConfig.SECRETTOKEN + appKey. */
    private static final String FUSE_KEY = "fuse_secret_token_gzyx";

    private final HttpServer http;
    private final String gameId;
    private final String signKey;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> thirdParty = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final Map<String, List<String>> clicks = new ConcurrentHashMap<>();
    public final List<Map<String, String>> installs = new ArrayList<>();
    public final List<Map<String, String>> authLogins = new ArrayList<>();
    public final List<Map<String, String>> roles = new ArrayList<>();
    public final List<Map<String, String>> orders = new ArrayList<>();

    public LocalServer(String gameId, String signKey) throws IOException {
        this.gameId = gameId;
        this.signKey = signKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last texted to this phone, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user_id of each click reported with this control code, in order. */
    public List<String> clicks(String controlCode) {
        return clicks.getOrDefault(controlCode, List.of());
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            boolean gameOk = gameId.equals(p.get("game_id"));
            switch (path) {
                case "/app/InstallData/userInstall":
                    reply = !signed(p, "game_id", "channel_id", "device_id") ? fail("1", "签名错误")
                            : install(p);
                    break;
                case "/app/AppInit/dynamicInitData":
                    reply = !gameOk ? fail("1", "游戏不存在") : ok(Map.of("app_setting", Map.of(
                            "qq_appid", "qq" + gameId, "wx_appid", "wx" + gameId,
                            "wx_appsecret", md5(signKey + "wx"))));
                    break;
                case "/ad/appClick/click":
                    clicks.computeIfAbsent(p.getOrDefault("control_code", ""), k -> new ArrayList<>())
                            .add(p.getOrDefault("user_id", ""));
                    reply = ok(null);
                    break;
                case "/login/AccountLogin/login":
                    reply = accountLogin(p);
                    break;
                case "/login/AuthLogin/login":
                    reply = authLogin(p);
                    break;
                case "/login/Sms/smsSend":
                    reply = smsSend(p);
                    break;
                case "/login/Account/changePassword":
                    reply = changePassword(p);
                    break;
                case "/login/Message/userunreadMsgNum":
                    reply = ok(unread.getOrDefault(p.getOrDefault("user_id", ""), 0));
                    break;
                case "/app/GameClientData/record":
                case "/h5api/Player/iosSdkCreateRole":
                    reply = !gameOk ? fail("1", "游戏不存在") : record(roles, p);
                    break;
                case "/pay/SdkPay/newPay":
                    type = "text/html; charset=utf-8";
                    reply = payPage(p);
                    break;
                case "/app/Kefu/index":
                    type = "text/html; charset=utf-8";
                    reply = page("客服", "<p>游戏 " + p.get("game_id") + " 客服</p>");
                    break;
                case "/login/Account/personal":
                    type = "text/html; charset=utf-8";
                    reply = personalPage(p);
                    break;
                case "/fuse/Fuse/login":
                    reply = fuseLogin(p);
                    break;
                default:
                    send(ex, 404, "text/plain", "not found");
                    return;
            }
        } catch (RuntimeException e) {
            reply = fail("1", "参数错误");
        }
        send(ex, 200, type, reply);
    }

    /** Records the install; a device keeps the channel it was first installed from. */
    private String install(Map<String, String> p) {
        String channel = p.get("channel_id");
        synchronized (installs) {
            for (Map<String, String> earlier : installs) {
                if (earlier.get("device_id").equals(p.get("device_id"))) {
                    channel = earlier.get("channel_id");
                    break;
                }
            }
            installs.add(p);
        }
        return gson.toJson(Map.of("res_code", "0", "msg", "ok", "game_id", gameId, "channel_id", channel));
    }

    private String accountLogin(Map<String, String> p) {
        String name = p.getOrDefault("user_name", "");
        String source = p.getOrDefault("source", "");
        if (!signed(p, "user_name", "game_id", "channel_id", "source")) {
            return fail("1", "签名错误");
        }
        String password = p.getOrDefault("user_password", "");
        Map<String, String> account = accounts.get(name);
        if (!"0".equals(p.get("is_login"))) {
            if (account == null || !account.get("password").equals(md5(password))) {
                return fail("1", "账号或密码错误");
            }
            return userReply(account, false);
        }
        if (account != null) {
            return fail("1", "账号已存在");
        }
        if (name.isEmpty() || password.isEmpty()) {
            return fail("1", "账号和密码不能为空");
        }
        if (name.matches("1\\d{10}")) {
            String code = p.getOrDefault("verify_code", "");
            if (code.isEmpty()) {
                return fail("10", "请输入验证码");
            }
            if (!code.equals(smsCodes.get(name))) {
                return fail("1", "验证码错误");
            }
            smsCodes.remove(name);
        }
        return userReply(newAccount(name, password, source, ""), true);
    }

    private String authLogin(Map<String, String> p) {
        authLogins.add(p);
        if (!signed(p, "openid", "game_id", "channel_id", "source")) {
            return fail("1", "签名错误");
        }
        String openid = p.getOrDefault("openid", "");
        if (openid.isEmpty() || p.getOrDefault("access_token", "").isEmpty()) {
            return fail("1", "授权信息不全");
        }
        String key = p.get("source") + ":" + openid;
        String name = thirdParty.get(key);
        if (name != null) {
            return userReply(accounts.get(name), false);
        }
        Map<String, String> account = newAccount("", "", p.get("source"), p.getOrDefault("unionid", ""));
        account.put("nickname", p.getOrDefault("nickname", ""));
        account.put("headimgurl", p.getOrDefault("headimgurl", ""));
        thirdParty.put(key, account.get("key"));
        return userReply(account, true);
    }

    private String smsSend(Map<String, String> p) {
        String phone = p.getOrDefault("user_name", "");
        if (!signed(p, "user_name", "timestamp", "game_id")) {
            return fail("1", "签名错误");
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "手机号格式不正确");
        }
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return ok(null);
    }

    private String changePassword(Map<String, String> p) {
        String name = p.getOrDefault("user_name", "");
        if (!signed(p, "user_name", "verify_code")) {
            return fail("1", "签名错误");
        }
        Map<String, String> account = accounts.get(name);
        if (account == null) {
            return fail("1", "账号不存在");
        }
        String code = p.getOrDefault("verify_code", "");
        if (code.isEmpty() || !code.equals(smsCodes.get(name))) {
            return fail("1", "验证码错误");
        }
        String password = p.getOrDefault("new_user_password", "");
        if (password.isEmpty()) {
            return fail("1", "密码不能为空");
        }
        smsCodes.remove(name);
        account.put("password", md5(password));
        return userReply(account, false);
    }

    private String payPage(Map<String, String> p) {
        if (!gameId.equals(p.get("game_id"))) {
            return page("支付", "<p>订单参数错误</p>");
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("order_id", "GZ" + System.currentTimeMillis() + random.nextInt(1000));
        order.put("appid", "wx" + gameId);
        order.put("partnerid", "1900" + gameId);
        order.put("prepayid", "wx" + md5(order.get("order_id")).substring(0, 24));
        order.put("noncestr", md5(String.valueOf(random.nextLong())).substring(0, 16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("package", "Sign=WXPay");
        order.put("sign", md5(order.get("appid") + order.get("partnerid") + order.get("prepayid")
                + order.get("noncestr") + order.get("timestamp") + signKey).toUpperCase());
        order.put("amount", p.getOrDefault("amount", p.getOrDefault("money", "")));
        synchronized (orders) {
            orders.add(order);
        }
        String json = gson.toJson(order);
        String alipay = "out_trade_no=" + order.get("order_id") + "&total_amount=" + order.get("amount");
        return page("支付", "<p>订单 " + order.get("order_id") + "</p>"
                + "<script>var order=" + json + ";</script>"
                + "<button onclick='JSModel.payWx(JSON.stringify(order))'>微信支付</button>"
                + "<button onclick=\"JSModel.payAlipay('" + alipay + "')\">支付宝</button>"
                + "<button onclick='JSModel.closeWindow()'>关闭</button>");
    }

    private String personalPage(Map<String, String> p) {
        String name = p.getOrDefault("user_name", "");
        if (!signed(p, "user_name", "game_id", "timestamp")) {
            return page("账号", "<p>签名错误</p>");
        }
        for (Map<String, String> a : accounts.values()) {
            if (name.equals(a.get("user_name")) || name.equals(a.get("unionid"))) {
                unread.remove(a.get("user_id"));
                return page("账号", "<p>用户 " + a.get("user_id") + "</p>");
            }
        }
        return page("账号", "<p>账号不存在</p>");
    }

    private String fuseLogin(Map<String, String> p) {
        Map<String, String> in = gson.fromJson(des3(p.get("params"), false),
                new TypeToken<Map<String, String>>() { }.getType());
        for (Map<String, String> a : accounts.values()) {
            if (a.get("user_id").equals(in.get("uid")) && a.get("timestamp").equals(in.get("session"))) {
                Map<String, String> dao = new LinkedHashMap<>();
                dao.put("uid", a.get("user_id"));
                dao.put("token", md5(a.get("user_id") + a.get("timestamp") + FUSE_KEY));
                dao.put("user_name", in.get("user_name"));
                return fuseReply(gson.toJson(dao));
            }
        }
        return gson.toJson(Map.of("Result", false, "Msg", "登录已失效"));
    }

    private String fuseReply(String data) {
        return gson.toJson(Map.of("Result", true, "Msg", "", "Data", des3(data, true)));
    }

    private Map<String, String> newAccount(String name, String password, String source, String unionid) {
        Map<String, String> account = new ConcurrentHashMap<>();
        String userId = String.valueOf(10001 + accounts.size());
        account.put("key", name.isEmpty() ? "auth" + userId : name);
        account.put("user_id", userId);
        account.put("user_name", name);
        account.put("password", md5(password));
        account.put("source", source == null ? "" : source);
        account.put("unionid", unionid);
        account.put("nickname", name);
        account.put("headimgurl", "");
        accounts.put(account.get("key"), account);
        unread.put(userId, 1); // the welcome message
        return account;
    }

    private String userReply(Map<String, String> a, boolean registered) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        a.put("timestamp", timestamp);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("res_code", "0");
        reply.put("msg", "ok");
        for (String k : Arrays.asList("user_id", "nickname", "headimgurl", "source", "unionid")) {
            reply.put(k, a.get(k));
        }
        reply.put("game_url", url() + "/h5api/Game/index?game_id=" + gameId + "&user_id=" + a.get("user_id"));
        reply.put("is_register", registered);
        reply.put("timestamp", timestamp);
        reply.put("sign", md5(a.get("user_id") + timestamp + signKey));
        return gson.toJson(reply);
    }

    private String record(List<Map<String, String>> list, Map<String, String> p) {
        synchronized (list) {
            list.add(p);
        }
        return ok(null);
    }

    /** Whether sign is the MD5 of the named fields, then the game's sign key. */
    private boolean signed(Map<String, String> p, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(p.get(f));
        }
        return gameId.equals(p.get("game_id")) && md5(sb + signKey).equals(p.get("sign"));
    }

    private String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("res_code", "0");
        reply.put("msg", "ok");
        reply.put("data", data);
        return gson.toJson(reply);
    }

    private String fail(String code, String msg) {
        return gson.toJson(Map.of("res_code", code, "msg", msg, "err_msg", msg));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                p.put(e.getKey(), v instanceof String || v == null ? (String) v : gson.toJson(v));
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Triple-DES (ECB, PKCS5, Base64) of the fuse messages, key bytes padded to 24. */
    private static String des3(String text, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            byte[] key = Arrays.copyOf(FUSE_KEY.getBytes(StandardCharsets.UTF_8), 24);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return encrypt
                    ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    : new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
