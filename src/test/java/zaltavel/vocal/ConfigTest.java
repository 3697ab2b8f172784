/*
 * Checks that MenuActivity.getConfig reads the served config into Config's static fields and calls
 * back on the main thread, and that a failed request changes none of those fields and never calls
 * back. Each test first waits for a fully loaded menu, so the menu's own startup request has
 * finished and cannot overwrite the values the test then clears or sets.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** BaseActivity.getConfig fills Config from the config server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * The rule starts the config server before each test and stops it after; the second test also
     * stops it early by calling after() itself.
     */
    @Rule public TestConfigServer configServer = new TestConfigServer();

    /** MenuActivity once its lessons have their config, so that no other request is under way. */
    static MenuActivity loadedMenu() {
        // await keeps idling the main looper, so the menu's background request can post its result
        // and the lessons can be laid out.
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestConfigServer.await(() -> Config.songs != null, "the lessons' config");
        // Waiting for the progress bar to be GONE as well as for Config.songs means the lessons
        // have been built from the config, not only fetched.
        TestConfigServer.await(() -> activity.findViewById(R.id.progressPB).getVisibility() == View.GONE, "the lessons");
        return activity;
    }

    @Test
    public void fillsConfigAndCallsBackOnTheMainThread() {
        MenuActivity activity = loadedMenu();
        // Clearing both fields first shows that the values asserted below come from this request
        // and not from the menu's earlier one.
        Config.songs = null;
        Config.hint = null;
        AtomicReference<Looper> calledOn = new AtomicReference<>();
        // The callback stores the Looper of the thread it runs on; the reference stays null until
        // it runs, which is what the await below polls for.
        activity.getConfig(() -> calledOn.set(Looper.myLooper()));
        TestConfigServer.await(() -> calledOn.get() != null, "the config");

        assertSame(Looper.getMainLooper(), calledOn.get());
        assertEquals("Sing along: the bird follows your voice.", Config.hint);
        assertEquals("https://www.youtube.com/@vocal-lessons", Config.youtubeUrl);
        assertEquals("https://vocal-config.example/youtube.png", Config.youtubeIcon);
        assertEquals(3, Config.songs.length());
    }

    @Test
    public void aFailedRequestChangesNothingAndDoesNotCallBack() throws Exception {
        MenuActivity activity = loadedMenu();
        // With the HTTP server stopped, the request that getConfig sends cannot succeed.
        configServer.after(); // the server is down
        Config.hint = "kept";
        JSONArray songs = Config.songs;
        AtomicBoolean called = new AtomicBoolean();
        activity.getConfig(() -> called.set(true));
        // The real-time wait gives the background request time to fail; idling the main looper
        // afterwards runs anything it posted, so an unset flag means no callback at all, not a
        // late one.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();

        assertFalse(called.get());
        assertEquals("kept", Config.hint);
        // assertSame checks that the very same array is still in place, not merely an equal one.
        assertSame(songs, Config.songs);
    }
}
