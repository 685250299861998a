/*
 * A canvas backed by a bitmap of the view's size that keeps, in drawing order, each string passed
 * to drawText and each point array passed to drawLines with its paint, while still drawing them.
 * of() draws the view once into a new Screen, so the view must already be laid out with a nonzero
 * size.
 */
package com.lordavio.dbmeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that a view draws into, keeping the texts and the lines, with their paints, that it draws.
 */
class Screen extends Canvas {
    final Bitmap bitmap;
    final List<String> texts = new ArrayList<>();
    final List<Paint> linePaints = new ArrayList<>();
    final List<float[]> lines = new ArrayList<>();

    private Screen(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    static Screen of(View view) {
        Screen screen = new Screen(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(screen);
        return screen;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawLines(float[] pts, Paint paint) {
        linePaints.add(paint);
        // The array is cloned because the view may reuse it for later draws.
        lines.add(pts.clone());
        super.drawLines(pts, paint);
    }
}
