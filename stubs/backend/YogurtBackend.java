/*
 * Stand-in for the app's server (BuildConfig.BASEURL), which can't be had here. It keeps the
 * incubation timers that the app records through POST yogurt/, in memory, on 127.0.0.1.
 * Start it with: java stubs/backend/YogurtBackend.java PORT
 * and point the app at it with the system property eldetec.baseurl=http://127.0.0.1:PORT/
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class YogurtBackend {
    /** Timer records by id: the form fields of the last request, plus "end" in epoch ms. */
    public final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final HttpServer server;

    public YogurtBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/yogurt/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int hours;
        try {
            hours = Integer.parseInt(fields.getOrDefault("time", ""));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "{\"error\":\"time must be whole hours\"}");
            return;
        }
        String id = fields.get("id");
        if (id == null || !records.containsKey(id)) {
            id = String.valueOf(lastId.incrementAndGet());
        }
        fields.put("id", id);
        // A time of 0 cancels the timer: the record stays, with no end.
        fields.put("end", hours == 0 ? "0" : String.valueOf(System.currentTimeMillis() + hours * 3600_000L));
        records.put(id, fields);
        answer(exchange, 200, "{\"id\":\"" + id + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        YogurtBackend backend = new YogurtBackend(Integer.parseInt(args[0]));
        System.out.println("Yogurt backend stand-in on http://127.0.0.1:" + backend.port() + "/");
    }
}
