// Stand-in: replaces the app's outside servers (backend, OpenID Connect sign-in, change-password
// pages, video service) by one in-process HTTPS server on https://localhost:9443 (system property
// standin.port sets another port).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import standin.backend.Backend;

/**
 * Starts the stand-in server with the certificate of {@code stubs/servers/standin.p12} (relative to
 * the project root, where tests run) and makes this JVM's HttpsURLConnection trust it.
 */
public final class StandIns {
    public static final int PORT = Integer.getInteger("standin.port", 9443);
    /** Root URL of every stand-in. */
    public static final String ROOT = "https://localhost:" + PORT;
    static final Gson GSON = new Gson();
    private static HttpsServer server;
    private static Backend backend;

    private StandIns() {
    }

    /** Starts the server and installs the trust; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/servers/standin.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            trust((X509Certificate) keys.getCertificate("standin"));

            backend = new Backend();
            Oidc oidc = new Oidc(backend::hasUser);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (String env : new String[]{"dev", "master", "prod"}) {
                https.createContext("/" + env + "/api", backend);
                https.createContext("/" + env + "/oauth2", oidc);
                https.createContext("/" + env + "/changePassword", ex -> send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><h1>Change password</h1><p>Stand-in page: passwords are not used here.</p></body></html>"));
            }
            https.createContext("/sprout/v1", new Video());
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            server = https;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    /** The running backend stand-in (starts the server if needed), for tests to read or grant data. */
    public static synchronized Backend backend() {
        start();
        return backend;
    }

    /** The JVM's default trust (AppAuth, downloads): its CAs plus the stand-in cert. */
    private static void trust(X509Certificate cert) throws IOException, GeneralSecurityException {
        TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        defaults.init((KeyStore) null);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        int i = 0;
        for (X509Certificate ca : ((X509TrustManager) defaults.getTrustManagers()[0]).getAcceptedIssuers()) {
            store.setCertificateEntry("ca" + i++, ca);
        }
        store.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        SSLContext.setDefault(client);
        // Clients that build their own default trust (OkHttp, as the Fetch stand-in uses it) read these.
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /** Parses a form-encoded query or body; null gives an empty map. */
    public static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Sends a complete uncached reply with Content-Length. */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }
}
