package com.c19.diradio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.c19.diradio.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

// View that draws the sound of the player it is linked to. An audio Visualizer on the player's
// audio session captures the waveform and the FFT; each capture is kept and the view redrawn,
// and every added renderer draws the latest data in the order they were added.

public class VisualizerView extends View {

	private byte[] mWaveform;
	private byte[] mFft;
	private final Rect mRect = new Rect();
	private Visualizer mVisualizer;
	private final List<Renderer> mRenderers = new ArrayList<Renderer>();

	public VisualizerView(Context context) {
		super(context);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts capturing the player's audio. A visualizer linked before is released first.
	 */
	public void link(MediaPlayer player) {
		release();
		mVisualizer = new Visualizer(player.getAudioSessionId());
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				mWaveform = waveform;
				postInvalidate();
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				mFft = fft;
				postInvalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		mVisualizer.setEnabled(true);
	}

	public void addRenderer(Renderer renderer) {
		mRenderers.add(renderer);
	}

	public void clearRenderers() {
		mRenderers.clear();
	}

	/**
	 * Stops capturing and frees the visualizer. link may be called again afterwards.
	 */
	public void release() {
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0, getWidth(), getHeight());
		for (Renderer renderer : mRenderers) {
			if (mWaveform != null) {
				renderer.renderWaveform(canvas, mWaveform, mRect);
			}
			if (mFft != null) {
				renderer.renderFft(canvas, mFft, mRect);
			}
		}
	}
}
