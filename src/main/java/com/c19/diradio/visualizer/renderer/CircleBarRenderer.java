package com.c19.diradio.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Spectrum as bars pointing outwards from a circle in the middle: a bar for every divisions-th
// FFT bin, as long as the bin's level. With cycleColor the colour changes from frame to frame.

public class CircleBarRenderer extends Renderer {

	private Paint mPaint;
	private int mDivisions;
	private boolean mCycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		mPaint = paint;
		mDivisions = divisions;
		mCycleColor = cycleColor;
	}

	@Override
	public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int bins = fft.length / 2;
		int count = (bins - 1) / mDivisions;
		if (count <= 0) {
			return;
		}
		float cx = rect.exactCenterX();
		float cy = rect.exactCenterY();
		float half = Math.min(rect.width(), rect.height()) / 2f;
		float inner = half * 0.4f;
		float[] points = new float[count * 4];
		for (int j = 0; j < count; j++) {
			int k = (j + 1) * mDivisions;
			float outer = inner + (half - inner) * Math.min(1f, decibels(fft, k) / MAX_DB);
			double angle = 2 * Math.PI * j / count;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			points[j * 4] = cx + inner * cos;
			points[j * 4 + 1] = cy + inner * sin;
			points[j * 4 + 2] = cx + outer * cos;
			points[j * 4 + 3] = cy + outer * sin;
		}
		canvas.drawLines(points, mPaint);
	}
}
