/*
 * A stand-in for the report server that the app's IHttpRequest.reportAppList calls
 * (GET adw/inform?package=&name=&sn=). It records each report (printed and kept in `reports`)
 * and answers 200; a request without a package gets 400.
 *
 * Run alone:   java stubs/servers/stubs/ReportServer.java [port]   (default 8080)
 * In process:  ReportServer server = ReportServer.start(0); ... server.port(); server.reports; server.stop();
 * The app reaches it when AdblockConfig.reportBaseUrl is "http://127.0.0.1:<port>/".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {

    /** Every accepted report, as its query parameters (package, name, sn), in arrival order. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    private ReportServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static ReportServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReportServer reportServer = new ReportServer(httpServer);
        httpServer.createContext("/adw/inform", reportServer::inform);
        httpServer.start();
        return reportServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void inform(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("package");
        int status;
        String body;
        if (packageName == null || packageName.isEmpty()) {
            status = 400;
            body = "missing package";
        } else {
            reports.add(query);
            System.out.println("report: package=" + packageName + " name=" + query.get("name") + " sn=" + query.get("sn"));
            status = 200;
            body = "ok";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        ReportServer reportServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ReportServer listening on http://127.0.0.1:" + reportServer.port() + "/");
    }
}
