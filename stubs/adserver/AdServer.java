/*
 * Each request is decided from its path alone: a down host comes first, then a .php name that
 * needs its JSON file, then any file found by name, and a miss is a 404 with no body. Port 0 takes
 * a free port, which getPort reports.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the house-ads and more-apps servers, whose hosts (alpha/beta/gamma.example) are
 * placeholders in the code. A small HTTP server on 127.0.0.1 that network.JsonRequester reaches
 * when the system property "ads.server" points at it; the host of each request comes as the first
 * path segment. GET /HOST/.../NAME.php?Package_Name=PKG answers
 * {"response":"success","data":ARRAY} with the array in DIR/NAME.json, and
 * {"response":"failure"} without a package name; any other path serves the file of DIR with that
 * name (the ad images). Hosts named as down answer 503, as a failing server does.
 * Start: java -cp target/classes adserver.AdServer stubs/adserver PORT [DOWN_HOST...]
 */
public class AdServer {
    private final HttpServer server;

    public AdServer(final File dir, int port, String... downHosts) throws IOException {
        final List<String> down = Arrays.asList(downHosts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String[] segments = uri.getPath().split("/");
                String host = segments.length > 1 ? segments[1] : "";
                String name = segments.length > 0 ? segments[segments.length - 1] : "";
                byte[] body = null;
                int status = 404;
                if (down.contains(host)) {
                    status = 503;
                } else if (name.endsWith(".php")) {
                    File data = new File(dir, name.substring(0, name.length() - 4) + ".json");
                    if (data.isFile()) {
                        String query = uri.getQuery();
                        String reply = query != null && query.startsWith("Package_Name=") && query.length() > 13
                                ? "{\"response\":\"success\",\"data\":" + new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8) + "}"
                                : "{\"response\":\"failure\"}";
                        body = reply.getBytes(StandardCharsets.UTF_8);
                        status = 200;
                    }
                } else if (!name.isEmpty() && new File(dir, name).isFile()) {
                    body = Files.readAllBytes(new File(dir, name).toPath());
                    status = 200;
                }
                exchange.sendResponseHeaders(status, body != null ? body.length : -1);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(new File(args[0]), Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
        System.out.println("ads.server=http://127.0.0.1:" + adServer.getPort());
    }
}
