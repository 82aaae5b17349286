package com.c19.diradio.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

// Something VisualizerView draws on every frame from the audio data it captured. A renderer
// overrides the call for the data it uses; the other draws nothing.

public abstract class Renderer {

	/**
	 * Largest FFT bin magnitude in decibels: 10 * log10(2 * 128 * 128).
	 */
	protected static final float MAX_DB = (float) (10 * Math.log10(2 * 128 * 128));

	private float mColorCounter = 0;

	/**
	 * @param waveform
	 *            unsigned 8-bit samples; 128 is silence.
	 */
	public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
	}

	/**
	 * @param fft
	 *            Visualizer FFT data: the real parts of bin 0 and of the last bin, then the real
	 *            and imaginary part of each bin in between.
	 */
	public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
	}

	/**
	 * Sample i of a waveform around 0, from -128 to 127.
	 */
	protected static int sample(byte[] waveform, int i) {
		return (waveform[i] & 0xFF) - 128;
	}

	/**
	 * Magnitude of FFT bin k (1 or more) in decibels, 0 for silence.
	 */
	protected static float decibels(byte[] fft, int k) {
		int re = fft[2 * k];
		int im = fft[2 * k + 1];
		int magnitude = re * re + im * im;
		return magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0f;
	}

	/**
	 * Moves the paint's colour a step further round a slow cycle of hues, keeping its alpha.
	 */
	protected void cycleColor(Paint paint) {
		int r = (int) Math.min(255, 128 * (Math.sin(mColorCounter) + 1));
		int g = (int) Math.min(255, 128 * (Math.sin(mColorCounter + 2) + 1));
		int b = (int) Math.min(255, 128 * (Math.sin(mColorCounter + 4) + 1));
		paint.setColor(Color.argb(Color.alpha(paint.getColor()), r, g, b));
		mColorCounter += 0.03f;
	}
}
