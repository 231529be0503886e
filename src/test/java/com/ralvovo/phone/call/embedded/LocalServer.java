/*
 * Serves fixed bytes per path from an HTTP server on a system-chosen local port for the network
 * tests. routes maps paths to bodies; unknown paths get status 500. For each request the handler
 * records the raw query and Accept-Encoding under the path in lastHeaders, so a test can tell
 * whether a host was contacted. The server starts in the constructor, url() builds addresses from
 * its port, and stop() shuts it down.
 */
package com.ralvovo.phone.call.embedded;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 for the tests: each path answers its bytes (gzip-encoded under .gz),
 * any other path 500. Requests are answered concurrently.
 */
public class LocalServer {
    /**
     * Tests fill this before the requests that read it.
     */
    final Map<String, byte[]> routes = new HashMap<String, byte[]>();
    /**
     * Per path, the raw query and Accept-Encoding joined by a space, with "null" for either one
     * that is absent. It is concurrent because handlers run on pool threads.
     */
    final Map<String, String> lastHeaders = new ConcurrentHashMap<String, String>();
    final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the route lookup, so paths that answer 500 are recorded too.
            lastHeaders.put(path, exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            byte[] body = routes.get(path);
            if (body == null) {
                // Length -1 sends the headers with no body.
                exchange.sendResponseHeaders(500, -1);
            } else {
                if (path.endsWith(".gz")) {
                    // Only the header is added; the stored bytes must already be gzip data.
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        // A cached pool lets several requests be answered at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // Zero means no wait for exchanges in progress.
        server.stop(0);
    }
}
