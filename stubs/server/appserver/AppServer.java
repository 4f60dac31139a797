/*
 * Stand-in for the app's server (https://app-server.example/life-rpg/), which can't be had here.
 * weather.php answers the ad publisher id; message.php?lang=..&id=N answers the first message
 * "id#text" whose id is greater than N, or nothing. Both come from a plain-text data file, read
 * on each request: its first line is the publisher id, each further line a message.
 * It serves https on 127.0.0.1 with the key in the keystore the build makes (the JVM's
 * javax.net.ssl.trustStore, so the app trusts it). Built for the tests only, not part of the app.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {

    private final HttpsServer server;
    private final Path data;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile CountDownLatch held = new CountDownLatch(0);

    private AppServer(HttpsServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving the given data file on 127.0.0.1 at the given port. */
    public static AppServer start(Path data, int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AppServer appServer = new AppServer(https, data);
        https.createContext("/life-rpg/", appServer::answer);
        https.start();
        return appServer;
    }

    /** The paths and queries asked so far, oldest first. */
    public List<String> requests() {
        return requests;
    }

    /** Replies wait from now on until {@link #release()}, or 5 seconds at the most. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        try {
            held.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply = "";
        if (path.equals("/life-rpg/weather.php")) {
            reply = lines.isEmpty() ? "" : lines.get(0);
        } else if (path.equals("/life-rpg/message.php")) {
            reply = message(lines, idAsked(exchange.getRequestURI().getQuery()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int idAsked(String query) {
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("id=")) {
                return Integer.parseInt(param.substring(3));
            }
        }
        return 0;
    }

    /** The first message line whose id (the number before '#') is greater than lastId, or "". */
    private static String message(List<String> lines, int lastId) {
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (!line.isBlank() && Integer.parseInt(line.split("#", 2)[0].trim()) > lastId) {
                return line;
            }
        }
        return "";
    }
}
