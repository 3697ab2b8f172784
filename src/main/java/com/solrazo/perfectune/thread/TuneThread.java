package com.solrazo.perfectune.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Thread generating a sine wave tone for the tuning reference tone.
 */
public class TuneThread extends Thread {

    private int sampleRate = 44100;
    private double tuneFreq = 440.0;
    private volatile boolean isRunning;

    @Override
    public void run() {
        super.run();
        isRunning = true;

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        short[] buffer = new short[bufferSize];

        // 8·atan(1) equals 2π.
        double twopi = 8 * Math.atan(1);
        double phase = 0.0;

        audioTrack.play();

        while (isRunning) {
            // The frequency is read once per buffer, so setTuneFreq takes effect at the next
            // buffer.
            double frequency = tuneFreq;
            for (int i = 0; i < bufferSize; i++) {
                // An amplitude of 10000 is about 30% of the 16-bit full scale.
                buffer[i] = (short) (10000 * Math.sin(phase));
                // The phase carries across buffers, so the wave stays continuous. At 440 Hz and
                // 44100 Hz the step is about 0.0627 rad per sample.
                phase += twopi * frequency / sampleRate;
            }
            audioTrack.write(buffer, 0, buffer.length);
        }

        audioTrack.stop();
        audioTrack.release();
    }

    /**
     * get the frequency of the tone
     *
     * @return the frequency
     */
    public double getTuneFreq() {
        return tuneFreq;
    }

    /**
     * set the frequency of the tone
     *
     * @param tuneFreq frequency
     */
    public void setTuneFreq(double tuneFreq) {
        this.tuneFreq = tuneFreq;
    }

    /**
     * boolean to test if the thread is running
     *
     * @return running state of the thread
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * stop the thread and set running state to false
     */
    public void stopTune() {
        // join() waits for the loop to finish and for the track to be released. Calling this from
        // the tune thread itself would wait on itself.
        isRunning = false;
        try {
            join();
            interrupt();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
