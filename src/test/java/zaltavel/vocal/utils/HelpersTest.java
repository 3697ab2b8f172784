/*
 * Checks, under Robolectric, the helpers that the screens use: preference defaults and rules, note
 * lookup by name, index and frequency, song parsing, tone synthesis through AudioTrack and the
 * TuneThread lifecycle. Where the code under test reads the note table or Config.songs, each test
 * fills it itself.
 */
package zaltavel.vocal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;
import com.solrazo.perfectune.thread.TuneThread;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import zaltavel.vocal.Config;

/** The helpers that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void preferencesDefaultsTheRisingLevelAndTheSeparateReviewFlag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(2, (int) Preferences.getTonality(activity));
        assertFalse(Preferences.isHard(activity));
        assertTrue(Preferences.isBeat(activity));
        Preferences.setLevel(activity, 3);
        // The level only rises, so setting 1 after 3 keeps 3.
        Preferences.setLevel(activity, 1);
        assertEquals(3, (int) Preferences.getLevel(activity));
        Preferences.setBeat(activity, false);
        assertFalse(Preferences.isWasReview(activity));
        // Review is its own flag, and setting it leaves the earlier beat switch off.
        Preferences.setReview(activity);
        assertTrue(Preferences.isWasReview(activity));
        assertFalse(Preferences.isBeat(activity));
    }

    @Test
    public void notesByNameIndexAndHertz() {
        MusicNotesHelper.initNotes();
        assertEquals("A₄", MusicNotesHelper.getNoteArray()[57]);
        assertEquals(46, (int) MusicNotesHelper.getIndexByNoteName("A♯₃"));
        assertEquals(0, (int) MusicNotesHelper.getIndexByNoteName("H₂"));
        assertEquals(57, (int) MusicNotesHelper.getNoteIndex(440f));
        assertEquals(0, (int) MusicNotesHelper.getNoteIndex(-1f));
        assertEquals("A₄", MusicNotesHelper.getNote(440f));
        // A frequency far above the table gives an empty name rather than an error.
        assertEquals("", MusicNotesHelper.getNote(100000f));
        // The check is to 1e-9, so the expected value is computed with the same 2.71828 base and
        // not Math.E.
        assertEquals(2 * Math.pow(2.71828, 2.79 + 0.058 * 57), MusicNotesHelper.getHertzByNoteIndex(57), 1e-9);
        // Zero readings are left out: (40 + 43) / 2 = 41.5, truncated to 41. Counting the zero
        // would give 27.
        assertEquals(41, (int) MusicNotesHelper.calculateAverage(Arrays.asList(0, 40, 43)));
        assertEquals(0, (int) MusicNotesHelper.calculateAverage(Arrays.asList(0, 0)));
        assertEquals(5, (int) MusicNotesHelper.mostCommon(Arrays.asList(3, 5, 5)));
        assertEquals(0, (int) MusicNotesHelper.mostCommon(Collections.emptyList()));

        // One semitone on the natural log of frequency is about 0.0578, so the offsets are roughly
        // ±0.2 and ±0.43 semitones around note 57.
        double semitone = Math.log(2) / 12;
        String[] bands = new String[5];
        double[] offsets = {0, 0.012, 0.025, -0.012, -0.025};
        for (int i = 0; i < offsets.length; i++)
            bands[i] = MusicNotesHelper.getDifference((float) Math.exp(2.79 + 57 * semitone + offsets[i]));
        // The centre reads MG, the nearer offsets above and below read RY and LY, and the farther
        // ones read RR and LR.
        assertEquals(Arrays.asList("MG", "RY", "RR", "LY", "LR"), Arrays.asList(bands));
    }

    @Test
    public void songsParseRestsSharpsAndTheSpeedRepeat() {
        MusicNotesHelper.initNotes();
        // Each note and the rest are doubled, and a#3 reads as 46, the index of A♯₃.
        assertEquals(Arrays.asList(38, 38, 0, 0, 46, 46), SongHelper.getSongByRawString("d3,0,a#3"));
    }

    @Test
    public void playToneWritesHalfASecondOfFadedSineAs16BitPcm() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Config.songs = new JSONArray("[{\"notes\": \"a2\"}]");
        GraphHelper graph = new GraphHelper(activity, new LineChart(activity, null), "a2", 0);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        graph.playTone(1000, 0.5);
        ShadowAudioTrack.removeAudioDataListener(listener);

        byte[] bytes = pcm.toByteArray();
        // 8000 bytes are 4000 two-byte samples over 0.5 s, so the tone is written at 8000 samples
        // a second.
        assertEquals(8000, bytes.length);
        int rampPeak = 0, peak = 0;
        for (int i = 0; i < bytes.length; i += 2) {
            // Rebuilds each little-endian sample: the low byte is masked to 0..255 and the high
            // byte is shifted with its sign.
            int sample = Math.abs((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8)));
            // The first 40 bytes are the first 20 samples, all still on the fade-in ramp.
            if (i < 40) rampPeak = Math.max(rampPeak, sample);
            else peak = Math.max(peak, sample);
        }
        assertTrue(String.valueOf(rampPeak), rampPeak < 3000); // fading in over the first 200 samples
        assertTrue(String.valueOf(peak), peak > 32000);
    }

    @Test
    public void tuneThreadPlaysTheSetFrequencyUntilStopped() throws InterruptedException {
        TuneThread tune = new TuneThread();
        tune.start();
        while (!tune.isRunning()) Thread.sleep(5);
        tune.setTuneFreq(220);
        assertEquals(220, tune.getTuneFreq(), 0);
        tune.stopTune();
        // stopTune returns only once the thread has ended, since the thread is checked dead at
        // once.
        assertFalse(tune.isAlive());
        assertFalse(tune.isRunning());
    }
}
