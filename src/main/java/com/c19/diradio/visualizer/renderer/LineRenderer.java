package com.c19.diradio.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Waveform as a line across the middle. Loud frames (RMS level above a quarter of full scale)
// are drawn with the flash paint instead. With cycleColor the line's colour changes from frame
// to frame.

public class LineRenderer extends Renderer {

	private static final float FLASH_LEVEL = 0.25f;

	private Paint mPaint;
	private Paint mFlashPaint;
	private boolean mCycleColor;

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		mPaint = paint;
		mFlashPaint = flashPaint;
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
		float middle = rect.exactCenterY();
		float scale = rect.height() / 2f / 128f;
		float[] points = new float[(n - 1) * 4];
		double sumOfSquares = 0;
		for (int i = 0; i < n; i++) {
			int s = sample(waveform, i);
			sumOfSquares += s * s;
			float x = rect.left + rect.width() * i / (float) (n - 1);
			float y = middle + s * scale;
			if (i < n - 1) {
				points[i * 4] = x;
				points[i * 4 + 1] = y;
			}
			if (i > 0) {
				points[(i - 1) * 4 + 2] = x;
				points[(i - 1) * 4 + 3] = y;
			}
		}
		float level = (float) (Math.sqrt(sumOfSquares / n) / 128);
		canvas.drawLines(points, level > FLASH_LEVEL ? mFlashPaint : mPaint);
	}
}
