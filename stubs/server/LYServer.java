// Stand-in for the LY server (the SDK's backend) and for the h5 game server that YeYouThread posts to: one small
// HTTP server on this machine. Each answer is computed from the request, the settings and the user state in
// stubs/server/lyserver.properties (tests may change `settings` while it runs); every request is kept in
// `received` so a test can see what arrived.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class LYServer {

    private static LYServer running;

    public final Properties settings = new Properties();
    /** Each request: its path and its params (or its raw body under "body"). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Integer> users = new HashMap<String, Integer>();
    private final Set<String> activatedDevices = new HashSet<String>();
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private HttpServer http;

    public static synchronized LYServer start() throws Exception {
        if (running == null) {
            LYServer server = new LYServer();
            InputStream in = new FileInputStream(System.getProperty("lyserver.settings", "stubs/server/lyserver.properties"));
            server.settings.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(server.settings.getProperty("port"))), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            running = server;
        }
        return running;
    }

    /** The requests that arrived at a path. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        synchronized (received) {
            for (Map<String, String> r : received) {
                if (path.equals(r.get("path"))) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String text = body.toString("UTF-8");
            Map<String, String> p = new HashMap<String, String>();
            if (path.equals("/ta/sync") || path.equals("/Api/weiduanDeviceInfo")) {
                p.put("body", text);
            } else {
                parseForm(exchange.getRequestURI().getRawQuery(), p);
                parseForm(text, p);
            }
            p.put("path", path);
            received.add(p);
            String answer = answer(path, p);
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> p) throws Exception {
        String key = settings.getProperty("appKey");
        switch (path) {
            case "/user/getToken":
                if (!signed(p, "appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "extension=" + p.get("extension") + key)) {
                    return state(2, "sign error");
                }
                JSONObject ext = new JSONObject(p.get("extension"));
                String account = ext.optString("sid");
                if (account.isEmpty() || ext.optString("token").isEmpty()) {
                    return state(3, "channel login missing");
                }
                if (Boolean.parseBoolean(settings.getProperty("banned." + account))) {
                    return state(4, "account banned");
                }
                int userID = userOf(p.get("channelID") + ":" + account);
                String age = settings.getProperty("realname." + account);
                JSONObject realName = new JSONObject().put("isRealname", age != null).put("age", age == null ? 0 : Integer.parseInt(age));
                return ok(new JSONObject().put("userID", userID).put("sdkUserID", account)
                        .put("token", md5(userID + ":" + UUID.randomUUID())).put("realName", realName));
            case "/pay/getOrderID":
                if (!signed(p, "userID=" + p.get("userID") + "productID=" + p.get("productID") + "money=" + p.get("money") + "extension=" + p.get("extension") + key)) {
                    return state(2, "sign error");
                }
                String payer = accountOf(Integer.parseInt(p.get("userID")));
                if (payer == null) {
                    return state(5, "user not logged in");
                }
                String refusal = payRefusal(settings.getProperty("realname." + payer), Integer.parseInt(p.get("money")));
                if (refusal != null) {
                    return refusal;
                }
                String orderID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextOrder.getAndIncrement();
                JSONObject extension = new JSONObject().put("payCallbackUrl", "http://127.0.0.1:" + settings.getProperty("port") + "/pay/callback/" + orderID);
                String code = settings.getProperty("product." + p.get("productID"));
                if (code != null) {
                    extension.put("productId", code);
                }
                return ok(new JSONObject().put("orderID", orderID).put("productId", p.get("productID")).put("extension", extension.toString()));
            case "/sdk/init":
                if (!signed(p, "channelId=" + p.get("channelId") + key)) {
                    return state(2, "sign error");
                }
                JSONObject anti = new JSONObject();
                for (String name : settings.stringPropertyNames()) {
                    if (name.startsWith("anti.") && !name.equals("anti.juvenilesLimitHour")) {
                        String value = settings.getProperty(name);
                        anti.put(name.substring(5), value.matches("-?\\d+") ? Long.parseLong(value) : value);
                    }
                }
                Calendar cutoff = Calendar.getInstance();
                cutoff.set(Calendar.HOUR_OF_DAY, Integer.parseInt(settings.getProperty("anti.juvenilesLimitHour", "22")));
                cutoff.set(Calendar.MINUTE, 0);
                cutoff.set(Calendar.SECOND, 0);
                anti.put("juvenilesLimitLoginTime", cutoff.getTimeInMillis() / 1000);
                JSONObject data = new JSONObject().put("antiAddictParam", anti).put("evn", settings.getProperty("evn", ""));
                if (settings.getProperty("gray-domain") != null) {
                    data.put("gray-domain", settings.getProperty("gray-domain"));
                }
                return ok(data);
            case "/sdk/getInitParams":
                if (!signed(p, "appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "keys=" + p.get("keys") + key)) {
                    return state(2, "sign error");
                }
                JSONObject params = new JSONObject();
                for (String name : p.get("keys").split(",")) {
                    if (settings.getProperty("param." + name) != null) {
                        params.put(name, settings.getProperty("param." + name));
                    }
                }
                return ok(params);
            case "/sdk/getAliyunSLSToken":
                if (!signed(p, "appID=" + p.get("appID") + "channelID=" + p.get("channelID") + key)) {
                    return state(2, "sign error");
                }
                return ok(new JSONObject().put("accessKeyId", "STS." + md5(UUID.randomUUID().toString()).substring(0, 16))
                        .put("accessKeySecret", md5(UUID.randomUUID().toString())).put("token", md5(UUID.randomUUID().toString())));
            case "/user/submitUserInfo":
                if (!signed(p, "userID=" + p.get("userID") + "dataType=" + p.get("dataType") + "roleID=" + p.get("roleID") + "serverID=" + p.get("serverID") + key)) {
                    return state(2, "sign error");
                }
                return accountOf(Integer.parseInt(p.get("userID"))) == null ? state(5, "user not logged in") : ok(new JSONObject());
            case "/user/submitDeviceInfo":
                if (!signed(p, "appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "deviceID=" + p.get("deviceID") + key)) {
                    return state(2, "sign error");
                }
                return ok(new JSONObject());
            case "/user/reportLogoutTime":
                if (!signed(p, "userID=" + p.get("userID") + "curDay=" + p.get("curDay") + "total=" + p.get("total") + key)) {
                    return state(2, "sign error");
                }
                return accountOf(Integer.parseInt(p.get("userID"))) == null ? state(5, "user not logged in") : ok(new JSONObject());
            case "/ta/sync":
                return new JSONObject(p.get("body")).has("#type") ? "{\"code\":0}" : "{\"code\":-1}";
            case "/Api/weiduanDeviceInfo":
                JSONObject info = new JSONObject(p.get("body"));
                String device = info.optString("deviceid");
                int error = 0;
                if (device.isEmpty() || info.optString("sign").isEmpty()) {
                    error = 2;
                } else if ("1".equals(info.optString("flag"))) {
                    synchronized (activatedDevices) {
                        error = activatedDevices.add(device) ? 0 : 1;
                    }
                }
                return new JSONObject().put("errorCode", error).put("errorMessage", error == 0 ? "ok" : error == 1 ? "device already activated" : "deviceid or sign missing").toString();
            default:
                return "not found";
        }
    }

    /**
     * The pay rules: real name first where the settings ask for it; no payments under 8; single-payment limits
     * for minors. Null when the payment may go.
     */
    private String payRefusal(String age, int money) throws Exception {
        if (age == null) {
            return Boolean.parseBoolean(settings.getProperty("pay.requireRealName")) ? state(201, "根据国家规定，未实名认证的用户无法充值，请先完成实名认证") : null;
        }
        int years = Integer.parseInt(age);
        if (years < 8) {
            return state(202, "未满8周岁的用户不能充值");
        } else if (years < 16 && money > Integer.parseInt(settings.getProperty("pay.limit.teen"))) {
            return state(202, "8周岁以上未满16周岁的用户，单次充值不得超过" + Integer.parseInt(settings.getProperty("pay.limit.teen")) / 100 + "元");
        } else if (years < 18 && money > Integer.parseInt(settings.getProperty("pay.limit.youth"))) {
            return state(202, "16周岁以上未满18周岁的用户，单次充值不得超过" + Integer.parseInt(settings.getProperty("pay.limit.youth")) / 100 + "元");
        }
        return null;
    }

    private synchronized int userOf(String channelAccount) {
        Integer id = users.get(channelAccount);
        if (id == null) {
            id = nextUserId.getAndIncrement();
            users.put(channelAccount, id);
        }
        return id;
    }

    /** The channel account of a user, null for an unknown user. */
    private synchronized String accountOf(int userID) {
        for (Map.Entry<String, Integer> e : users.entrySet()) {
            if (e.getValue() == userID) {
                return e.getKey().substring(e.getKey().indexOf(':') + 1);
            }
        }
        return null;
    }

    private static boolean signed(Map<String, String> p, String text) throws Exception {
        return md5(text).equals(p.get("sign"));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("state", 1).put("data", data).toString();
    }

    private static String state(int state, String msg) throws Exception {
        return new JSONObject().put("state", state).put("data", msg).toString();
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
