/*
 * Each resume with the microphone permission starts one background thread that reads blocks from
 * an AudioRecord and passes each block to measure(), which computes the RMS level, the peak level
 * and the magnitude spectrum. Each pause clears the flag and joins that thread, so at most one
 * reader runs at a time. The running average, maximum and peak since the last reset are shared
 * between the reader thread and the main thread, where a "reset_record" broadcast calls
 * resetRecord(). Both sides guard those fields with the activity's own lock.
 */
package com.lordavio.dbmeter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Records the microphone in blocks of FFT_ORDER samples and feeds each block's level and spectrum
 * to the views.
 */
public class MainActivity extends Activity {
    /**
     * This is the block length and the FFT length, so it must stay a power of two for
     * FastFourierTransformer. At 48 kHz a block lasts about 85.3 ms and the bins are about 11.7 Hz
     * apart.
     */
    static final int FFT_ORDER = 4096;
    static final int SAMPLE_RATE = 48000;
    /**
     * This is assigned only in onCreate, so getInstance() returns the most recently created
     * activity, or null before the first one.
     */
    private static MainActivity sInstance;

    MeterView mMeterView;
    DisplayView mDisplayView;
    FreqView mFreqView;
    TimeView mTimeView;

    private Thread mRecordThread;
    /**
     * The main thread writes this in onResume and onPause, and the reader thread reads it in its
     * loop condition, hence volatile.
     */
    private volatile boolean mRecording = false;
    private final FastFourierTransformer mFft = new FastFourierTransformer(DftNormalization.STANDARD);

    // Readouts since the last reset
    private double mSumDb = 0;
    /**
     * mSumDb, mCountDb, mMax and mPeak are read and written only under this activity's lock, which
     * measure() and resetRecord() share.
     */
    private int mCountDb = 0;
    private float mMax = 0;
    private float mPeak = 0;

    private final BroadcastReceiver mResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetRecord();
        }
    };

    public static MainActivity getInstance() {
        return sInstance;
    }

    public static int getFftOrder() {
        return FFT_ORDER;
    }

    public static int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_main);
        mMeterView = findViewById(R.id.meter);
        mDisplayView = findViewById(R.id.display);
        mFreqView = findViewById(R.id.freq);
        mTimeView = findViewById(R.id.time);
        // Registered here and unregistered in onDestroy. Being not exported, it only hears
        // broadcasts sent from within the app, and it runs resetRecord on the main thread.
        registerReceiver(mResetReceiver, new IntentFilter("reset_record"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mResetReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission, no thread starts; the next onResume checks again.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        mRecording = true;
        mRecordThread = new Thread(this::record);
        mRecordThread.start();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before joining, so the loop ends after its current read returns.
        // onPause can therefore block for up to one block, about 85 ms.
        mRecording = false;
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        super.onPause();
    }

    /**
     * Mode 0 shows the frequency bands, mode 1 the time chart.
     */
    public void changeChartMode(int mode) {
        // Any mode other than 0 or 1 hides both charts.
        mFreqView.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
        mTimeView.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least one block in bytes: 4096 samples times 2 bytes gives 8192.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, FFT_ORDER * 2));
        short[] block = new short[FFT_ORDER];
        recorder.startRecording();
        // A block that arrives after the pause is dropped.
        while (recorder.read(block, 0, FFT_ORDER) == FFT_ORDER && mRecording) {
            measure(block);
        }
        recorder.stop();
        recorder.release();
    }

    private void measure(short[] block) {
        double sum = 0;
        int peak = 0;
        double[] samples = new double[FFT_ORDER];
        for (int i = 0; i < FFT_ORDER; i++) {
            samples[i] = block[i];
            sum += samples[i] * samples[i];
            peak = Math.max(peak, Math.abs(block[i]));
        }
        // 20*log10 of the raw 16-bit values, so full scale is about 90 dB; silence gives 0.
        float db = (float) Math.max(0, 20 * Math.log10(Math.sqrt(sum / FFT_ORDER)));
        // A 1000-amplitude sine peaks at 1000, giving 60 dB, while 32768 gives about 90.3 dB. An
        // all-zero block gives negative infinity here, which never exceeds mPeak.
        float peakDb = (float) (20 * Math.log10(peak));

        // Bins above FFT_ORDER/2 mirror the lower half and stay 0.
        Complex[] bins = mFft.transform(samples, TransformType.FORWARD);
        double[] spectrum = new double[FFT_ORDER];
        for (int k = 0; k <= FFT_ORDER / 2; k++) {
            // Dividing by N makes a sine of amplitude A that falls exactly on a bin show A/2
            // there.
            spectrum[k] = bins[k].abs() / FFT_ORDER;
        }

        // These three views are set outside the lock, because only the readouts below combine
        // state with resets.
        mMeterView.setPowerDb(db);
        mTimeView.setData(db);
        mFreqView.setFreqSeries(spectrum);
        // Holding the same lock as resetRecord keeps a reset from landing between the sum update
        // and the average computed from it.
        synchronized (this) {
            mSumDb += db;
            mCountDb++;
            mDisplayView.setAverage((float) (mSumDb / mCountDb));
            // The comparison is strict and mMax starts at 0, so silent blocks at 0 dB never set a
            // maximum.
            if (db > mMax) {
                mMax = db;
                mDisplayView.setMax(db);
                mTimeView.setMax(db);
            }
            if (peakDb > mPeak) {
                mPeak = peakDb;
                mDisplayView.setPeak(peakDb);
                mTimeView.setPeak(peakDb);
            }
        }
        // postInvalidate is used because this runs on the reader thread, whereas resetRecord, on
        // the main thread, calls invalidate directly.
        mMeterView.postInvalidate();
        mDisplayView.postInvalidate();
        mFreqView.postInvalidate();
        mTimeView.postInvalidate();
    }

    private synchronized void resetRecord() {
        mSumDb = 0;
        mCountDb = 0;
        mMax = 0;
        mPeak = 0;
        mDisplayView.reset();
        mTimeView.reset();
        mDisplayView.invalidate();
        mTimeView.invalidate();
    }
}
