// Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine that
// answers the paths the app calls (ad config, policy page, sign-in, VIP plans, a billing stand-in
// that always answers unpaid) and serves the catalogue's picture and video files.
// Data: config.json, m/ (pages) and files/ (pictures, videos) in the folder given by the system
// property "backend.dir" (default: stubs/backend under the working directory).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final File dir = new File(System.getProperty("backend.dir", "stubs/backend"));

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject config;
    /** Users by username (User fields), and their passwords: the md5 the app sends. */
    private static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** When each user took the promotion coupon (epoch ms; absent = not taken). */
    private static final Map<String, Long> couponTaken = new ConcurrentHashMap<>();
    /** Orders by id: username, productKey, paid flag. */
    private static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static int nextUserId = 1;

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with no users or orders; returns the base url. */
    public static synchronized String start(int port) {
        stop();
        try (Reader reader = Files.newBufferedReader(new File(dir, "config.json").toPath(), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
        users.clear();
        passwords.clear();
        couponTaken.clear();
        orders.clear();
        nextUserId = 1;
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Test hook: marks the order paid and makes its user VIP with the plan's type. */
    public static void markOrderPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) return;
        order.addProperty("paid", 1);
        JsonObject user = users.get(order.get("username").getAsString());
        JsonObject plan = findPlan(order.get("productKey").getAsString());
        if (user != null && plan != null) grantVip(user, plan.get("vipType").getAsString(), plan.get("cardDayNum").getAsString());
    }

    /** Test hook: makes the user a permanent VIP. */
    public static void makeVip(String username) {
        JsonObject user = users.get(username);
        if (user != null) grantVip(user, "0", "");
    }

    private static void grantVip(JsonObject user, String vipType, String days) {
        user.addProperty("isVip", 1);
        user.addProperty("vipType", vipType);
        user.addProperty("vipDay", days);
        if (!days.isEmpty()) {
            Calendar deadline = Calendar.getInstance();
            deadline.add(Calendar.DAY_OF_YEAR, Integer.parseInt(days));
            user.addProperty("vipDeadline", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(deadline.getTime()));
        } else {
            user.remove("vipDeadline");
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("api/")) {
                Map<String, String> params = readParams(exchange);
                JsonObject answer = answer(path, params);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("m/") || path.startsWith("files/")) {
                sendFile(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "api/queryConfigByKey":
                return queryConfig(p.get("key"));
            case "api/getPolicyInfo": {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", 1);
                obj.addProperty("pageUrl", config.get("policyPage").getAsString());
                return result(200, "ok", obj);
            }
            case "api/doRegister":
                return register(p);
            case "api/dologin":
                // password sign-in: a name not kept yet becomes a password account (loginType 1)
                if (!isEmpty(p.get("username")) && !users.containsKey(p.get("username"))) {
                    p.put("loginType", "1");
                    register(p);
                }
                return login(p.get("username"), p.get("pwd"));
            case "api/delAccount":
                return deleteAccount(p.get("username"), p.get("password"));
            case "api/updatePassword":
                return updatePassword(p.get("username"), p.get("pwd"), p.get("newPwd"));
            case "api/vip/queryBulletPriceByKey":
                return vipPlans();
            case "api/vip/queryActiveConfig":
                return activeConfig(p.get("username"));
            case "api/vip/receiveCoupon": {
                String username = p.get("username");
                if (username == null || !users.containsKey(username)) return result(0, "请先登录", null);
                couponTaken.put(username, System.currentTimeMillis());
                return activeConfig(username);
            }
            case "api/vip/createOrder":
                return createOrder(p);
            case "api/vip/queryOrder": {
                JsonObject order = orders.get(String.valueOf(p.get("orderId")));
                if (order == null) return result(0, "订单不存在", null);
                JsonObject obj = new JsonObject();
                obj.addProperty("orderId", order.get("orderId").getAsString());
                obj.addProperty("paid", order.get("paid").getAsInt());
                return result(200, "ok", obj);
            }
            default:
                return null;
        }
    }

    private static JsonObject queryConfig(String key) {
        JsonObject configs = config.getAsJsonObject("configs");
        if (key == null || !configs.has(key)) return result(0, "没有该配置", null);
        JsonObject entry = configs.getAsJsonObject(key);
        JsonObject answer = result(200, "ok", entry.get("obj"));
        answer.add("closeAd", entry.get("closeAd"));
        answer.add("vacation", entry.get("vacation"));
        return answer;
    }

    private static synchronized JsonObject register(Map<String, String> p) {
        String username = p.get("username");
        String pwd = p.get("pwd");
        if (isEmpty(username) || isEmpty(pwd)) return result(0, "用户名或密码为空", null);
        if (users.containsKey(username)) return result(1, "用户已存在", null);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextUserId++));
        user.addProperty("username", username);
        user.addProperty("appid", p.get("appid"));
        user.addProperty("nickName", isEmpty(p.get("nickName")) ? username : p.get("nickName"));
        user.addProperty("loginType", p.get("loginType"));
        user.addProperty("isVip", 0);
        user.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime()));
        users.put(username, user);
        passwords.put(username, pwd);
        return result(200, "注册成功", user);
    }

    private static JsonObject login(String username, String pwd) {
        JsonObject user = username == null ? null : users.get(username);
        if (user == null) return result(0, "用户不存在", null);
        if (!passwords.get(username).equals(pwd)) return result(0, "密码错误", null);
        return result(200, "登录成功", user);
    }

    private static JsonObject deleteAccount(String username, String password) {
        JsonObject user = username == null ? null : users.get(username);
        if (user == null || !passwords.get(username).equals(password)) return result(0, "账号或密码错误", null);
        users.remove(username);
        passwords.remove(username);
        couponTaken.remove(username);
        return result(200, "注销成功", null);
    }

    private static JsonObject updatePassword(String username, String pwd, String newPwd) {
        JsonObject user = username == null ? null : users.get(username);
        if (user == null) return result(0, "用户不存在", null);
        if (!passwords.get(username).equals(pwd)) return result(1, "原密码错误", null);
        if (isEmpty(newPwd)) return result(0, "新密码为空", null);
        passwords.put(username, newPwd);
        return result(200, "ok", null);
    }

    /** The promotion (ends at midnight) and its coupon, with the time this user took it (0 = not yet). */
    private static JsonObject activeConfig(String username) {
        JsonObject active = config.getAsJsonObject("active").deepCopy();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        active.addProperty("downTimeMills", midnight.getTimeInMillis() - System.currentTimeMillis());
        JsonObject coupon = config.getAsJsonObject("coupon").deepCopy();
        Long taken = username == null ? null : couponTaken.get(username);
        coupon.addProperty("couponStartTime", taken == null ? 0L : taken);
        JsonArray coupons = new JsonArray();
        coupons.add(coupon);
        JsonObject answer = result(200, "ok", active);
        answer.add("couponList", coupons);
        return answer;
    }

    private static JsonObject vipPlans() {
        JsonObject vip = config.getAsJsonObject("vip");
        JsonObject answer = result(200, "ok", vip.getAsJsonArray("plans"));
        answer.add("isWechatAppPay", vip.get("isWechatAppPay"));
        answer.add("isAliAppPay", vip.get("isAliAppPay"));
        answer.add("isOpen", vip.get("isOpen"));
        return answer;
    }

    private static JsonObject createOrder(Map<String, String> p) {
        String username = p.get("username");
        if (username == null || !users.containsKey(username)) return result(0, "请先登录", null);
        if (findPlan(p.get("productKey")) == null) return result(0, "商品不存在", null);
        String orderId = UUID.randomUUID().toString().replace("-", "");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("username", username);
        order.addProperty("productKey", p.get("productKey"));
        order.addProperty("paid", 0);
        orders.put(orderId, order);
        JsonObject obj = new JsonObject();
        obj.addProperty("orderId", orderId);
        obj.addProperty("orderUrl", baseUrl + "m/pay.html?orderId=" + orderId);
        return result(200, "ok", obj);
    }

    private static JsonObject findPlan(String productKey) {
        JsonArray plans = config.getAsJsonObject("vip").getAsJsonArray("plans");
        for (JsonElement plan : plans) {
            if (plan.getAsJsonObject().get("productKey").getAsString().equals(productKey)) return plan.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (obj != null) answer.add("obj", obj);
        return answer;
    }

    /** Query and form-body parameters, url-decoded as UTF-8. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseInto(params, exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
        parseInto(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return params;
    }

    private static void parseInto(Map<String, String> params, String encoded) throws IOException {
        if (isEmpty(encoded)) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        // only files inside the folder the path starts with (m/ or files/); the path is already decoded
        File root = new File(dir, path.substring(0, path.indexOf('/'))).getCanonicalFile();
        File file = new File(dir, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
