/*
 * Stand-in for the game's backend (the sdk, pay and report domains of hk_configs). It is not the
 * real server: a plain HTTP server on 127.0.0.1 that answers each path the SDK calls with the shape
 * the SDK reads, and keeps what a server keeps (accounts, bindings, orders). It reads paths,
 * headers and the fields of requests sent without encryption. Encrypted fields (envkeydata) stay
 * unread, but like the real server it refuses a ciphertext that is not whole RSA blocks; what it
 * cannot read comes from stubs/backend-settings.json, as that file says at its top.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** The settings file: the working directory is the project root under Maven. */
    public static final File SETTINGS = new File("stubs/backend-settings.json");
    private static final File STATIC_DIR = new File("stubs/static");

    /** Read from SETTINGS at start; a test may change a value to pick another answer. */
    public final JSONObject settings;
    /** Each request as "METHOD /path", in order. */
    public final List<String> calls = new ArrayList<>();
    /** Accounts by uid. */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Bindings: "type:id" to uid. */
    public final Map<String, String> bindings = new HashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();

    private final HttpServer server;
    private final String base;
    private int nextUid = 100001;
    private String lastUid;

    private BackendServer(JSONObject settings) throws Exception {
        this.settings = settings;
        int port = settings.getInt("port");
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws Exception {
        return new BackendServer(new JSONObject(new String(Files.readAllBytes(SETTINGS.toPath()), StandardCharsets.UTF_8)));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            calls.add(method + " " + path);
            if (path.startsWith("/static/")) {
                File file = new File(STATIC_DIR, path.substring("/static/".length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), path.endsWith(".html") ? "text/html" : "image/png");
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            String body = readBody(exchange.getRequestBody());
            String data = body.isEmpty() && query != null ? query : body;
            Map<String, String> form = data.startsWith("envkeydata=") ? null : parseForm(data);
            JSONObject answer = form == null && !wholeRsaBlocks(data) ? error(400, "Cannot decrypt envkeydata")
                    : answer(path, form, exchange.getRequestHeaders().getFirst("Token"));
            send(exchange, 200, answer.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /**
     * @param form the request's fields, or null when they were sent encrypted
     */
    private JSONObject answer(String path, Map<String, String> form, String token) throws Exception {
        switch (path) {
            case "/packages/detail":
                return ok(settings.getJSONObject("detail"));
            case "/packages/countrys":
                return ok(settings.getJSONArray("countries"));
            case "/users/sendVerifyCode":
                return ok("");
            case "/users/create":
                return ok(login(createAccount(), 1));
            case "/users/login":
                return login(form);
            case "/users/vendor":
                return settings.getJSONObject("vendor");
            case "/orders/create":
                return createOrder(token);
            case "/orders/googlePay":
                return settings.getJSONObject("googlePay");
            default:
                // the channel pay notification (/orders/huaweiPay) and any other path
                return ok("");
        }
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        if (form == null) {
            // silent login: its uid and username are encrypted
            if (lastUid == null) {
                return error(404, "Account not found");
            }
            return ok(login(accounts.get(lastUid), 0));
        }
        String type = form.get("type");
        JSONObject extension = form.containsKey("extension") && form.get("extension").startsWith("{")
                ? new JSONObject(form.get("extension")) : new JSONObject();
        String id;
        if ("email".equals(type) || "mobile".equals(type)) {
            if (!settings.getString("verifyCode").equals(form.get("verify"))) {
                return error(401, "Verification code error");
            }
            id = "email".equals(type) ? extension.optString("email", form.get("username"))
                    : extension.optString("code") + extension.optString("mobile", form.get("username"));
        } else if ("facebook".equals(type)) {
            id = extension.optString("userID");
        } else {
            id = form.get("extension");
        }
        String uid = bindings.get(type + ":" + id);
        // a bind check without a code (a third-party account) asks before it switches; with a
        // verified code the login goes through
        if ("1".equals(form.get("chkbind")) && !form.containsKey("verify")) {
            if (uid == null) {
                JSONObject answer = error(412, "Not bound");
                answer.put("result", "This " + type + " account is not bound to a game account");
                return answer;
            }
            JSONObject answer = error(203, "Bound to an account");
            answer.put("result", login(accounts.get(uid), 0));
            return answer;
        }
        int isNew = 0;
        if (uid == null) {
            JSONObject account = createAccount();
            uid = account.getString("uid");
            bindings.put(type + ":" + id, uid);
            String field = "facebook".equals(type) ? "facebook" : "email".equals(type) ? "email" : "mobile".equals(type) ? "mobile" : null;
            if (field != null) {
                account.put(field, id);
            }
            isNew = 1;
        }
        return ok(login(accounts.get(uid), isNew));
    }

    private JSONObject createAccount() throws Exception {
        String uid = String.valueOf(nextUid++);
        JSONObject account = new JSONObject();
        account.put("uid", uid);
        account.put("username", "guest" + uid);
        account.put("token", UUID.randomUUID().toString());
        account.put("facebook", "");
        account.put("gmail", "");
        account.put("email", "");
        account.put("mobile", "");
        accounts.put(uid, account);
        return account;
    }

    /** The login result: the account, whether it is new, and the popup from the settings. */
    private JSONObject login(JSONObject account, int isNew) throws Exception {
        lastUid = account.getString("uid");
        JSONObject result = new JSONObject(account.toString());
        result.put("isnew", isNew);
        result.put("popup", settings.getJSONObject("popup"));
        return result;
    }

    private JSONObject createOrder(String token) throws Exception {
        JSONObject account = null;
        for (JSONObject candidate : accounts.values()) {
            if (candidate.getString("token").equals(token)) {
                account = candidate;
            }
        }
        if (account == null) {
            return error(401, "Please log in first");
        }
        JSONObject order = new JSONObject(settings.getJSONObject("order").toString());
        order.put("out_trade_no", "T" + System.currentTimeMillis() + orders.size());
        order.put("uid", account.getString("uid"));
        if (order.optString("qzfUrl").isEmpty()) {
            order.remove("qzfUrl");
        }
        orders.add(order);
        return ok(order);
    }

    private static JSONObject ok(Object result) throws Exception {
        JSONObject answer = error(200, "success");
        answer.put("result", result);
        return answer;
    }

    private static JSONObject error(int code, String msg) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** The SDK URL-encodes keys and values. */
    private static Map<String, String> parseForm(String data) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** What decryption needs: the form-decoded Base64 text holds whole 1024-bit RSA blocks. */
    private static boolean wholeRsaBlocks(String data) {
        try {
            String text = URLDecoder.decode(data.substring("envkeydata=".length()), "UTF-8");
            int length = Base64.getMimeDecoder().decode(text).length;
            return length > 0 && length % 128 == 0;
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
