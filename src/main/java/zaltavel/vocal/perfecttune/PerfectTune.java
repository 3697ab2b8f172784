package zaltavel.vocal.perfecttune;

import com.solrazo.perfectune.thread.TuneThread;

/**
 * The reference tone that GraphHelper plays: a TuneThread started by playTune().
 */
public class PerfectTune extends TuneThread {

    public void playTune() {
        start();
    }
}
