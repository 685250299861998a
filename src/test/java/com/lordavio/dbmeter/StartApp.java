package com.lordavio.dbmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in Robolectric: mvn -q test -Dtest=StartApp [-Dwav=FILE] [-Dtouch=bands,time,reset]
 * [-Dpng=FILE]. The microphone plays the WAV file (16-bit PCM mono, 48 kHz), then is silent; the run lasts as
 * long as the audio, then prints what the screen shows and writes it to a PNG (target/screen.png).
 * Touches: bands, a double tap on the bands (24 bands) at the start; time, a swipe left on them (the
 * time chart) at the start; reset, a double tap on the middle number at the end, the finger held.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        String wav = System.getProperty("wav");
        // A missing or empty property gives a silent microphone.
        WavMicrophone microphone = new WavMicrophone(wav == null || wav.isEmpty() ? null : new File(wav));
        // The source and the permission are set before setup, so onResume starts recording from
        // this file instead of asking for the permission.
        microphone.play();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // An empty property splits to one empty string, which matches no touch.
        List<String> touches = Arrays.asList(System.getProperty("touch", "").split(","));
        FreqView freq = activity.mFreqView;
        if (touches.contains("bands")) {
            Touch.doubleTap(freq, freq.getWidth() / 2f, freq.getHeight() / 2f);
            Touch.up(freq, freq.getWidth() / 2f, freq.getHeight() / 2f);
        }
        if (touches.contains("time"))
            Touch.drag(freq, -150);
        // Waits until the reader has come back after the file's last block.
        while (!microphone.isDone())
            Thread.sleep(10);
        // Pausing joins the record thread, so no block changes the readouts after this point.
        controller.pause();
        DisplayView display = activity.mDisplayView;
        if (touches.contains("reset"))
            Touch.doubleTap(display, display.getWidth() * 197 / 400f, display.getHeight() * 65 / 200f);
        // Runs the queued main-thread work, such as redraws and gesture callbacks, before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Screen screen = Screen.of(root);
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("needle: " + activity.mMeterView.mDb + " dB");
        System.out.println("texts drawn (peak, max, average, then main frequency or RESET): " + screen.texts);
        System.out.println("chart: " + (activity.mTimeView.getVisibility() == View.VISIBLE ? "time" : "bands"));
        System.out.println("screen written to " + png.getAbsolutePath());
        // Stop and destroy unregister the reset receiver.
        controller.stop().destroy();
    }
}
