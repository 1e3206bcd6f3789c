// Stand-in for the SDK's account backend and WeChat's OAuth API (neither can be had here), for the README's example.
// It listens on loopback only, on a free port, and answers from what it is sent and the tokens it issued.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class Backend {
    private final HttpServer server;
    private final Map<String, String> accounts;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> wechatRefreshTokens = new ConcurrentHashMap<>();

    /** accounts: user name to password. */
    public Backend(Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** A client that sends every request, WeChat's API included, to the server at base. */
    public static OkHttpClient clientFor(String base) {
        HttpUrl target = HttpUrl.get(base);
        return new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(target.host()).port(target.port()).build())
                .build())).build();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new access and refresh token for user, with err 0. */
    private Map<String, Object> issue(String user) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("error", 0);
        answer.put("username", user);
        answer.put("access_token", UUID.randomUUID().toString());
        answer.put("refresh_token", UUID.randomUUID().toString());
        accessTokens.put((String) answer.get("access_token"), user);
        refreshTokens.put((String) answer.get("refresh_token"), user);
        return answer;
    }

    private Map<String, Object> wechatTokens(String openid) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("access_token", UUID.randomUUID().toString());
        answer.put("refresh_token", UUID.randomUUID().toString());
        answer.put("openid", openid);
        answer.put("expires_in", 7200);
        wechatRefreshTokens.put((String) answer.get("refresh_token"), openid);
        return answer;
    }

    private static Map<String, Object> error(String key, int code) {
        Map<String, Object> answer = new HashMap<>();
        answer.put(key, code);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : (form + "&" + (query == null ? "" : query)).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String ptoken = p.getOrDefault("ptoken", "");
        String user;
        Map<String, Object> answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/config":
                answer = error("error", 0);
                answer.put("app_server_type", "1");
                answer.put("is_toast", false);
                break;
            case "/user/login":
                user = p.get("username");
                answer = user != null && user.length() > 0 && p.getOrDefault("password", "").equals(accounts.get(user))
                        ? issue(user) : error("error", 1001);
                break;
            case "/user/refresh":
                user = refreshTokens.remove(p.getOrDefault("refresh_token", ""));
                answer = user != null ? issue(user) : error("error", 1002);
                break;
            case "/user/other":
                answer = ptoken.isEmpty() ? error("error", 1003) : issue(p.get("ptype") + ":" + p.getOrDefault("openid", ptoken));
                break;
            case "/user/info":
                user = accessTokens.get(p.getOrDefault("access_token", ""));
                answer = error("error", user != null ? 0 : 1004);
                answer.put("username", user);
                break;
            case "/user/bind":
                user = refreshTokens.get(p.getOrDefault("refresh_token", ""));
                answer = error("error", user != null && !ptoken.isEmpty() ? 0 : 1005);
                break;
            case "/sns/oauth2/access_token":
                String code = p.getOrDefault("code", "");
                // Any non-empty code is accepted and the openid is made from it. WeChat's endpoint
                // also requires appid, secret and grant_type, and gives an openid tied to the
                // user, not to the code.
                answer = code.isEmpty() ? error("errcode", 40029) : wechatTokens("openid-" + code);
                break;
            case "/sns/oauth2/refresh_token":
                // Only the refresh token is checked, and it is removed so each one works once.
                // WeChat's endpoint also requires appid and grant_type.
                String openid = wechatRefreshTokens.remove(p.getOrDefault("refresh_token", ""));
                answer = openid != null ? wechatTokens(openid) : error("errcode", 40030);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
