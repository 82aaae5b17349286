package com.c19.libraryaac;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.c19.diradio.IUIRadioManager;

/**
 * The app's handle on RadioService: starts and stops the stream there and registers the
 * RadioListener that hears its events.
 */
public class RadioManager implements IUIRadioManager {

	private final Context mContext;

	public RadioManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerListener(RadioListener listener) {
		synchronized (RadioService.listeners) {
			if (!RadioService.listeners.contains(listener)) RadioService.listeners.add(listener);
		}
	}

	@Override
	public void startRadio(String resource) {
		mContext.startService(new Intent(mContext, RadioService.class).putExtra(RadioService.EXTRA_URL, resource));
	}

	@Override
	public void stopRadio() {
		if (RadioService.instance != null) {
			RadioService.instance.stop();
		}
	}

	@Override
	public boolean isPlaying() {
		return RadioService.instance != null && RadioService.instance.isPlaying();
	}

	/**
	 * True when the last play ended by itself, not by a stop.
	 */
	public boolean isFailed() {
		return RadioService.instance != null && RadioService.instance.failed;
	}

	@Override
	public void connect() {
		mContext.startService(new Intent(mContext, RadioService.class));
	}

	@Override
	public void disconnect() {
		mContext.stopService(new Intent(mContext, RadioService.class));
	}

	public Service getRadioService() {
		return RadioService.instance;
	}
}
