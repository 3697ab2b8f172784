/*
 * Runs the libGDX Launcher on levels of the sample song list, with TestMicrophone as the singer,
 * and checks the result intent it sends to GameOverActivity and the saved level. The songs are
 * read from disk into Config.songs before each test, so no server runs. The tests wait for
 * MyGame's screen, then read or replace LevelScreen's public sounds map and speed directly; the
 * game and the microphone source are ended after each test.
 */
package zaltavel.vocal.libgdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import zaltavel.vocal.Config;
import zaltavel.vocal.GameOverActivity;
import zaltavel.vocal.TestConfigServer;
import zaltavel.vocal.TestMicrophone;
import zaltavel.vocal.utils.Preferences;

/**
 * The libGDX level. Level 1 of the sample config is "a2,a2,a2,0,a2,a2,a2,a2,a2": sixteen coins
 * and two rests; A2 is note 33, played 2 semitones higher by the default tonality.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    private ActivityController<Launcher> game;

    @Before
    public void config() throws Exception {
        // The file is the one the config server serves; only its "songs" array is taken.
        Config.songs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/configserver/songs.json")), "UTF-8"))
                .getJSONArray("songs");
    }

    @After
    public void stop() {
        if (game != null) game.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    /**
     * The level index goes in the "LEVEL_KEY" extra, and the controller is kept so stop() can end
     * it.
     */
    Launcher start(int level) {
        game = Robolectric.buildActivity(Launcher.class, new Intent().putExtra("LEVEL_KEY", level)).setup();
        return game.get();
    }

    static LevelScreen screen(Launcher launcher) {
        // The screen is set asynchronously, so the test polls for it before casting.
        TestConfigServer.await(() -> ((MyGame) launcher.getApplicationListener()).getScreen() != null, "the level");
        return (LevelScreen) ((MyGame) launcher.getApplicationListener()).getScreen();
    }

    /**
     * A down and an up 50 ms later at the same point on the content view's first child, which the
     * game receives as one tap.
     */
    static void tap(Launcher launcher, float x, float y) {
        View view = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Intent result(Launcher launcher) {
        // peek leaves the intent queued, so the following get returns that same intent.
        TestConfigServer.await(() -> shadowOf(launcher).peekNextStartedActivity() != null, "the result screen");
        Intent result = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void singingTheLevelAsItOpensWinsAndPlaysTheReachedNotesInHeadphones() {
        // Wired headphones make the level play the notes the singer reaches.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        // 33 + 2 = 35: the song's A2 raised by the default tonality's 2 semitones.
        TestMicrophone.sing(33 + 2);
        Launcher launcher = start(1);
        LevelScreen level = screen(launcher);
        List<Integer> played = Collections.synchronizedList(new ArrayList<>());
        // Each sound becomes a proxy that logs its note key when play is called and returns 0L
        // from methods declared to return long, null otherwise; the list is synchronised because
        // play may come from the game's thread.
        level.sounds.replaceAll((note, sound) -> (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(),
                new Class<?>[]{Sound.class}, (proxy, method, args) -> {
                    if (method.getName().equals("play")) played.add(note);
                    return method.getReturnType() == long.class ? 0L : null;
                }));

        Intent result = result(launcher);
        assertTrue(result.getBooleanExtra(GameOverActivity.WIN, false));
        // The maximum score is the 16 coins, the minimum to win 13.
        assertEquals(16, result.getIntExtra(GameOverActivity.MAX_SCORE, 0));
        assertEquals(13, result.getIntExtra(GameOverActivity.MIN_SCORE, 0));
        assertTrue(result.getIntExtra(GameOverActivity.SCORES, 0) > 13);
        assertEquals(1, result.getIntExtra(GameOverActivity.CURRENT_LEVEL, 0));
        assertEquals(2, (int) Preferences.getLevel(launcher));
        // Sixteen plays of note 35: every coin was reached, each playing the transposed note once.
        assertEquals(Collections.nCopies(16, 35), played);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void silenceLosesOnceOnTheLoweredTrack() {
        TestMicrophone.sing(0);
        Launcher launcher = start(1);
        LevelScreen level = screen(launcher);
        tap(launcher, 150, 80); // the right half of the +/- button
        // Tonality 1 means a sounds key of 33 + 1 = 34, one below the default 35.
        TestConfigServer.await(() -> Preferences.getTonality(launcher) == 1 && level.sounds.containsKey(34), "the lowered track");

        Intent result = result(launcher);
        assertFalse(result.getBooleanExtra(GameOverActivity.WIN, true));
        assertEquals(0, result.getIntExtra(GameOverActivity.SCORES, -1));
        assertEquals(0, (int) Preferences.getLevel(launcher));
        // The level keeps running after the loss; its speed falling below 48 shows one more miss,
        // and the null below shows that miss started no second result screen.
        TestConfigServer.await(() -> level.speed < 48, "one more miss after the loss");
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aLevelPastTheLastSongEndsTheGame() {
        // Three songs take indexes 0 to 2, so index 3 is past the last song.
        Launcher launcher = start(3);
        TestConfigServer.await(launcher::isFinishing, "the launcher to finish");
        // The launcher finishes and shows exactly this toast text.
        assertEquals("Дальше нет уровней. Поздравляем! Вы прошли всю игру!", ShadowToast.getTextOfLatestToast());
    }
}
