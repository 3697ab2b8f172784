/*
 * Reads and writes app settings in private SharedPreferences through static helpers that take an
 * Activity to reach the storage. Tonality, level, difficulty and beat share the file named by
 * MY_PREFS_NAME, while the review flag lives in a second file named WAS_REVIEW. Every setter calls
 * apply, which writes asynchronously, and every getter returns a fixed default when nothing is
 * stored yet.
 */
package zaltavel.vocal.utils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;

public class Preferences {
    public static final String MY_PREFS_NAME = "MY_PREFS_NAME";

    public static final String TONALITY = "TONALNOST";
    public static final String LEVEL = "LEVEL";
    public static final String HARD = "HARD";
    public static final String BIT = "BIT";
    public static final String WAS_REVIEW = "WAS_REVIEW";

    /**
     * Passing a null tonality throws a NullPointerException when it is unboxed for putInt.
     */
    public static void setTonality(Activity activity, Integer tonality) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt(TONALITY, tonality);
        editor.apply();
    }

    public static Integer getTonality(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Returns 2 until a tonality has been saved.
        return prefs.getInt(TONALITY, 2);
    }

    /**
     * Level only ever rises: with 3 stored, setLevel(2) is ignored and setLevel(5) stores 5, while
     * an equal value rewrites the same number.
     */
    public static void setLevel(Activity activity, Integer level) {
        Integer lastLevel = getLevel(activity);
        if(level >= lastLevel) {
            SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putInt(LEVEL, level);
            editor.apply();
        }
    }

    public static Integer getLevel(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt(LEVEL, 0);
    }

    public static void setHard(Activity activity, Boolean hard) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(HARD, hard);
        editor.apply();
    }

    public static Boolean isHard(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getBoolean(HARD, false);
    }

    public static void setBeat(Activity activity, Boolean beat) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(BIT, beat);
        editor.apply();
    }

    public static Boolean isBeat(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Beat defaults to true, unlike the false default for hard.
        return prefs.getBoolean(BIT, true);
    }

    /**
     * Uses the WAS_REVIEW file with the key BIT, so this flag never collides with the beat setting
     * stored under BIT in MY_PREFS_NAME.
     */
    public static void setReview(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(WAS_REVIEW, MODE_PRIVATE).edit();
        editor.putBoolean(BIT, true);
        editor.apply();
    }

    public static Boolean isWasReview(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(WAS_REVIEW, MODE_PRIVATE);
        return prefs.getBoolean(BIT, false);
    }
}
