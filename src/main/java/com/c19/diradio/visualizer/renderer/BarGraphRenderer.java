package com.c19.diradio.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Bar graph of the spectrum: a bar for every divisions-th FFT bin, as tall as the bin's level,
// growing up from the bottom or, with top set, down from the top.

public class BarGraphRenderer extends Renderer {

	private int mDivisions;
	private Paint mPaint;
	private boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		mDivisions = divisions;
		mPaint = paint;
		mTop = top;
	}

	@Override
	public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
		int bins = fft.length / 2;
		int count = (bins - 1) / mDivisions;
		if (count <= 0) {
			return;
		}
		float[] points = new float[count * 4];
		for (int j = 0; j < count; j++) {
			int k = (j + 1) * mDivisions;
			float height = rect.height() * Math.min(1f, decibels(fft, k) / MAX_DB);
			float x = rect.left + rect.width() * (j + 0.5f) / count;
			points[j * 4] = x;
			points[j * 4 + 2] = x;
			if (mTop) {
				points[j * 4 + 1] = rect.top;
				points[j * 4 + 3] = rect.top + height;
			} else {
				points[j * 4 + 1] = rect.bottom;
				points[j * 4 + 3] = rect.bottom - height;
			}
		}
		canvas.drawLines(points, mPaint);
	}
}
