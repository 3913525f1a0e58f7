package com.leaf.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.leaf.net.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app maker's HTTP library (com.leaf.net): performs the requests added to it
 * with HttpURLConnection on a background thread and delivers each reply or error on the main
 * thread.
 * <p>
 * The server is set by the system property {@value #BASE_URL_PROPERTY}, e.g.
 * -Dleaf.net.baseUrl=http://127.0.0.1:8080 : its scheme, host and port replace those of every
 * request URL, so the app's fixed URL http://api.example/wp/feedback goes to
 * http://127.0.0.1:8080/wp/feedback. Without the property no connection is made at all and
 * each request gets an error reply.
 */
public class RequestManager {

    public static final String BASE_URL_PROPERTY = "leaf.net.baseUrl";

    private static final int TIMEOUT_MS = 15000;

    private static RequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "leaf-net");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RequestManager() {
    }

    /** The context is not needed by this client. */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** Queues the request and returns at once. */
    public void add(final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(final Request request) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            deliverError(request, "no server set for " + request.getUrl() + " (system property "
                    + BASE_URL_PROPERTY + ")");
            return;
        }
        HttpURLConnection connection = null;
        try {
            URL target = new URL(request.getUrl());
            URL server = new URL(base);
            URL url = new URL(server.getProtocol(), server.getHost(), server.getPort(),
                    target.getFile());

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethodName());
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            final String reply = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(reply);
                    }
                });
            } else {
                deliverError(request, "HTTP " + code + " " + reply);
            }
        } catch (IOException e) {
            deliverError(request, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverError(final Request request, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
