/*
 * Draws a meter needle pointing to a decibel value on a 0 to 110 dB scale. onMeasure scales two
 * fixed tables of twelve points, written in a 400 by 207 logical space, to the view's pixel size.
 * getNiddleByPower interpolates one point from each table to get the needle's two ends, and onDraw
 * draws that segment with an offset shadow for the value last passed to setPowerDb. onMeasure must
 * run before the first draw, since the scaled tables are only built there.
 */
package com.lordavio.dbmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class MeterView extends View {

	protected Paint mPaintNeedle;
	protected Paint mPaintShadow;

	/**
	 * Logical design size of both point tables; measured pixels divided by it give the scale
	 * factors.
	 */
	protected final PointF sizeLogic = new PointF(400, 207);
	/**
	 * Scaled outer needle ends, one per 10 dB step; mPowerMap2 holds the matching inner ends.
	 */
	PointF[] mPowerMap1;
	PointF[] mPowerMap2;

	/**
	 * Value shown until setPowerDb is first called.
	 */
	float mDb = 100;

	public MeterView(Context context) {
		super(context);
		init(null, 0);
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public MeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		mPaintNeedle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintNeedle.setColor(0xeeaa1111);
		mPaintNeedle.setStyle(Paint.Style.FILL);
		mPaintNeedle.setStrokeWidth(4f);

		mPaintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintShadow.setColor(0x80787878);
		mPaintShadow.setStyle(Paint.Style.FILL);
		mPaintShadow.setStrokeWidth(5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = -1, height = -1;
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST)
			width = widthSize;
		if (heightMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.AT_MOST)
			height = heightSize;

		// For an 800 px wide view, xRatio is 800 / 400 = 2, so the 0 dB outer point (46, 122)
		// lands at x = 92.
		float xRatio = width / sizeLogic.x;
		float yRatio = height / sizeLogic.y;

		// Needle end points for every 10 dB step, in logical coordinates
		PointF[] PowerMap1 = { new PointF(46, 122), new PointF(66, 101),
				new PointF(91, 84), new PointF(119, 71), new PointF(150, 61),
				new PointF(180, 57), new PointF(210, 57), new PointF(242, 61),
				new PointF(273, 71), new PointF(302, 84), new PointF(326, 101),
				new PointF(347, 122) };
		PointF[] PowerMap2 = { new PointF(132, 193), new PointF(140, 184),
				new PointF(150, 175), new PointF(161, 168), new PointF(175, 163),
				new PointF(189, 160), new PointF(203, 160), new PointF(217, 163),
				new PointF(230, 168), new PointF(242, 175), new PointF(251, 184),
				new PointF(259, 193) };

		mPowerMap1 = new PointF[12];
		mPowerMap2 = new PointF[12];
		for (int i = 0; i < 12; i++) {
			mPowerMap1[i] = new PointF(PowerMap1[i].x * xRatio, PowerMap1[i].y
					* yRatio);
			mPowerMap2[i] = new PointF(PowerMap2[i].x * xRatio, PowerMap2[i].y
					* yRatio);
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Returns {x1, y1, x2, y2}, the layout Canvas.drawLines takes for one segment.
	 */
	public float[] getNiddleByPower(float db) {
		float[] v = new float[4];

		// Clamp to the scale ends, otherwise interpolate between the two nearest steps
		int k = (int) db / 10;
		// Values at or below 0 pin the needle to step 0 and values at or above 110 to step 11, so
		// k + 1 never passes index 11.
		if (db <= 0) {
			k = 0;
		} else if (db >= 110) {
			k = 11;
		} else {
			float a = (db - k * 10);

			v[0] = mPowerMap1[k].x + (mPowerMap1[k + 1].x - mPowerMap1[k].x)
					* a / 10;
			v[1] = mPowerMap1[k].y + (mPowerMap1[k + 1].y - mPowerMap1[k].y)
					* a / 10;

			v[2] = mPowerMap2[k].x + (mPowerMap2[k + 1].x - mPowerMap2[k].x)
					* a / 10;
			v[3] = mPowerMap2[k].y + (mPowerMap2[k + 1].y - mPowerMap2[k].y)
					* a / 10;

			return v;
		}

		v[0] = mPowerMap1[k].x;
		v[1] = mPowerMap1[k].y;
		v[2] = mPowerMap2[k].x;
		v[3] = mPowerMap2[k].y;

		return v;
	}

	/**
	 * Only stores the value; it appears on the next draw of the view.
	 */
	public void setPowerDb(float db) {
		mDb = db;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float[] line = getNiddleByPower(mDb);

		// The shadow is the same segment moved 8 px right and 4 px down, drawn first so the needle
		// covers it.
		float[] line2 = { line[0] + 8, line[1] + 4, line[2] + 8, line[3] + 4 };
		canvas.drawLines(line2, mPaintShadow);
		canvas.drawLines(line, mPaintNeedle);
	}

}
