package com.c19.diradio.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Waveform drawn round a circle in the middle: each sample pushes the outline out or in from
// the circle's radius. With cycleColor the colour changes from frame to frame.

public class CircleRenderer extends Renderer {

	private Paint mPaint;
	private boolean mCycleColor;

	public CircleRenderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	@Override
	public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int n = waveform.length;
		if (n < 2) {
			return;
		}
		float cx = rect.exactCenterX();
		float cy = rect.exactCenterY();
		float radius = Math.min(rect.width(), rect.height()) * 0.3f;
		// One segment from each sample's point to the next; the last one closes the loop.
		float[] points = new float[n * 4];
		float firstX = 0;
		float firstY = 0;
		float prevX = 0;
		float prevY = 0;
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n;
			float r = radius * (1f + sample(waveform, i) / 128f * 0.6f);
			float x = cx + r * (float) Math.cos(angle);
			float y = cy + r * (float) Math.sin(angle);
			if (i == 0) {
				firstX = x;
				firstY = y;
			} else {
				points[(i - 1) * 4] = prevX;
				points[(i - 1) * 4 + 1] = prevY;
				points[(i - 1) * 4 + 2] = x;
				points[(i - 1) * 4 + 3] = y;
			}
			prevX = x;
			prevY = y;
		}
		points[(n - 1) * 4] = prevX;
		points[(n - 1) * 4 + 1] = prevY;
		points[(n - 1) * 4 + 2] = firstX;
		points[(n - 1) * 4 + 3] = firstY;
		canvas.drawLines(points, mPaint);
	}
}
