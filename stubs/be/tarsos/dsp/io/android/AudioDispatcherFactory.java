/*
 * Opens the default microphone as a mono 16-bit AudioRecord and feeds its bytes to a TarsosDSP
 * AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Stand-in for TarsosDSP's Android part, which the served TarsosDSP lacks: the default microphone,
 * an AudioRecord (mono, 16 bit PCM), read as a TarsosDSP audio stream.
 */
public final class AudioDispatcherFactory {
    private AudioDispatcherFactory() {
    }

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A buffer that is too small is widened to the device minimum here, whereas TarsosDSP's
        // factory throws IllegalArgumentException.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBytes, audioBufferSize * 2));
        record.startRecording();
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        return new AudioDispatcher(new MicrophoneStream(record, format), audioBufferSize, bufferOverlap);
    }

    /** Signed 16 bit little-endian mono samples from the AudioRecord. */
    private static final class MicrophoneStream implements TarsosDSPAudioInputStream {
        private final AudioRecord record;
        private final TarsosDSPAudioFormat format;

        MicrophoneStream(AudioRecord record, TarsosDSPAudioFormat format) {
            this.record = record;
            this.format = format;
        }

        @Override public int read(byte[] buffer, int offset, int length) { return record.read(buffer, offset, length); }

        @Override public long skip(long bytes) { throw new UnsupportedOperationException("a microphone cannot skip"); }

        @Override public void close() {
            record.stop();
            record.release();
        }

        @Override public TarsosDSPAudioFormat getFormat() { return format; }

        @Override public long getFrameLength() { return -1; }
    }
}
