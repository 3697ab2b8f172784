/*
 * Draws a song's note sequence on a LineChart and moves through it as pitch values come in.
 * addValue groups incoming note indices into 70 ms time windows and takes the most common index in
 * each window. It shifts that index down twelve positions and compares its pitch class with the
 * expected note. A match appends to dataObjects, whose size is the progress index into songNotes.
 * renderGraph splits songNotes at that index into a green played part and a grey waiting part,
 * with a crosshair for the current note. play() runs a Handler loop that sounds each song note
 * through PerfectTune and feeds it back into addValue, and kick and hat samples mark the beats
 * when the beat preference is on.
 */
package zaltavel.vocal.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import zaltavel.vocal.Config;
import zaltavel.vocal.R;
import zaltavel.vocal.perfecttune.PerfectTune;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GraphHelper {
    private final Activity activity;
    private LineChart chart;
    /**
     * Set to the rounded result of the note count divided by three times SPEED_PLAY_SONG, and
     * handed to onLevelComplete.
     */
    private int normative;
    private PerfectTune perfectTune;
    /**
     * Read from the song's config and added to the recorded-note count before the beat pattern is
     * checked; it stays 0 if the key can't be read.
     */
    private int shiftBit;

    /**
     * onLevelStart fires from addValue while exactly one note is recorded; onLevelComplete fires
     * on every addValue call once isEndLevel holds.
     */
    public interface OnLevelComplete {
        void onLevelComplete(Integer normative);

        void onLevelStart();
    }

    private OnLevelComplete onLevelComplete;
    /**
     * Step indices from the song config, each multiplied by SPEED_PLAY_SONG; during play() the
     * step after a listed index sounds at 30 Hz instead of its note.
     */
    private ArrayList<Integer> stockato = new ArrayList<>();

    public void setOnLevelComplete(OnLevelComplete onLevelComplete) {
        this.onLevelComplete = onLevelComplete;
    }

    /**
     * The last entry of songNotes never has to be matched. An empty songNotes gives -1 here, so
     * the level counts as ended at once.
     */
    public Boolean isEndLevel() {
        return dataObjects.size() >= songNotes.size() - 1;
    }

    private Integer level = 0;
    /**
     * Start time of the current window. Starting it at 1000 ms puts the first real sample in a
     * different window, so the first flush takes mostCommon of an empty list, which is 0.
     */
    private Long lastTimeStamp = 1000L;
    private List<Integer> chunkNotes = new ArrayList<>();
    /**
     * Windows are aligned to multiples of 70 ms since the epoch by integer division, not to the
     * first sample, so a window can be shorter than 70 ms.
     */
    public final Integer CHECK_TIME = 70;

    /**
     * Its size is the index of the next expected note in songNotes; its values are the recorded
     * notes.
     */
    private List<Integer> dataObjects = new ArrayList<>();
    private List<Integer> songNotes = new ArrayList<>();

    /**
     * songNotes must be loaded before normative and initGraph use it. If the config lookup throws,
     * stockato keeps its earlier list, possibly partly filled, and shiftBit keeps 0.
     */
    public GraphHelper(Activity activity, LineChart chart, String rawString, Integer level) {
        this.activity = activity;
        this.chart = chart;
        songNotes = SongHelper.getSongByRawString(rawString);
        Log.d("myLogs", "songNotes: " + songNotes);
        dataObjects = new ArrayList<>();
        this.level = level;
        try {
            JSONArray array = Config.songs.getJSONObject(level).getJSONArray("stockato");
            stockato = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                stockato.add(array.getInt(i) * SongHelper.SPEED_PLAY_SONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            shiftBit = Config.songs.getJSONObject(level).getInt("shiftBit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        normative = Math.round((songNotes.size() / (SongHelper.SPEED_PLAY_SONG * 3)));

        initGraph();
    }

    public int getNormative() {
        return normative;
    }

    /**
     * Clears progress only; songNotes keeps any tonality shift.
     */
    public void restart() {
        dataObjects = new ArrayList<>();
        initGraph();
    }

    /**
     * Moves each nonzero note up one index (one semitone in the note array); zeros stay, so the
     * breaks in the line stay in place. The redraw has no crosshair.
     */
    public void tonalityUp() {
        List<Integer> raiseSongNotes = new ArrayList<>();
        for (Integer value : songNotes) raiseSongNotes.add(value != 0 ? value + 1 : value);
        songNotes = raiseSongNotes;
        renderGraph(null, null);
    }

    public void tonalityDown() {
        List<Integer> lowerSongNotes = new ArrayList<>();
        for (Integer value : songNotes) lowerSongNotes.add(value != 0 ? value - 1 : value);
        songNotes = lowerSongNotes;
        renderGraph(null, null);
    }

    /**
     * An axis maximum of 95 marks the chart as already set up, so later calls from restart and
     * play only redraw. The 96 note names use indices 0 to 95.
     */
    private void initGraph() {
        YAxis leftAxis = chart.getAxisLeft();
        if (leftAxis.getAxisMaximum() != 95f) {
            final ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Values outside the note array throw and get an empty label.
                    try {
                        return MusicNotesHelper.getNoteArray()[(int) value];
                    } catch (Exception e) {
                        return "";
                    }
                }
            };


            leftAxis.setGranularity(1f); // one label per note
            leftAxis.setValueFormatter(formatter);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(95f);
            leftAxis.setLabelCount(95, true);

            chart.setDoubleTapToZoomEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.getXAxis().setAxisLineColor(ContextCompat.getColor(activity, R.color.opacity100));
            chart.getAxisRight().setAxisLineColor(ContextCompat.getColor(activity, R.color.opacity100));
            chart.getAxisLeft().setAxisLineColor(ContextCompat.getColor(activity, R.color.opacity100));
            chart.getXAxis().setDrawGridLines(false);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getLegend().setEnabled(false);
            chart.setBackgroundColor(Color.BLACK);
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(activity, R.color.opacity100));
            // Integer division: 95 notes give an x zoom of 3, 300 notes give 10.
            chart.zoomToCenter(Math.round(songNotes.size() / 30), 2);
            leftAxis.setGridColor(ContextCompat.getColor(activity, R.color.opacity100));
        }
        renderGraph(null, null);
    }

    /**
     * value 0 skips the window and matching, but it still redraws with a crosshair at index 0. Any
     * other value, such as play()'s -999, goes through the window logic.
     */
    public void addValue(Integer value) {
        if (songNotes == null) return;

        if (isEndLevel()) {
            onLevelComplete.onLevelComplete(normative);
            return;
        }
        Integer noteIndex = 0;
        if (value != 0) {
            Long tsLong = System.currentTimeMillis();
            // Still in the same window: the value is buffered and nothing is redrawn.
            if (tsLong / CHECK_TIME == lastTimeStamp / CHECK_TIME) {
                chunkNotes.add(value);
                return;
            } else {
                lastTimeStamp = tsLong;
                // The note judged comes from the window that just closed; the new value opens the
                // next window.
                noteIndex = MusicNotesHelper.mostCommon(chunkNotes);
                chunkNotes = new ArrayList<>();
                chunkNotes.add(value);
            }

            // Twelve positions is one octave in the note array; the clamp turns results such as
            // -999 - 12 into 0.
            noteIndex = noteIndex - 12;

            if (noteIndex < 0) noteIndex = 0;

            // When the recorded count reaches songNotes.size(), get throws, and the exception is
            // swallowed without recording anything.
            try {
                // An expected 0 accepts whatever was sung, which moves progress past the gap.
                if (songNotes.get(dataObjects.size()) == 0) {
                    dataObjects.add(noteIndex);
                } else {
                    // Dropping the last character removes the octave subscript, so "C♯₄" becomes
                    // "C♯" and any octave of the expected pitch matches.
                    String substringSongNote = MusicNotesHelper.getNoteArray()[songNotes.get(dataObjects.size())].substring(0, MusicNotesHelper.getNoteArray()[songNotes.get(dataObjects.size())].length() - 1);


                    if (Preferences.isHard(activity)) {
                        if (substringSongNote.equals(MusicNotesHelper.getNoteArray()[noteIndex].substring(0, MusicNotesHelper.getNoteArray()[noteIndex].length() - 1))) {
                            dataObjects.add(noteIndex);
                        }
                    } else {
                        // a note within one semitone of the expected one counts as a hit
                        for (int i = 0; i < 3; i++) {
                            if (substringSongNote.equals(MusicNotesHelper.getNoteArray()[noteIndex - 1 + i].substring(0, MusicNotesHelper.getNoteArray()[noteIndex - 1 + i].length() - 1))) {
                                // In easy mode the expected note is recorded in place of the sung
                                // one, so the green line and the crosshair follow the song
                                // exactly.
                                noteIndex = songNotes.get(dataObjects.size());
                                dataObjects.add(noteIndex);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Fires on every call that leaves exactly one recorded note, not only the call that
        // recorded it.
        if (dataObjects.size() == 1) onLevelComplete.onLevelStart();

        // 1 points renderGraph at the note just recorded (size - 1); with nothing recorded, 0
        // keeps that lookup at index 0.
        Integer updateTacts = dataObjects.size() > 0 ? 1 : 0;

        // Plays at most one beat for each change in the recorded count. With shiftBit 0, counts 1
        // and 9 play a kick, and counts 5 and 13 play a hat.
        if (lastPlayedBeat != dataObjects.size() && Preferences.isBeat(activity)) {
            lastPlayedBeat = dataObjects.size();
            if ((((dataObjects.size() + shiftBit) % 4) == 1) && (((dataObjects.size() + shiftBit) % 8) != 1)) {
                playHat();
            }
            if (((dataObjects.size() + shiftBit) % 8) == 1) {
                playKick();
            }
        }

        renderGraph(noteIndex, updateTacts);
    }

    /**
     * Needs dataObjects.size() no larger than songNotes.size(). A null currentNote means no
     * crosshair, and updateTacts must then be null too, since it is only used with a note.
     */
    private void renderGraph(Integer currentNote, Integer updateTacts) {

        // create a data object with the data sets
        List<LineDataSet> lineDataPlayed = listToLine(songNotes.subList(0, dataObjects.size()), ContextCompat.getColor(activity, R.color.green), 0);
        // The offset puts the waiting notes at their real x positions right after the played ones.
        List<LineDataSet> lineDataWaiting = listToLine(songNotes.subList(dataObjects.size(), songNotes.size()), ContextCompat.getColor(activity, R.color.white60), dataObjects.size());
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.addAll(lineDataPlayed);
        dataSets.addAll(lineDataWaiting);


        if (currentNote != null) {
            // The horizontal line is drawn in the octave of the current note that lies closest to
            // the latest expected note.
            List<LineDataSet> horizontalLineData = getLineHorizontal(currentNote, ColorTemplate.JOYFUL_COLORS[4], songNotes.get(dataObjects.size() - updateTacts));
            List<LineDataSet> verticalLineData = getLineVertical(dataObjects.size(), ColorTemplate.JOYFUL_COLORS[4]);

            dataSets.addAll(horizontalLineData);
            dataSets.addAll(verticalLineData);
        }

        LineData data = new LineData(dataSets);
        // render graph
        if (dataObjects.size() > 30) {
            // Past 30 notes the view trails the cursor by 20, so at 45 notes it starts at x 25.
            chart.moveViewTo(dataObjects.size() - 20, 40, YAxis.AxisDependency.LEFT);
        } else {
            chart.moveViewTo(0, 40, YAxis.AxisDependency.LEFT);
        }
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Splits the given list, not the field of the same name, at zeros so that gaps are not
     * bridged. The last element closes the open segment and is not plotted. For [5,6,0,7,8] with
     * offset 10, the segments are (10,5),(11,6) and (13,7).
     */
    private List<LineDataSet> listToLine(List<Integer> dataObjects, Integer color, Integer offset) {
        List<LineDataSet> lineDataList = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();


        Integer idx = 0;
        for (Integer data : dataObjects) {
            if (data == 0 || idx == dataObjects.size() - 1) { // check on zero or last element

                if (!entries.isEmpty()) {

                    LineDataSet lineDataSet = new LineDataSet(entries, "Label"); // add entries to dataset
                    lineDataSet.setColors(color);
                    lineDataSet.setCircleColor(color);
                    lineDataList.add(lineDataSet);
                    entries = new ArrayList<>();
                }
            } else { // add data entry
                entries.add(new Entry(offset + idx, dataObjects.get(idx)));
            }
            idx++;
        }
        return lineDataList;
    }

    /**
     * Draws the sung note in whichever octave is closest to compareNote, with ties going to the
     * lower one. For note 40 and compareNote 50, the candidates 28, 40, 52 and 64 are 22, 10, 2 and
     * 14 away, so 52 is chosen.
     */
    private List<LineDataSet> getLineHorizontal(Integer note, Integer color, Integer compareNote) {
        List<LineDataSet> lineDataList = new ArrayList<>();
        Integer basicIndex = note - 12;
        Integer superIndex = note + 12;
        Integer superIndex2 = note + 24;

        List<Integer> notes = new ArrayList<>();

        notes.add(basicIndex);
        notes.add(note);
        notes.add(superIndex);
        notes.add(superIndex2);


        // Starting from the first candidate's distance makes index 0 the default when no later
        // candidate is strictly closer.
        Integer number = Math.abs(compareNote - basicIndex);

        Integer index = 0;

        Integer idx = 0;
        for (Integer data : notes) {
            if (Math.abs(compareNote - data) < number) {
                index = idx;
                number = Math.abs(compareNote - data);
            }
            idx++;
        }

        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(0, notes.get(index)));
        // The line spans the whole song's x range.
        entries.add(new Entry(songNotes.size(), notes.get(index)));

        LineDataSet lineDataSet = new LineDataSet(entries, "Label"); // add entries to dataset
        lineDataSet.setColors(color);
        lineDataList.add(lineDataSet);


        return lineDataList;
    }

    /**
     * Draws a line at x = note from 0 up to the note array length (96 once initNotes has run),
     * marking the current position.
     */
    private List<LineDataSet> getLineVertical(Integer note, Integer color) {
        List<LineDataSet> lineDataList = new ArrayList<>();

        List<Entry> entries = new ArrayList<>();

        entries.add(new Entry(note, 0));
        entries.add(new Entry(note, MusicNotesHelper.getNoteArray().length));

        LineDataSet lineDataSet = new LineDataSet(entries, "Label"); // add entries to dataset
        lineDataSet.setColors(color);
        lineDataList.add(lineDataSet);

        return lineDataList;
    }

    /**
     * Starts true, so the first play() call starts playback.
     */
    private boolean stop = true;

    public boolean isStop() {
        return stop;
    }

    /**
     * Index of the next song note the playback loop sounds; reset on every toggle.
     */
    private Integer counterPlayNotes = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Toggles playback. A second call sets stop, and the running loop ends on its next tick and
     * stops the tune; a call that starts playback again first drops that tick and stops the tune.
     */
    public void play() {
        stop = !stop;
        counterPlayNotes = 0;
        if (stop) return;
        // A tick still pending from the earlier playback is dropped and its tune stopped, so only
        // one loop plays.
        handler.removeCallbacksAndMessages(null);
        stopMusic();
        // Each note lasts 150 ms, and the first one sounds 150 ms after the call.
        Integer delay = 150;
        dataObjects = new ArrayList<>();
        initGraph();

        perfectTune = new PerfectTune();
        perfectTune.playTune();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With 8 in stockato, step 9 sounds at 30 Hz.
                if (stockato != null && stockato.contains(counterPlayNotes - 1)) {
                    perfectTune.setTuneFreq(30d);
                } else {
                    perfectTune.setTuneFreq(MusicNotesHelper.getHertzByNoteIndex(songNotes.get(counterPlayNotes)));
                }
                // addValue ignores 0 entirely, so gaps are sent as -999; that value goes through
                // the window and clamps to index 0.
                addValue(songNotes.get(counterPlayNotes) == 0 ? -999 : songNotes.get(counterPlayNotes));
                counterPlayNotes++;
                // The loop goes on only while playback is on, notes remain and the tune still
                // runs; in every other case the tune is stopped.
                if (!stop && counterPlayNotes < songNotes.size() && perfectTune.isRunning()) {
                    handler.postDelayed(this, delay);
                } else {
                    perfectTune.stopTune();
                }
            }
        }, delay);
    }

    /**
     * The null check covers calls made before the first play().
     */
    public void stopMusic() {
        if(perfectTune!=null) perfectTune.stopTune();
    }

    /**
     * Builds a 16-bit mono PCM sine at 8000 samples per second. 0.5 s gives 4000 samples, 8000
     * bytes and a ramp of 200 samples at each end. Any exception is swallowed, and the track is
     * released after the write.
     */
    public void playTone(double frequency, double duration) {
        int mSampleRate = 8000;

        double[] mSound = new double[(int) Math.ceil(((double) mSampleRate * duration))];
        byte[] mBuffer = new byte[2 * mSound.length];

        //sinewave
        for (int i = 0; i < mSound.length; i++) {
            mSound[i] = Math.sin((2.0 * Math.PI * i * frequency / mSampleRate));
        }

        //convert to 16 bit pcm sound array
        int idx = 0;

        int ramp = mSound.length / 20;                                    // Amplitude ramp as a fraction of sample count


        for (int i = 0; i < ramp; ++i) {                                     // Ramp amplitude up (to avoid clicks)
            double dVal = mSound[i];
            // Ramp up to maximum
            final short val = (short) ((dVal * 32767 * i / ramp));
            // in 16 bit wav PCM, first byte is the low order byte
            mBuffer[idx++] = (byte) (val & 0x00ff);
            mBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }


        for (int i = ramp; i < mSound.length - ramp; ++i) {                                  // Max amplitude for most of the samples
            double dVal = mSound[i];
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            mBuffer[idx++] = (byte) (val & 0x00ff);
            mBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        for (int i = mSound.length - ramp; i < mSound.length; ++i) {                                  // Ramp amplitude down
            double dVal = mSound[i];
            // Ramp down to zero
            final short val = (short) ((dVal * 32767 * (mSound.length - i) / ramp));
            // in 16 bit wav PCM, first byte is the low order byte
            mBuffer[idx++] = (byte) (val & 0x00ff);
            mBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        AudioTrack audioTrack = null;
        try {
            int minSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);


            audioTrack.play();
            audioTrack.write(mBuffer, 0, mBuffer.length);
        } catch (Exception e) {

        }
        if (audioTrack != null) audioTrack.release();

    }

    /**
     * The recorded count at the last beat check; addValue compares against it so a beat plays only
     * once per change.
     */
    private Integer lastPlayedBeat = 0;
    private Integer shift_bit = 0;


    /**
     * Each beat's player is released once it has played.
     */
    private final MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    /**
     * Plays the kick resource once with a new, synchronously prepared player, released once it has
     * played. On IOException, the beat is skipped without any sound and the player is released.
     */
    private void playKick() {
        AssetFileDescriptor afd = activity.getResources().openRawResourceFd(R.raw.kick1);
        FileDescriptor fd = afd.getFileDescriptor();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(false);
            player.setOnCompletionListener(releaseWhenPlayed);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();

        }

    }

    /**
     * Same as playKick, but with the hat resource.
     */
    private void playHat() {
        AssetFileDescriptor afd = activity.getResources().openRawResourceFd(R.raw.hat1);
        FileDescriptor fd = afd.getFileDescriptor();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(false);
            player.setOnCompletionListener(releaseWhenPlayed);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();

        }
    }
}
