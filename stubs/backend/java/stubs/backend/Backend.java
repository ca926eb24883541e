// Stand-in replacement of the app's backend for local runs and tests: one HTTP and one HTTPS server on
// 127.0.0.1 answering every host name the app names (see stubs/hosts), plain-http proxy requests with
// absolute URIs included; requests carrying an api key or a password are refused over plain http. The data
// lives in memory (State), seeded from stubs/backend/seed.json.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    private static boolean started;
    private static State state;

    private Backend() {
    }

    /** The in-memory data of the copy serving in this class loader (null until start(), or if another copy serves). */
    public static State state() {
        return state;
    }

    /**
     * Starts the servers once per JVM and returns when they listen. Ports: backend.http.port / backend.https.port
     * (80/443); key store: backend.keystore (target/backend.jks, JKS, "changeit"); seed: backend.seed.
     */
    public static synchronized void start() {
        if (started)
            return;
        State loaded = State.load(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        String address = System.getProperty("backend.address", "127.0.0.1");
        int httpPort = Integer.getInteger("backend.http.port", 80);
        int httpsPort = Integer.getInteger("backend.https.port", 443);
        Throwable[] failure = new Throwable[1];
        // Servers are created on a daemon thread so their dispatcher threads are daemons too and never keep a test JVM alive.
        Thread starter = new Thread(() -> {
            HttpServer http = null;
            try {
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                });
                http = HttpServer.create(new InetSocketAddress(address, httpPort), 64);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                http.createContext("/", ex -> serve(ex, loaded));
                https.createContext("/", ex -> serve(ex, loaded));
                http.setExecutor(pool);
                https.setExecutor(pool);
                http.start();
                https.start();
            } catch (Throwable e) {
                if (http != null)
                    http.stop(0);
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // "Address already in use": another copy (another class loader) serves these ports; any other failure
        // (e.g. "Permission denied" on ports below 1024) is reported.
        boolean taken = failure[0] instanceof BindException && String.valueOf(failure[0].getMessage()).contains("in use");
        if (failure[0] != null && !taken)
            throw new IllegalStateException("backend failed to start", failure[0]);
        started = true;
        if (!taken)
            state = loaded;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend listening on 127.0.0.1:" + Integer.getInteger("backend.http.port", 80)
                + " (http) and :" + Integer.getInteger("backend.https.port", 443) + " (https)");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex, State st) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
            Map<String, String> raw = new LinkedHashMap<>();
            split(uri.getRawQuery(), raw);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
                split(new String(body, StandardCharsets.UTF_8), raw);
            Map<String, String> params = new LinkedHashMap<>();
            raw.forEach((k, v) -> params.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8)));

            Object out;
            int code = 200;
            if (!(ex instanceof HttpsExchange) && (params.containsKey("api_key") || params.containsKey("password")
                    || params.containsKey("current_password"))) {
                // like a server that takes credentials over TLS alone
                code = 403;
                out = State.obj("result", false, "error", true, "message", "credentials over plain http");
            } else if (host.equals("graph.facebook.com") || path.matches("(?i).*\\.(png|jpe?g|gif|webp)") || path.contains("/image/"))
                out = png(host + "/" + path);
            else if (host.matches("(www\\.)?(facebook|twitter)\\.com|(play|plus)\\.google\\.com|www\\.developer\\.example"))
                out = "<html><body><p>" + host + " is not reachable from this offline stand-in.</p></body></html>";
            else {
                synchronized (st) {
                    out = st.handle(ex.getRequestMethod(), path, params, raw);
                }
                if (out == null) {
                    code = 404;
                    out = State.obj("result", false, "error", true, "message", "no such endpoint: " + path);
                }
            }
            byte[] bytes;
            String type;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                type = "image/png";
            } else if (out instanceof String) {
                bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
            } else {
                bytes = State.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                byte[] bytes = "{\"result\":false,\"error\":true}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, bytes.length);
                ex.getResponseBody().write(bytes);
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** Splits a raw a=b&c=d string into raw (still encoded) values; later keys win. */
    private static void split(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : pair.substring(eq + 1));
        }
    }

    /** A small solid-colour PNG whose colour follows from the requested path. */
    private static byte[] png(String key) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 96; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
