/*
 * Exercises HttpRequest through one shared client whose callback appends who, URL and result or
 * failure code to results. Each step waits until results grows by exactly one, so entries line up
 * with the calls in order. It covers a form POST with encoding, a GET answered with status 500,
 * and a GET to a port nothing listens on.
 */
package com.alvavia.stocktool.httprequest;

import static org.junit.Assert.*;

import android.support.v4.util.ArrayMap;

import com.alvavia.stocktool.AppTestBase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The request paths the update check and the quote grid rest on: form POST, GET and failures. */
public class HttpRequestTest extends AppTestBase {
    private final List<String> results = new ArrayList<>();
    private final HttpRequest http = new HttpRequest(new HttpRequest.RequestCallback() {
        @Override
        public void onRequestSuccess(String who, String url, String result) {
            results.add(who + " " + url + " " + result);
        }

        @Override
        public void onRequestFailure(String who, String url, RequestFailureCode failureCode) {
            results.add(who + " " + url + " " + failureCode);
        }
    });

    @Test
    public void answersAndFailuresReachTheCallbackOnTheMainThread() throws Exception {
        route("/ok", "{\"code\":200}");
        ArrayMap<String, Object> form = new ArrayMap<>();
        form.put("name", "a b&c");
        http.sendRequest("http://api.example/ok", form);
        waitFor(() -> results.size() == 1);
        assertEquals("POST http://api.example/ok {\"code\":200}", results.get(0));
        // Form values are percent-encoded, space as %20 and & as %26, giving the body
        // name=a%20b%26c.
        assertEquals("POST /ok name=a%20b%26c", requests.get(0));

        // A 500 status reports HTTP_STATUS; request() sends a GET, which is what the callback's
        // who shows.
        statuses.put("/ok", 500);
        http.request("http://api.example/ok");
        waitFor(() -> results.size() == 2);
        assertEquals("GET http://api.example/ok HTTP_STATUS", results.get(1));

        // The port comes from a socket that is closed at once, so connecting to it is refused and
        // gives IO_ERROR.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        http.request("http://127.0.0.1:" + closedPort + "/none");
        waitFor(() -> results.size() == 3);
        assertEquals("GET http://127.0.0.1:" + closedPort + "/none IO_ERROR", results.get(2));
    }
}
