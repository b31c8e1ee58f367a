package com.velvatec.niupai.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: plain HTTP on 127.0.0.1:80 and HTTPS on
 * 127.0.0.1:443, answering every path the app calls from the state it keeps in memory (seeded from
 * stubs/server/seed.txt). A path is known by its last segment (np-user-login, ...) on every host. The test JVM reaches it under the app's own host
 * names through -Djdk.net.hosts.file; HTTPS uses the key that keytool made during the build.
 *
 * <p>It runs in a JVM of its own: inside the Robolectric JVM the JDK's TLS server breaks, because
 * Robolectric installs Conscrypt as the first security provider (NamedGroup's static initializer
 * then fails with "unhandled field class java.security.spec.ECFieldF2m").
 * {@link #ensureStarted()} starts that JVM once (or reuses a stand-in that already answers),
 * and the child exits when its parent's pipe closes.
 */
public final class StandInServer {
    private static final String PING = "http://127.0.0.1:80/__standin/ping";
    private static Process child;
    private static String keystorePath;
    /** Every path the stand-in answers, by its last segment; each area registers its own. */
    static final Map<String, Handler> PATHS = new HashMap<>();
    /** Uploaded files, by the path they are served back at. */
    static final Map<String, byte[]> FILES = new HashMap<>();

    private static long lastId = 1436000000000L;

    /** A new id for any record (users, goods, orders...): unique across the stand-in. */
    static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** One backend path: its answer (a List, Map, String or byte[]) for a request. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private StandInServer() {}

    /** Called by tests: make sure a stand-in answers on 127.0.0.1:80 and :443. */
    public static synchronized void ensureStarted() throws Exception {
        String keystore = System.getProperty("standin.keystore");
        if (answers(keystore)) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String cp = System.getProperty("standin.classpath");
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", cp, StandInServer.class.getName(),
                keystore, System.getProperty("standin.storepass", "changeit"));
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(new File(keystore).getParentFile(), "server.log")));
        // stdin stays a pipe: the child exits when it closes (when this JVM ends, however it ends).
        child = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> child.destroy()));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < deadline) {
            if (answers(keystore)) return;
            if (!child.isAlive()) {
                throw new IllegalStateException("stand-in server exited with " + child.exitValue()
                        + " (ports 80/443 busy?), see " + new File(keystore).getParent() + "/server.log");
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("stand-in server did not answer on " + PING);
    }

    /** True if a stand-in of this checkout (same keystore) answers; fails if another one holds the ports. */
    private static boolean answers(String keystore) {
        String body;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PING).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return false;
        }
        if (!body.contains("\"keystore\":\"" + keystore + "\"")) {
            throw new IllegalStateException("ports 80/443 are held by another server: " + body);
        }
        return true;
    }

    /** The server process: args = keystore path, store password. */
    public static void main(String[] args) throws Exception {
        keystorePath = args[0];
        char[] pass = args[1].toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        Seed.load();
        Core.register(PATHS);
        Goods.register(PATHS);
        Resources.register(PATHS);
        Orders.register(PATHS);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http.createContext("/", StandInServer::handle);
        https.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        https.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        https.start();
        System.err.println("stand-in server: http://127.0.0.1:80 and https://127.0.0.1:443");
        // Live as long as the parent holds our stdin open.
        while (System.in.read() != -1) { }
        http.stop(0);
        https.stop(0);
        System.exit(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object answer;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            if (path.equals("/__standin/ping")) {
                answer = "{\"standin\":true,\"keystore\":\"" + keystorePath + "\"}";
            } else {
                Req r = new Req(ex);
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " " + r.params);
                Handler h = PATHS.get(path.substring(path.lastIndexOf('/') + 1));
                byte[] file;
                synchronized (FILES) {
                    file = FILES.get(path);
                }
                if (file != null) {
                    answer = file;
                    type = "image/jpeg";
                } else if (h == null) {
                    status = 404;
                    answer = "[{\"result\":\"0\",\"message\":\"no such path\"}]";
                } else {
                    synchronized (StandInServer.class) {
                        answer = h.handle(r);
                    }
                    if (answer instanceof String && ((String) answer).startsWith("<")) type = "text/html;charset=UTF-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = "[{\"result\":\"0\",\"message\":\"" + e + "\"}]";
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
