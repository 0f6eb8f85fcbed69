// Stand-ins, for tests and the start, for the two servers the app talks to: the health-evaluation
// SDK's API (https://api.vendor.example/, 443 on 127.0.0.1) and the blood-pressure open API
// (http://openapi.vendor.example/, 80 on 127.0.0.1); stubs/hosts points both names here. Every
// answer is computed from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Runs two local servers, started once per JVM by start(): an HTTPS one on port 443, whose login
 * and report handlers build JSON answers from the posted form, and a plain HTTP one on port 80,
 * which keeps each open API body and answers it with 403, while regist only counts its posts.
 * Tests read lastReportTimestamp, lastOpenApiRequest and registPosts to see what reached the
 * servers.
 */
public class ServerStandIns {
    /** The latest timestamp posted with a device report. */
    public static volatile long lastReportTimestamp;
    /** The body of the last request to the open API. */
    public static volatile String lastOpenApiRequest;
    /** How many posts the regist address has taken. */
    public static final AtomicInteger registPosts = new AtomicInteger();

    private static boolean started;

    /** Starts both servers once per JVM; the keystore is the one the test JVM trusts. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/v1/user/login", exchange -> answer(exchange, 200, login(form(exchange))));
        api.createContext("/v1/application/report", exchange -> answer(exchange, 200, report(form(exchange))));
        api.start();
        HttpServer openApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        openApi.createContext("/openApi.json", exchange -> {
            lastOpenApiRequest = body(exchange);
            String key = lastOpenApiRequest.replaceAll("(?s).*\"key\":\"([^\"]*)\".*", "$1");
            answer(exchange, 403, "{\"code\":403,\"msg\":\"app key " + key + " is not registered\"}");
        });
        openApi.createContext("/open-api/v1/regist.php", exchange -> {
            registPosts.incrementAndGet();
            answer(exchange, 200, "{\"status\":200}");
        });
        openApi.start();
        started = true;
    }

    static String login(Map<String, String> form) {
        String name = form.get("login_name");
        if (name == null || name.isEmpty() || !form.containsKey("sign")) {
            return "{\"status\":401,\"msg\":\"login refused\"}";
        }
        Map<String, Object> user = new HashMap<>();
        user.put("token", md5(name));
        user.put("profile_id", name.hashCode() & 0x7fffffffL);
        user.put("nickname", name);
        user.put("account_name", name);
        for (String key : new String[] {"mobile", "email", "headpic", "birth", "level", "level_name"}) {
            user.put(key, "");
        }
        for (String key : new String[] {"sex", "age", "height", "score", "experience", "sign_flag", "health_score"}) {
            user.put(key, 0);
        }
        return "{\"status\":200,\"data\":" + new JSONObject(user) + "}";
    }

    static String report(Map<String, String> form) {
        lastReportTimestamp = Math.max(lastReportTimestamp, Long.parseLong(form.getOrDefault("timestamp", "0")));
        boolean complete = !form.getOrDefault("gid", "").isEmpty() && !form.getOrDefault("appid", "").isEmpty()
                && !form.getOrDefault("sver", "").isEmpty();
        return "{\"status\":200,\"data\":{\"status\":" + (complete ? 1 : 0) + "}}";
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
