// Stands in for the SDK's game and sign-in server (a plain stand-in): answers each POST with what its path asks for.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Bodies are RSA-encrypted: drained and ignored; only the paths are recorded. */
public final class SdkServer {
    private final HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private final AtomicInteger counter = new AtomicInteger(1000);
    private final String activityList;

    private SdkServer(HttpServer server) throws IOException {
        this.server = server;
        activityList = read(SdkServer.class.getResourceAsStream("fb_activity_list.json"));
    }

    /** Binds 127.0.0.1 on the port of serverUrl, e.g. http://127.0.0.1:18080/. */
    public static SdkServer start(String serverUrl) {
        try {
            int port = URI.create(serverUrl).getPort();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            SdkServer sdkServer = new SdkServer(http);
            http.createContext("/", sdkServer::handle);
            http.start();
            return sdkServer;
        } catch (IOException e) {
            throw new IllegalStateException("SdkServer cannot start on " + serverUrl, e);
        }
    }

    /** The paths received so far, in order, without the leading "/". */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        synchronized (paths) {
            paths.add(path);
        }
        String fresh = String.valueOf(counter.incrementAndGet());
        String data;
        switch (path) {
            case "init": data = "{\"event_status\":1}"; break;
            case "login": data = "{\"uid\":\"" + fresh + "\",\"token\":\"token_" + fresh
                    + "\",\"business_token\":\"business_" + fresh + "\",\"user_name\":\"guest_" + fresh
                    + "\",\"email\":\"\",\"is_new\":1}"; break;
            case "order": data = "{\"order_id\":\"order_" + fresh + "\"}"; break;
            case "fb_activity_list": data = activityList; break;
            default: data = "{}";
        }
        String body = "upload".equals(path) ? "{\"code\":200}"
                : "{\"code\":200,\"message\":\"success\",\"data\":" + data + "}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] chunk = new byte[4096];
            for (int n; (n = input.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
