package com.leaf.net.server;

import com.leaf.net.RequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's feedback server, on this machine only (127.0.0.1, a free port). It keeps
 * the body of every POST it gets, in order, and answers each with the JSON object
 * {"code":0,"msg":"success"}; other methods get 405. Only the launcher and the tests use it:
 * <pre>
 * FeedbackServer server = FeedbackServer.start();
 * System.setProperty(FeedbackServer.URL_PROPERTY, server.url());
 * ... server.received() ...
 * </pre>
 */
public final class FeedbackServer {

    /** The system property that points the app's HTTP requests at a server (see RequestManager). */
    public static final String URL_PROPERTY = RequestManager.BASE_URL_PROPERTY;

    private final HttpServer server;
    private final List<String> received = new ArrayList<String>();

    private FeedbackServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static FeedbackServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final FeedbackServer feedbackServer = new FeedbackServer(httpServer);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                feedbackServer.handle(exchange);
            }
        });
        httpServer.start();
        return feedbackServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's base URL, e.g. http://127.0.0.1:34567 ; any path is accepted. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The bodies of the POSTs received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String reply;
            int code;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = read(exchange.getRequestBody());
                synchronized (received) {
                    received.add(body);
                }
                code = 200;
                reply = "{\"code\":0,\"msg\":\"success\"}";
            } else {
                code = 405;
                reply = "{\"code\":405,\"msg\":\"only POST is accepted\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
