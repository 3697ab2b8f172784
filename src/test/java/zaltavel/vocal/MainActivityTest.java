/*
 * Exercises MainActivity, the chart practice screen, reached through the menu's bottom navigation
 * once the config has loaded: the song chart, the preview tone with its play button, transposing,
 * and full sung rounds fed by TestMicrophone. Every activity a test builds is kept in screens so
 * that stop() can end it, together with pitch detection and the microphone source, before the next
 * test. Timing matters throughout: the screen matches notes against the wall clock while
 * Robolectric's main looper has its own clock, so the tests sleep real time and then idle the
 * looper by fixed steps.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import zaltavel.vocal.perfecttune.PerfectTune;
import zaltavel.vocal.utils.MusicNotesHelper;
import zaltavel.vocal.utils.PitchDetection;
import zaltavel.vocal.utils.Preferences;

/** The chart practice screen, opened from the menu with the config that the menu loaded. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TestConfigServer configServer = new TestConfigServer();
    /**
     * Controllers in the order they were built, the menu first; stop() pauses, stops and destroys
     * each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void beats() {
        // Every MediaPlayer source reports a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stop() {
        // Stops the static pitch detection a round may leave running, then ends every screen and
        // clears the microphone source so the next test starts without one.
        PitchDetection.stop();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    Intent fromMenu() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        screens.add(menu);
        TestConfigServer.await(() -> Config.songs != null, "the config");
        // With earlier started activities cleared, the intent read after the navigation click is
        // the one that click started.
        shadowOf(menu.get()).clearNextStartedActivities();
        ((BottomNavigationView) menu.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        // Selecting the dashboard item starts MainActivity; the returned intent carries the level
        // the menu chose.
        return shadowOf(menu.get()).getNextStartedActivity();
    }

    MainActivity open(Intent intent) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Each data set whose colour matches becomes one list of its Y values in entry order, so the
     * result shows how many separate lines of that colour are drawn and their note indexes.
     */
    static List<List<Float>> lines(MainActivity activity, int color) {
        List<List<Float>> lines = new ArrayList<>();
        for (ILineDataSet set : ((LineChart) activity.findViewById(R.id.chart)).getData().getDataSets()) {
            if (set.getColor() != activity.getColor(color)) continue;
            List<Float> line = new ArrayList<>();
            for (Entry entry : set.getEntries()) line.add(entry.getY());
            lines.add(line);
        }
        return lines;
    }

    /**
     * Searches every live thread of the JVM for a PerfectTune; null when none runs, so a tone that
     * has stopped is no longer found.
     */
    static PerfectTune tone() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof PerfectTune && thread.isAlive()) return (PerfectTune) thread;
        return null;
    }

    /**
     * Resource id of the play button's current drawable, used to tell the play icon from the pause
     * icon.
     */
    static int icon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.playIV)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSongPreviewsItAndTransposesIt() throws InterruptedException {
        Intent intent = fromMenu();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The dashboard opens level index 0, which the screen titles "Level 1".
        assertEquals(0, intent.getIntExtra(MainActivity.LEVEL_KEY, -1));
        MainActivity activity = open(intent);
        assertEquals("Level 1", activity.getTitle().toString());
        assertEquals("Scale", ((TextView) activity.findViewById(R.id.songNameTV)).getText().toString());
        assertEquals("Exercise", ((TextView) activity.findViewById(R.id.authorTV)).getText().toString());
        // c3,d3,e3,f3,g3,0,g3,f3,e3,d3,c3: each note twice, the rest a gap, the last note not drawn
        assertEquals("[[36.0, 36.0, 38.0, 38.0, 40.0, 40.0, 41.0, 41.0, 43.0, 43.0], [43.0, 43.0, 41.0, 41.0, 40.0, 40.0, 38.0, 38.0, 36.0]]",
                lines(activity, R.color.white60).toString());

        // The chart data object is kept so that its identity can be compared after the permission
        // grant.
        LineData first = ((LineChart) activity.findViewById(R.id.chart)).getData();
        // Calls the result handler directly, as the system would after the microphone permission
        // is granted.
        activity.onRequestPermissionsResult(activity.PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotSame("a fresh microphone grant runs init() again", first, ((LineChart) activity.findViewById(R.id.chart)).getData());

        // Play switches the icon to pause and starts a PerfectTune thread.
        activity.findViewById(R.id.playLL).performClick();
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, icon(activity));
        TestConfigServer.await(() -> tone() != null && tone().isRunning(), "the tone");
        PerfectTune tone = tone();
        // 150 ms of looper time lets the screen's tick give the tone its first pitch, note 36, the
        // song's opening c3.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(MusicNotesHelper.getHertzByNoteIndex(36), tone.getTuneFreq(), 0.001);
        // Each round sleeps 80 ms of real time and then idles 150 ms of looper time; after the
        // four rounds the tone has reached note 40, the e3 of the first line.
        for (int note = 1; note < 5; note++) { // GraphHelper matches by the wall clock
            Thread.sleep(80);
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        }
        assertEquals(MusicNotesHelper.getHertzByNoteIndex(40), tone.getTuneFreq(), 0.001);
        assertFalse(lines(activity, R.color.green).isEmpty());

        // A second click stops the preview and turns the icon back to play.
        activity.findViewById(R.id.playLL).performClick();
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, icon(activity));
        Thread.sleep(80); // the tick still posted then reads in a new window and judges the 40 before it
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // Once the remaining posted tick has run, the tone thread has ended.
        assertFalse(tone.isAlive());

        // Two plus and one minus give a net +1; the five points left of the first line, 40, 41,
        // 41, 43, 43, become 41, 42, 42, 44, 44.
        activity.findViewById(R.id.plusIV).performClick();
        activity.findViewById(R.id.plusIV).performClick();
        activity.findViewById(R.id.minusIV).performClick();
        // one semitone up, the rest kept; the first five notes were previewed
        assertEquals("[[41.0, 42.0, 42.0, 44.0, 44.0], [44.0, 44.0, 42.0, 42.0, 41.0, 41.0, 39.0, 39.0, 37.0]]",
                lines(activity, R.color.white60).toString());

        // off and on again within one tick: the earlier tone stops and a single loop plays on
        activity.findViewById(R.id.playLL).performClick();
        // The first click of this sequence starts a fresh tone.
        TestConfigServer.await(() -> tone() != null && tone().isRunning(), "the tone");
        PerfectTune earlier = tone();
        activity.findViewById(R.id.playLL).performClick();
        activity.findViewById(R.id.playLL).performClick();
        // tone() returns whichever live PerfectTune it meets first, so waiting for one other than
        // earlier and then finding earlier dead shows the replacement is the only tone left.
        TestConfigServer.await(() -> tone() != earlier && tone().isRunning(), "the next tone");
        assertFalse(earlier.isAlive());
        // 450 ms is three of the 150 ms looper steps used above.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(MusicNotesHelper.getHertzByNoteIndex(39), tone().getTuneFreq(), 0.001); // the third note
    }

    /** Runs the main looper, and its clock, while the singer sings. */
    static void sing(String what, java.util.function.BooleanSupplier until) {
        // Each poll advances the main looper's clock by 10 ms and runs what is due, so work posted
        // on the main thread keeps pace with the microphone's real-time frames; await still fails
        // after 20 seconds.
        TestConfigServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return until.getAsBoolean();
        }, what);
    }

    @Test
    public void singingTheSongWithinTheNormativeWinsTheNextLevel() {
        // Only loads the config; the returned intent is not used.
        fromMenu();
        // Opens level index 1 directly, bypassing the menu.
        MainActivity activity = open(new Intent().putExtra(MainActivity.LEVEL_KEY, 1));
        // 45 + 12 = 57, which TestMicrophone turns into exactly 440 Hz; the test expects a win
        // even though the note is an octave above the song.
        TestMicrophone.sing(45 + 12); // A, an octave above the song's a2
        // Starting shows the start toast and turns the button into a restart button.
        activity.findViewById(R.id.startBTN).performClick();
        assertEquals(activity.getString(R.string.start_sing), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.main_restart), ((TextView) activity.findViewById(R.id.startBTN)).getText().toString());

        sing("the victory", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog victory = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_victory_title), victory.getTitleView().getText().toString());
        // The win saves level 2 in the preferences.
        assertEquals(2, (int) Preferences.getLevel(activity));
        shadowOf(activity).clearNextStartedActivities();
        // The dialog's positive button finishes this screen and starts the next level, 2.
        victory.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(MainActivity.LEVEL_KEY, -1));
    }

    @Test
    public void singingTooSlowlyLosesAndTheLossRestarts() {
        fromMenu();
        MainActivity activity = open(new Intent().putExtra(MainActivity.LEVEL_KEY, 1));
        // Threads that already exist before the round, so that the final check looks only at
        // microphone threads started by this screen.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        // 45 gives 440 × 2^(−12/12) = 220 Hz, the song's a2 itself.
        TestMicrophone.sing(45);
        activity.findViewById(R.id.startBTN).performClick();
        TextView time = activity.findViewById(R.id.timeTV);
        for (int round = 1; round <= 2; round++) { // the restarted round's loss shows its dialog too
            // The dialog shown before this round is kept, so the loss wait ends only when a new
            // dialog appears.
            Dialog shown = ShadowDialog.getLatestDialog();
            // The round has begun once a green line is drawn or the timer shows text.
            sing("the first note", () -> !lines(activity, R.color.green).isEmpty() || time.getText().length() > 0);
            // Silence lets the timer run until it shows 3/3 in red.
            TestMicrophone.sing(0);
            sing("the normative", () -> time.getText().toString().equals("3/3"));
            assertEquals(activity.getColor(R.color.red), time.getCurrentTextColor());
            // Singing again after the limit has passed brings the loss dialog.
            TestMicrophone.sing(45);
            sing("the loss", () -> ShadowDialog.getLatestDialog() != shown);
            MaterialDialog loss = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.main_loss), loss.getTitleView().getText().toString());
            // A loss saves no level: it still reads 0.
            assertEquals(0, (int) Preferences.getLevel(activity));

            // Clearing the timer text keeps the next round's first-note wait from ending at once
            // on the old text.
            time.setText("");
            // The positive button restarts the round: the green lines are cleared and the start
            // toast shows again.
            loss.getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(lines(activity, R.color.green).isEmpty());
            assertEquals(activity.getString(R.string.start_sing), ShadowToast.getTextOfLatestToast());
        }
        TestMicrophone.sing(0); // the round runs on
        activity.onBackPressed(); // leaving it by the system back stops its microphone
        // Index 1 is this MainActivity, after the menu at index 0; removing it keeps stop() from
        // ending it a second time.
        screens.remove(1).pause().stop().destroy();
        // Passes once no "Audio Thread" started during this test is still alive.
        TestConfigServer.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("Audio Thread") && !earlier.contains(thread)), "the microphone to stop");
    }
}
