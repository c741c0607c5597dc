/*
 * A stand-in for the licence/auth server that AuthManager asks for tokens
 * (GET <host>/v1/auth/token?sn=...&appid=...&timestamp=...&serial=...). It holds no keys and
 * grants no licence: every request is refused, in the JSON that AuthManager parses
 * ({"status":0,"errno":N,"errmsg":"...","data":null}):
 *   7003 when the request carries no signature (sn),
 *   7002 when its timestamp is missing or more than 5 minutes off this machine's clock,
 *   7020 (unknown client) otherwise, since no client is registered here.
 * Run: java stubs/servers/stubs/LicenceServer.java [port]   (default 8091, on 127.0.0.1)
 * In-process: LicenceServer.start(0) binds any free port; read getAddress().getPort().
 */
package stubs;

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

public class LicenceServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/auth/token", LicenceServer::handleToken);
        server.start();
        return server;
    }

    private static void handleToken(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int errno;
        String errmsg;
        if (query.getOrDefault("sn", "").isEmpty()) {
            errno = 7003;
            errmsg = "missing signature";
        } else if (!isTimely(query.get("timestamp"))) {
            errno = 7002;
            errmsg = "timestamp out of range";
        } else {
            errno = 7020;
            errmsg = "unknown client: appid '" + query.getOrDefault("appid", "") + "' is not licensed";
        }
        System.out.println("LicenceServer: " + exchange.getRequestURI().getPath() + " appid="
                + query.get("appid") + " serial=" + query.get("serial") + " -> " + errno);
        reply(exchange, 200, "{\"status\":0,\"errno\":" + errno + ",\"errmsg\":\"" + json(errmsg) + "\",\"data\":null}");
    }

    private static boolean isTimely(String timestamp) {
        try {
            return Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) <= 300;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("LicenceServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
