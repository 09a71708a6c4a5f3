/*
 * Fakes the network for each test. Before each test a JDK HttpServer is bound to a free local port
 * and set as the JVM's HTTP proxy, so plain http requests to any host reach it; after each test
 * both are undone. Tests fill routes and statuses, then read requests. idle, settle and waitFor
 * move the main looper on so answers from pool threads reach their callbacks.
 */
package com.alvavia.stocktool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with its fixed hosts sent, through the JVM's HTTP proxy setting,
 * to a small server of the test's own: it answers each path from {@link #routes} and records
 * each request as "METHOD path body". Paths under /slow, and all paths while {@link #slow} is set,
 * are answered after 1 s.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Maps a path to its body; a path that is not here is answered with 404 and no body.
     */
    protected final Map<String, byte[]> routes = new ConcurrentHashMap<>();
    /**
     * Optional status for each path, used only when the path has a body; the default is 200.
     */
    protected final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * Thread-safe, because the server thread appends while the test thread reads.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a change made on the test thread is seen by the server thread.
     */
    protected volatile boolean slow;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // A request without a body is still recorded, with a trailing space, as in "GET /quote
            // ".
            requests.add(exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8"));
            if (slow || path.startsWith("/slow")) {
                sleep(1000);
            }
            byte[] answer = routes.get(path);
            // An empty registered body, as from route("/x", ""), still uses statuses or 200.
            int status = answer == null ? 404 : statuses.getOrDefault(path, 200);
            answer = answer == null ? new byte[0] : answer;
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set after start so that the port is known; the JDK's default proxy selection reads these
        // properties for plain http connections.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests do not send requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected void route(String path, String body) {
        routes.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Moves the main looper's clock on by ms and runs what falls due. */
    protected static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets an answer under way reach the main looper, and runs what is due. */
    protected static void settle() {
        // The 500 ms real sleep gives a pool thread time to finish a local request and post its
        // result; idle then runs the posted work without moving the clock.
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turned into a test failure so that an interruption is not lost.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep each bound the wait near 10 s; the condition is checked
        // right after each idle, so a condition that already holds returns in the first round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
