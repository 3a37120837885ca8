// Stand-in (not app code) for the HTTPS hosts the app asks for its configuration: the base of the
// geo/config server and the app update server. Listens on 127.0.0.1 only, on a free port, with the
// stand-in server certificate (stubs/certs, signed by the stand-in CA the app carries as
// res/raw/rootca.pem); a run points the app's setting at url() and closes it when done (its thread
// is a daemon, so it also ends with the run).
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class StandinHttpsServer implements Closeable {
    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    protected StandinHttpsServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext(new File(System.getProperty("standin.certs", "stubs/certs")))));
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String[] reply;
                try {
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    requestHeaders = exchange.getRequestHeaders();
                    reply = answer(exchange.getRequestMethod(), path, query, body);
                } catch (RuntimeException e) {
                    reply = new String[]{"500", "{\"error\":\"" + e + "\"}"};
                }
                byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Returns {status code, JSON body} for a request. */
    protected abstract String[] answer(String method, String path, Map<String, String> query);

    /** The headers of the request being answered (answers run one at a time). */
    protected com.sun.net.httpserver.Headers requestHeaders;

    /** Returns {status code, JSON body} for a request with its body (e.g. a POST); by default as answer without the body. */
    protected String[] answer(String method, String path, Map<String, String> query, String body) {
        return answer(method, path, query);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** https://127.0.0.1:port */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests seen so far, as "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    private static SSLContext serverContext(File dir) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate serverCert;
        Certificate caCert;
        try (InputStream in = new FileInputStream(new File(dir, "standin_server.pem"))) {
            serverCert = cf.generateCertificate(in);
        }
        try (InputStream in = new FileInputStream(new File(dir, "standin_ca.pem"))) {
            caCert = cf.generateCertificate(in);
        }
        String pem = new String(Files.readAllBytes(new File(dir, "standin_server.key").toPath()), StandardCharsets.US_ASCII);
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("server", key, new char[0], new Certificate[]{serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
