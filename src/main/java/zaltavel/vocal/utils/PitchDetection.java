/*
 * Detects the pitch of live microphone audio and delivers each estimate to a listener on the main
 * thread. The one static dispatcher is shared by both methods, so stop only halts the capture
 * started by the most recent run.
 */
package zaltavel.vocal.utils;

import android.os.Handler;
import android.os.Looper;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

public class PitchDetection {

    public interface OnPitchListener {
        void getPitch(float pitch);
    }
    private static AudioDispatcher dispatcher;

    public static void runPitchDetection(final OnPitchListener onPitchListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Mono capture at 22050 Hz in 1024-sample buffers with no overlap; the PitchProcessor
        // below must use the same rate and size.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                // handlePitch runs on the background audio thread, so the result is posted to the
                // main looper before the listener sees it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        float pitch = result.getPitch();
                        onPitchListener.getPitch(pitch);
                    }
                });
            }
        };
        PitchProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050, 1024, pdh);
        dispatcher.addAudioProcessor(pitchProcessor);

        // The dispatcher blocks while reading audio, so it gets its own thread to keep the caller
        // free.
        Thread audioThread = new Thread(dispatcher, "Audio Thread");
        audioThread.start();
    }

    public static void stop() {
        if(dispatcher != null) {
            try {
                dispatcher.stop();
            } catch (Exception e) {}
        }
    }
}
