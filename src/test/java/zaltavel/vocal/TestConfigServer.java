package zaltavel.vocal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import configserver.ConfigServer;

/** The config server stand-in with the sample songs, which the app's config address points at. */
public class TestConfigServer extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = ConfigServer.start(Paths.get("stubs/configserver/songs.json"), 0);
        System.setProperty("zaltavel.vocal.configUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        Config.songs = null;
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, as the phone would while other threads work. */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
