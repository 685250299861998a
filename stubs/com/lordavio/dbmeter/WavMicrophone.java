/*
 * Stand-in for the device's microphone, for runs in Robolectric: it feeds a 16-bit PCM mono WAV file at
 * the app's rate, 48 kHz, to Robolectric's AudioRecord through ShadowAudioRecord's source. As a real
 * microphone's read takes as long as the samples it hands over, each read waits that long and advances
 * Robolectric's clock by as much. After the file the microphone is silent.
 */
package com.lordavio.dbmeter;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class WavMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private final ShortBuffer mSamples;
    private int mBlocks = 0;
    private volatile boolean mDone = false;

    /**
     * A null file gives a silent microphone.
     */
    public WavMicrophone(File wav) throws IOException {
        ShortBuffer samples = ShortBuffer.allocate(0);
        if (wav != null) {
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes.getInt(0) != 0x46464952 || bytes.getInt(8) != 0x45564157) // "RIFF", "WAVE"
                throw new IOException(wav + " is no WAV file");
            // Chunks follow the 12-byte header: a 4-byte id and a 4-byte length each.
            for (int pos = 12; pos + 8 <= bytes.limit(); pos += 8 + ((bytes.getInt(pos + 4) + 1) & ~1)) {
                int id = bytes.getInt(pos);
                if (id == 0x20746d66) { // "fmt "
                    if (bytes.getShort(pos + 8) != 1 || bytes.getShort(pos + 10) != 1 || bytes.getShort(pos + 22) != 16
                            || bytes.getInt(pos + 12) != MainActivity.getSampleRate())
                        throw new IOException(wav + " is not 16-bit PCM mono at " + MainActivity.getSampleRate() + " Hz");
                } else if (id == 0x61746164) { // "data"
                    int length = Math.min(bytes.getInt(pos + 4), bytes.limit() - pos - 8);
                    samples = bytes.position(pos + 8).limit(pos + 8 + length).slice()
                            .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    break;
                }
            }
        }
        mSamples = samples;
    }

    /**
     * Makes every AudioRecord read from this microphone.
     */
    public void play() {
        ShadowAudioRecord.setSource(this);
    }

    /**
     * True once the reader comes back for more after the file, so that its last block is measured.
     */
    public boolean isDone() {
        return mDone;
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                                             boolean isBlocking) {
        if (!mSamples.hasRemaining() && mBlocks > 0)
            mDone = true;
        int n = Math.min(sizeInShorts, mSamples.remaining());
        mSamples.get(audioData, offsetInShorts, n);
        Arrays.fill(audioData, offsetInShorts + n, offsetInShorts + sizeInShorts, (short) 0);
        mBlocks++;
        Duration duration = Duration.ofNanos(sizeInShorts * 1_000_000_000L / MainActivity.getSampleRate());
        ShadowSystemClock.advanceBy(duration);
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
