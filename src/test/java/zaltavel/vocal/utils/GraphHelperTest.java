/*
 * Drives GraphHelper under Robolectric with note indexes fed in as if sung, then checks which
 * readings match, when the level ends, which beat samples play and the normative it reports. setUp
 * makes every MediaPlayer that gets a data source log "kick", "hat" or "?" into the shared events
 * list, and song() logs the level's start and completion into the same list, so each test asserts
 * one ordered record.
 */
package zaltavel.vocal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import zaltavel.vocal.Config;
import zaltavel.vocal.R;

/** The rules that the chart practice rests on: matching, rests, the level's end, beats, the normative. */
@RunWith(RobolectricTestRunner.class)
public class GraphHelperTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        MusicNotesHelper.initNotes();
        // Each raw resource's DataSource becomes "at" plus its start offset, so a source built by
        // beat() and the one a player is given compare by where the sample starts.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            events.add(source.equals(beat(R.raw.kick1)) ? "kick" : source.equals(beat(R.raw.hat1)) ? "hat" : "?");
            // A 100 ms duration with no preparation delay lets idling the main looper for 100 ms
            // finish every beat.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void tearDown() {
        // The transform is static, and resetting it keeps it from reaching other tests.
        DataSource.reset();
    }

    DataSource beat(int raw) {
        AssetFileDescriptor fd = activity.getResources().openRawResourceFd(raw);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    GraphHelper song(String notes, int shiftBit) throws Exception {
        // Config.songs is global, so it is replaced with this one song before each GraphHelper is
        // built.
        Config.songs = new JSONArray().put(new org.json.JSONObject().put("notes", notes).put("shiftBit", shiftBit)
                .put("stockato", new JSONArray()));
        GraphHelper graph = new GraphHelper(activity, new LineChart(activity, null), notes, 0);
        graph.setOnLevelComplete(new GraphHelper.OnLevelComplete() {
            @Override public void onLevelComplete(Integer normative) { events.add("complete " + normative); }

            @Override public void onLevelStart() { events.add("start"); }
        });
        return graph;
    }

    /** Each reading is judged when the next one comes, at least one 70 ms window later. */
    static void sing(GraphHelper graph, int... readings) throws InterruptedException {
        for (int reading : readings) {
            // The extra 5 ms keeps each reading past the CHECK_TIME window despite timer jitter.
            Thread.sleep(graph.CHECK_TIME + 5);
            graph.addValue(reading);
        }
    }

    @Test
    public void easyMatchesWithinASemitoneHardOnlyTheSamePitchClassInAnyOctave() throws Exception {
        GraphHelper easy = song("a2", 0); // A2 twice, index 33: readings are an octave above
        sing(easy, 47, 47, 46); // B: two semitones off
        assertFalse(easy.isEndLevel());
        sing(easy, 46); // A sharp
        assertTrue(easy.isEndLevel());

        // Robolectric clears shared preferences between tests, so hard mode lasts only for this
        // test.
        Preferences.setHard(activity, true);
        GraphHelper hard = song("a2", 0);
        // A sharp, a semitone off, fails in hard mode, and 69 is three octaves above index 33.
        sing(hard, 46, 46, 69);
        assertFalse(hard.isEndLevel());
        sing(hard, 69); // A5
        assertTrue(hard.isEndLevel());
    }

    @Test
    public void anyReadingPassesARestAndTheLastNoteCompletesTheLevel() throws Exception {
        GraphHelper graph = song("0,a2", 0);
        assertEquals(0, graph.getNormative()); // four notes / 6
        // 90 lies far from any note, yet it passes the rest that opens the song.
        sing(graph, 90, 90, 45);
        assertFalse(graph.isEndLevel());
        sing(graph, 45);
        assertTrue(graph.isEndLevel());
        sing(graph, 45);
        // The single kick is the first matched note's beat, and the completion carries the
        // normative, 0 here.
        assertEquals(Arrays.asList("start", "kick", "complete 0"), events);
        assertEquals(1, song("a2,a2,a2,a2,a2", 0).getNormative()); // ten notes / 6, truncated
    }

    @Test
    public void beatsFollowTheMatchedNotesShiftedBySongAndOnlyWhenSwitchedOn() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GraphHelper graph = song("a2,a2,a2,a2,a2", 0);
        // Ten readings judge nine notes, because the last one waits for a reading that never
        // comes.
        sing(graph, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45);
        events.remove("start");
        assertEquals(Arrays.asList("kick", "hat", "kick"), events); // the 1st, 5th and 9th note
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState()); // released once played
        events.clear();
        graph = song("a2,a2,a2,a2,a2", 1);
        // Shift bit 1 moves the beat pattern, and six readings judge five notes.
        sing(graph, 45, 45, 45, 45, 45, 45);
        events.remove("start");
        assertEquals(Arrays.asList("hat"), events); // the 4th note
        events.clear();

        // With beats switched off, matched notes play nothing, so only start is logged, and it is
        // removed.
        Preferences.setBeat(activity, false);
        sing(song("a2,a2,a2,a2,a2", 0), 45, 45, 45, 45);
        events.remove("start");
        assertEquals(new ArrayList<>(), events);
    }
}
