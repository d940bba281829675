package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the survey server (an outside host): a small HTTP server on the loopback address.
 * It answers the register request with the "reply" of its data file (204, no survey, when the
 * file has none), serves the files listed under "files", and records every other POST (notices,
 * submitted results, error events) in received. The data file is read on every request.
 * Run: java -cp CLASSPATH surveyserver.SurveyServer stubs/surveyserver/survey.json [port]; the app
 * reaches it through the setting -Dsurvey.server.url=http://127.0.0.1:PORT.
 */
public final class SurveyServer {
    public final File dataFile;
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public SurveyServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            if (path.equals("/v2/device/register")) {
                received.add(new String[]{path, body});
                JSONObject reply = data.optJSONObject("reply");
                if (reply == null) {
                    answer(exchange, 204, null);
                } else {
                    answer(exchange, 200, reply.put("host", url()).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (exchange.getRequestMethod().equals("GET")) {
                JSONObject files = data.optJSONObject("files");
                String file = files == null ? null : files.optString(path, null);
                answer(exchange, file == null ? 404 : 200, file == null ? null : file.getBytes(StandardCharsets.UTF_8));
            } else {
                received.add(new String[]{path, body});
                answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        SurveyServer server = new SurveyServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Survey server stand-in at " + server.url());
    }
}
