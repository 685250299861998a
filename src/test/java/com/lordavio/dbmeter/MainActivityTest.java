/*
 * Tests drive MainActivity under Robolectric with a synthetic microphone: Tone is installed as
 * ShadowAudioRecord's source, and start() grants the permission so that resume launches the reader
 * thread. Tests poll with waitFor until the reader thread has produced results, then pause the
 * controller, which joins that thread so the readouts stop changing. Results are checked by
 * drawing views into a Screen, which records the texts and lines, and gestures are sent with
 * Touch. Every test calls start(), so close() always has a controller to close.
 */
package com.lordavio.dbmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> mController;

    /**
     * An endless 1 kHz sine at 48 kHz; each read of a block takes the next amplitude, in turn. The
     * reads come as fast as the app takes them, so the clock moves on by their duration only when
     * asked, or a slow start could pass 180 seconds of the time chart.
     */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile, because the test thread swaps the amplitudes while the reader thread uses
         * them.
         */
        volatile double[] amplitudes;
        /**
         * Carrying the position across reads keeps the sine continuous from block to block.
         */
        long position = 0;
        volatile int reads = 0;
        boolean movesClock = false;

        Tone(double... amplitudes) {
            this.amplitudes = amplitudes;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            // With (1000, 100), reads 0, 2 and 4 are loud and reads 1, 3 and 5 are quiet.
            double amplitude = amplitudes[reads % amplitudes.length];
            for (int i = 0; i < size; i++, position++)
                data[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * position / 48000));
            reads++;
            if (movesClock)
                ShadowSystemClock.advanceBy(Duration.ofNanos(size * 1_000_000_000L / 48000));
            return size;
        }
    }

    /**
     * A null tone leaves the permission ungranted, so onResume only asks for it. setup() runs
     * create, start and resume.
     */
    private MainActivity start(Tone tone) {
        if (tone != null) {
            ShadowAudioRecord.setSource(tone);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 2000 times at 10 ms, about 20 seconds, before failing with "timed
        // out".
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<String> texts(View view) {
        return Screen.of(view).texts;
    }

    @After
    public void close() {
        mController.close();
    }

    @Test
    public void startShowsMeterNumbersAndBandsWithTimeChartHidden() {
        MainActivity activity = start(null);
        assertNotNull(activity.mMeterView);
        assertEquals(Arrays.asList("0", "0", "0"), texts(activity.mDisplayView));
        assertEquals(View.VISIBLE, activity.mFreqView.getVisibility());
        assertEquals(View.INVISIBLE, activity.mTimeView.getVisibility());
    }

    @Test
    public void withoutPermissionItAsksAndRecordsNothing() throws InterruptedException {
        Tone tone = new Tone(1000);
        ShadowAudioRecord.setSource(tone);
        MainActivity activity = start(null);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // This gives a reader thread time to read if one had started. The needle's 100 is its
        // value before any block.
        Thread.sleep(300);
        assertEquals(0, tone.reads);
        assertEquals(100, activity.mMeterView.mDb, 0);
    }

    @Test
    public void toneMovesTheNeedle() throws InterruptedException {
        MainActivity activity = start(new Tone(1000));
        waitFor(() -> activity.mMeterView.mDb != 100);
        // 20*log10(1000/sqrt(2))
        assertEquals(57.0, activity.mMeterView.mDb, 0.1);
    }

    @Test
    public void silenceReadsZero() throws InterruptedException {
        MainActivity activity = start(new Tone(0));
        waitFor(() -> activity.mMeterView.mDb != 100);
        // For silence, sqrt(0) is 0 and log10(0) is negative infinity, which Math.max lifts to 0.
        assertEquals(0, activity.mMeterView.mDb, 0);
        assertEquals(Arrays.asList("0", "0", "0"), texts(activity.mDisplayView));
    }

    @Test
    public void readoutsShowPeakMaxAndAverageAndMarkTheTimeChart() throws InterruptedException {
        // Blocks alternate between 57 dB (peak 60) and 37 dB (peak 40).
        Tone tone = new Tone(1000, 100);
        MainActivity activity = start(tone);
        // More than six reads ensures several loud and several quiet blocks.
        waitFor(() -> tone.reads > 6);
        mController.pause();
        List<String> shown = texts(activity.mDisplayView);
        assertEquals("60", shown.get(0));
        // The 56.99 dB maximum is shown as 56.
        assertEquals("56", shown.get(1));
        int average = Integer.parseInt(shown.get(2));
        // The average is a range because the mix of loud and quiet blocks measured depends on
        // where the loop stops; equal halves give 47.
        assertTrue("average " + average, average >= 46 && average <= 49);

        List<?> lines = Screen.of(activity.mTimeView).linePaints;
        assertTrue(lines.contains(activity.mTimeView.mPaintMax));
        assertTrue(lines.contains(activity.mTimeView.mPaintPeak));
    }

    @Test
    public void doubleTapOnMiddleNumberResetsAndElsewhereNot() throws InterruptedException {
        MainActivity activity = start(new Tone(1000));
        waitFor(() -> !texts(activity.mDisplayView).get(0).equals("0"));
        mController.pause();
        DisplayView display = activity.mDisplayView;
        float w = display.getWidth(), h = display.getHeight();

        // On the middle number: a tap, a press held 300 ms a second later, and a press just after
        // it; the held press is no tap, so this is no double tap.
        long t = SystemClock.uptimeMillis() - 3000;
        // The point is the same spot on the middle number that is double-tapped later, and t lies
        // 3 s back so every event is in the past.
        float x = w * 197 / 400, y = h * 65 / 200;
        for (long[] press : new long[][]{{0, 50}, {1000, 1300}, {1350, 1400}}) {
            Touch.send(display, MotionEvent.ACTION_DOWN, t + press[0], t + press[0], x, y);
            Touch.send(display, MotionEvent.ACTION_UP, t + press[0], t + press[1], x, y);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Unchanged readouts mean no reset. Since every block is 56.99 dB, the maximum and the
        // average both show 56.
        assertEquals(Arrays.asList("60", "56", "56"), texts(display));

        // The left number, peak
        Touch.doubleTap(display, w * 64 / 400, h * 69 / 200);
        Touch.up(display, w * 64 / 400, h * 69 / 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("60", "56", "56"), texts(display));

        // The middle number, average
        Touch.doubleTap(display, w * 197 / 400, h * 65 / 200);
        shadowOf(Looper.getMainLooper()).idle();
        // While the finger stays down after the double tap, RESET is drawn after the zeros, and
        // lifting the finger removes it.
        assertEquals(Arrays.asList("0", "0", "0", "RESET"), texts(display));
        Touch.up(display, w * 197 / 400, h * 65 / 200);
        assertEquals(Arrays.asList("0", "0", "0"), texts(display));
        List<?> lines = Screen.of(activity.mTimeView).linePaints;
        // After the reset, the time chart no longer draws its max and peak lines.
        assertFalse(lines.contains(activity.mTimeView.mPaintMax));
        assertFalse(lines.contains(activity.mTimeView.mPaintPeak));
    }

    @Test
    public void bandsShowTheToneAndDoubleTapGivesItsFrequency() throws InterruptedException {
        Tone tone = new Tone(1000);
        MainActivity activity = start(tone);
        FreqView freq = activity.mFreqView;
        waitFor(() -> freq.mFreqSpect[5] > 0);
        // 8 bands: the sixth holds 707 to 1414 Hz.
        for (int i = 0; i < 8; i++)
            assertTrue("band " + i, i == 5 || freq.mFreqSpect[i] < freq.mFreqSpect[5]);

        Touch.doubleTap(freq, freq.getWidth() / 2f, freq.getHeight() / 2f);
        Touch.up(freq, freq.getWidth() / 2f, freq.getHeight() / 2f);
        waitFor(() -> !texts(freq).isEmpty());
        // Bin 85 of 4096 at 48 kHz
        assertEquals(1000, Integer.parseInt(texts(freq).get(0)), 10);

        // A quiet tone's bins stay under FreqView's threshold of 100, so no frequency is shown.
        tone.amplitudes = new double[]{100};
        int reads = tone.reads;
        // At least three more reads let the quiet tone's spectrum replace the loud one.
        waitFor(() -> tone.reads > reads + 2);
        assertTrue(texts(freq).isEmpty());
    }

    @Test
    public void timeChartGetsTheLoudestLevelOfEachSecond() throws InterruptedException {
        // 57 and 37 dB blocks, 85 ms each: a column closes after 12 blocks.
        Tone tone = new Tone(1000, 100);
        tone.movesClock = true;
        MainActivity activity = start(tone);
        // Thirty reads move the clock by about 2.6 s, so more than one column has closed.
        waitFor(() -> tone.reads > 30);
        mController.pause();
        TimeView time = activity.mTimeView;
        Screen screen = Screen.of(time);
        float[] newest = screen.lines.get(screen.linePaints.indexOf(time.mPaintCurve));
        // Both ends of the first curve segment, converted back to dB through mPhyRect.bottom and
        // mDyPhy, are 57, the loud level, rather than the 47 average.
        assertEquals(57, (time.mPhyRect.bottom - newest[1]) / time.mDyPhy, 0.5);
        assertEquals(57, (time.mPhyRect.bottom - newest[3]) / time.mDyPhy, 0.5);
    }

    @Test
    public void swipesSwitchTheChartsAndShortDragsNot() {
        MainActivity activity = start(null);
        // A 100 px drag leaves the charts unchanged while 150 px switches them, so the threshold
        // lies between the two.
        Touch.drag(activity.mFreqView, -100);
        assertEquals(View.INVISIBLE, activity.mTimeView.getVisibility());

        Touch.drag(activity.mFreqView, -150);
        assertEquals(View.VISIBLE, activity.mTimeView.getVisibility());
        assertEquals(View.INVISIBLE, activity.mFreqView.getVisibility());

        Touch.drag(activity.mTimeView, 150);
        assertEquals(View.VISIBLE, activity.mFreqView.getVisibility());
        assertEquals(View.INVISIBLE, activity.mTimeView.getVisibility());
    }
}
