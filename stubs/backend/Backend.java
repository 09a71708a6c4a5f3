/*
 * Stand-in backend for the servers the app names (update.example, api.quotes.example and the
 * file URLs in the update answer), which can't be had here. Start it with
 *   java stubs/backend/Backend.java PORT
 * and point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT: it answers
 * by the request's host and path, reading its data files beside it on every request:
 *   POST update.example/api/index.php          releases/<short_name>.json, the update answer's data
 *   GET  api.quotes.example/Index/getSystemArr2 quotes.json, the quote list [[id, price, volume], ...]
 *   GET  any other path                        files/<path>, 404 when absent
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Backend {
    private static final Path HOME = Path.of(System.getProperty("backend.home", "stubs/backend"));

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("backend on 127.0.0.1:" + port + " serving " + HOME.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        System.out.println(exchange.getRequestMethod() + " " + host + path);
        if ("update.example".equals(host) && path.equals("/api/index.php")) {
            String shortName = form(exchange).getOrDefault("short_name", "");
            Path release = HOME.resolve("releases").resolve(shortName + ".json");
            if (shortName.matches("[A-Za-z0-9._]+") && Files.isRegularFile(release)) {
                json(exchange, "{\"code\":200,\"data\":" + Files.readString(release) + "}");
            } else {
                json(exchange, "{\"code\":404,\"msg\":\"unknown app: " + shortName.replace("\"", "") + "\"}");
            }
        } else if ("api.quotes.example".equals(host) && path.equals("/Index/getSystemArr2")) {
            json(exchange, "{\"code\":200,\"data\":" + Files.readString(HOME.resolve("quotes.json")) + "}");
        } else {
            Path files = HOME.resolve("files").toAbsolutePath().normalize();
            Path file = files.resolve(path.substring(1)).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
