/*
 * Builds a 96-entry table of note names, 12 pitch classes for each of 8 octaves with subscript
 * digits, plus a name-to-index map. It converts frequencies to indices and back with a log
 * formula, and also picks the most common value, averages and grades tuning offsets. initNotes
 * must run first, or the table holds nulls and the lookups fail.
 */
package zaltavel.vocal.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicNotesHelper {
    /**
     * The subscript digit for each octave number; initNotes uses the first eight.
     */
    public static final String OCTAVES[] = new String[]{"₀", "₁", "₂", "₃", "₄", "₅", "₆", "₇", "₈"};
    /**
     * Maps each name to its index, so "A₄" maps to 4*12+9 = 57.
     */
    private static Map<String, Integer> reverseNoteMap = new HashMap<>();
    /**
     * Codes returned by getDifference, from far flat (LR) through in tune (MG) to far sharp (RR).
     */
    private final static String midGreen = "MG";
    private final static String leftYellow = "LY";
    private final static String leftRed = "LR";
    private final static String rightYellow = "RY";
    private final static String rightRed = "RR";
    private static String mNoteArray[] = new String[96];

    public static void initNotes() {
        int octave = 0;
        for (int i = 0; i < mNoteArray.length; i += 12) {
            mNoteArray[i] = "C" + OCTAVES[octave];
            mNoteArray[i + 1] = "C♯" + OCTAVES[octave];
            mNoteArray[i + 2] = "D" + OCTAVES[octave];
            mNoteArray[i + 3] = "D♯" + OCTAVES[octave];
            mNoteArray[i + 4] = "E" + OCTAVES[octave];
            mNoteArray[i + 5] = "F" + OCTAVES[octave];
            mNoteArray[i + 6] = "F♯" + OCTAVES[octave];
            mNoteArray[i + 7] = "G" + OCTAVES[octave];
            mNoteArray[i + 8] = "G♯" + OCTAVES[octave];
            mNoteArray[i + 9] = "A" + OCTAVES[octave];
            mNoteArray[i + 10] = "A♯" + OCTAVES[octave];
            mNoteArray[i + 11] = "B" + OCTAVES[octave];
            reverseNoteMap.put("c", octave);
            octave++;
        }
        int index = 0;
        for (String note : mNoteArray) {
            reverseNoteMap.put(note, index);
            index++;
        }
    }


    /**
     * An unknown name or null gives 0, the same index as "C₀".
     */
    public static Integer getIndexByNoteName(String note) {
        Integer index = reverseNoteMap.get(note);
        return index == null ? 0 : index;
    }


    public static String[] getNoteArray() {
        return mNoteArray;
    }

    /**
     * Zeros are skipped, and the result uses integer division: [0,3,4] gives 7/2 = 3. An empty
     * list or a list of zeros gives 0.
     */
    public static Integer calculateAverage(List<Integer> listValues) {
        Integer sum = 0;
        Integer size = 0;
        if (!listValues.isEmpty()) {
            for (Integer value : listValues) {
                if (value != 0) {
                    sum += value;
                    size++;
                }
            }
            return size != 0 ? sum / size : sum;
        }
        return sum;
    }

    /**
     * [5,5,7] gives 5. On a tie, the strict comparison keeps whichever count the HashMap yields
     * first. An empty list leaves max null, and the exception is caught and turned into 0.
     */
    public static Integer mostCommon(List<Integer> list) {
        Map<Integer, Integer> map = new HashMap<>();
        Log.d("myLogs", "note list = " + list);
        for (Integer note : list) {

            Integer val = map.get(note);
            map.put(note, val == null ? 1 : ++val);
        }

        Map.Entry<Integer, Integer> max = null;

        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            if (max == null || e.getValue() > max.getValue())
                max = e;
        }
        try {
            return max.getKey();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Uses index = round((ln f - 2.79) / 0.058): 440 Hz gives (6.087 - 2.79) / 0.058 ≈ 56.8, so
     * 57, "A₄". An index outside the table gives "".
     */
    public static String getNote(float freq) {
        double a = 2.79;
        double b = 0.058;
        try {
            int note = Math.round((float) ((Math.log(freq) - a) / b));
            return mNoteArray[note];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * -1 is the no-pitch marker and gives 0. A log of zero or of a negative value doesn't throw;
     * it rounds to Integer.MIN_VALUE or 0.
     */
    public static Integer getNoteIndex(float freq) {
        if (freq == -1f) return 0;
        double a = 2.79;
        double b = 0.058;
        try {
            int note = Math.round((float) ((Math.log(freq) - a) / b));
            return note;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns twice the frequency that getNoteIndex maps to this index: 57 gives about 888 Hz,
     * while getNoteIndex gives 57 for about 444 Hz. A null index fails to unbox and gives 0.
     */
    public static Double getHertzByNoteIndex(Integer noteIndex) {
        double a = 2.79;
        double b = 0.058;
        try {
            return 2 * Math.pow(2.71828, a + b * noteIndex);
        } catch (Exception e) {
            return 0d;
        }
    }

    public static String getDifference(float freq) {
        // ln 2 / 12 ≈ 0.0578, one semitone in log space. The nearest grid point here is computed
        // on this step, not on the 0.058 used above.
        double semitone = (2d / 24d) * Math.log(2);
        double a = 2.79;
        int note = Math.round((float) ((Math.log(freq) - a) / semitone));
        // Rounding keeps diff within about ±0.029, and the thresholds split that range into five
        // bands.
        double diff = Math.log(freq) - (note * semitone + a);
        if (diff > 0.02d) return rightRed;
        if (diff > 0.008d) return rightYellow;
        if (diff > -0.008d) return midGreen;
        if (diff > -0.02d) return leftYellow;
        if (diff > -0.029d) return leftRed;
        return "";
    }

}
