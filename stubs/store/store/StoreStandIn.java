/*
 * Stand-in for the app store's details pages, which can't be reached here: an HTTP server on
 * 127.0.0.1 that serves /store/apps/details?id=PKG for the packages of the catalogue it is given
 * (package name to category) as a page carrying that category's link, and 404 for others.
 * Point the app at it with the system property gamebooster.store.url set to url().
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreStandIn {

    private static final Pattern ID = Pattern.compile("(?:^|&)id=([^&]*)");

    private final HttpServer server;

    public StoreStandIn(final Map<String, String> catalogue) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", (HttpExchange exchange) -> {
            // The id value is read only from the first id parameter; other query parameters, such
            // as the hl language parameter that the real store pages honour, are ignored here.
            String query = exchange.getRequestURI().getQuery();
            Matcher matcher = ID.matcher(query == null ? "" : query);
            String category = matcher.find() ? catalogue.get(matcher.group(1)) : null;
            if (category == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] page = ("<html><body><h1>" + matcher.group(1) + "</h1>\n"
                        + "<a class=\"document-subtitle category\" href=\"/store/apps/category/"
                        + category + "\"><span>" + category + "</span></a>\n</body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(page);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
