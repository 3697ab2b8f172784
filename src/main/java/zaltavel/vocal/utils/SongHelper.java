/*
 * Turns a comma-separated melody string into a list of note indexes and checks the audio outputs
 * for wired headphones. getSongByRawString depends on MusicNotesHelper for the octave names and
 * the name-to-index lookup, and lists each note SPEED_PLAY_SONG times to slow playback.
 */
package zaltavel.vocal.utils;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class SongHelper {
    public static final String KATYSHA = "d3,d3,d3,e3,f3,f3,f3,d3,f3,f3,e3,d3,e3,e3,a2,0,e3,e3,e3,f3,g3,g3,g3,e3,g3,g3,f3,e3,d3,d3,d3,d3,a3,a3,d4,d4,c4,c4,d4,c4,a#3,a#3,a3,g3,a3,a3,d3,d3,0,a#3,a#3,g3,a3,a3,a3,f3,e3,a2,f3,e3,d3,d3,d3,d3";
    public static final String KATYSHA_NAME = "Катюша";

    /**
     * How many consecutive list entries each note gets; with 2, the note "d3" yields two equal
     * indexes.
     */
    public static final Integer SPEED_PLAY_SONG = 2;

    public static List<Integer> getSongByRawString(String rawSong) {
        String[] octaves = MusicNotesHelper.OCTAVES;
        for(int i = 0; i < octaves.length; i++) {
            // Swaps each digit i in the raw song for octaves[i], so the octave digits become the
            // names MusicNotesHelper expects.
            rawSong = rawSong.replace(i + "", octaves[i]);
        }
        // Sharps become the ♯ sign and letters are uppercased before splitting, so "a#3" is looked
        // up as uppercase A, ♯, then the octave name.
        String[] song = rawSong.replace("#", "♯").toUpperCase().split(",");
        List<Integer> notesByName = new ArrayList<>();
        for(String note: song) {
            for(int i = 0; i < SPEED_PLAY_SONG; i++) {
                notesByName.add(MusicNotesHelper.getIndexByNoteName(note));
            }
        }
        return notesByName;
    }

    public static boolean isHeadphonesPlugged(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDevices;
        // AudioManager.getDevices needs API 23, so older devices always report no headphones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only wired headphones and wired headsets count; any other output type is
                    // skipped.
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true;
                    }
                }
            }
            return false;
        } else {
             return false;
        }
    }
}
