/*
 * A JUnit rule that runs AdServer on the files in stubs/adserver around the tests it wraps. It
 * picks a free loopback port, then stops the server and clears ads.server so that later tests
 * don't reach a closed port.
 */
package adserver;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

/** Starts the ad server stand-in on a loopback port and points the app at it ("ads.server"). */
public class AdServerRule extends ExternalResource {
    private AdServer server;

    @Override
    protected void before() throws IOException {
        server = new AdServer(new File("stubs/adserver"), 0);
        System.setProperty("ads.server", "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("ads.server");
    }
}
