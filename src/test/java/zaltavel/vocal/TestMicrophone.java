package zaltavel.vocal;

import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone hears the singer's tone (or silence), paced like a real one: 16 bit mono at 22050 Hz. */
public class TestMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 22050;
    private static volatile double hertz;
    private final long start = System.nanoTime();
    private long frame;

    /** From now on the singer holds the note of this index (0 for silence). */
    public static void sing(int noteIndex) {
        hertz = noteIndex == 0 ? 0 : 440 * Math.pow(2, (noteIndex - 57) / 12.0);
        ShadowAudioRecord.setSourceProvider(record -> new TestMicrophone());
    }

    @Override
    public synchronized int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
        for (int i = 0; i < length / 2; i++, frame++) {
            short sample = (short) (12000 * Math.sin(2 * Math.PI * hertz * frame / RATE));
            buffer[offset + 2 * i] = (byte) sample;
            buffer[offset + 2 * i + 1] = (byte) (sample >> 8);
        }
        long due = start + frame * 1_000_000_000L / RATE - System.nanoTime();
        if (due > 0) {
            try {
                Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return length / 2 * 2;
    }
}
