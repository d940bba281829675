/*
 * Every request call starts its own thread, which resolves the URL, reads the reply and posts the
 * outcome to a Handler on the main looper. A null body stands for every failure: a status other
 * than 200, a malformed URL or any other IOException all end in onFailure. resolve is public, so
 * the same rewriting is available to other code.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes one HTTP GET off the main thread and answers on the main thread: onSuccess with the body
 * of a 200 reply, onFailure otherwise. The system property "ads.server" (for example
 * http://127.0.0.1:8080) sends every request to that server instead, with the URL's host as the
 * first path segment; without it a URL is requested as written.
 */
public class JsonRequester {

    public interface JsonCallback {
        void onSuccess(String json);

        void onFailure();
    }

    /**
     * https://alpha.example/a/b.php?x=1 becomes http://127.0.0.1:8080/alpha.example/a/b.php?x=1
     * when "ads.server" is http://127.0.0.1:8080.
     */
    public static String resolve(String url) {
        // The property is read on every call, so setting or clearing it affects the next request.
        String server = System.getProperty("ads.server");
        if (server == null || url == null) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            // getFile keeps the path and query but drops the scheme, port and fragment of the
            // original URL.
            return server + "/" + parsed.getHost() + parsed.getFile();
        } catch (MalformedURLException e) {
            // An unparseable URL comes back as written and then fails when request tries to open
            // it.
            return url;
        }
    }

    public void request(Context context, final String url, final JsonCallback callback) {
        // Built on the calling thread but bound to the main looper, so the callbacks run on the UI
        // thread whoever calls request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    // Connecting and reading may each take up to 15 seconds before an IOException
                    // ends the attempt.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        // Any other status, such as 404, leaves body null, and the error body is
                        // never read.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            body = readAll(connection.getInputStream());
                        }
                    } finally {
                        // Runs even when reading throws, so the connection is released before the
                        // callback is posted.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The inner Runnable can capture only an effectively final local, hence this copy.
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
