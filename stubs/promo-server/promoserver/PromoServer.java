// Stand-in for the promo server, an outside ad service, for runs and tests only: a JDK HTTP server on
// a loopback port. It answers a POST (the promo request) with ads.json, serves files/ at /files/,
// answers the stat urls (/stat/...) with an empty 200, and keeps every request that it gets.
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PromoServer {

    private static final Path DIR = Paths.get("stubs/promo-server");

    /** "METHOD path body" of each request, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** starts the server and points the JVM's http proxy at it, so the app's own addresses reach it unchanged */
    public PromoServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Path file = DIR.resolve(method.equals("POST") ? "ads.json" : path.substring(1));
        boolean found = method.equals("POST") || path.startsWith("/files/") && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found || path.startsWith("/stat/") ? 200 : 404, found ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
