package com.c19.libraryaac;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a radio stream with the platform's media player and tells every registered RadioListener
 * when it connects, starts and stops, and each StreamTitle of the stream's ICY metadata.
 * Started by RadioManager with the stream URL under EXTRA_URL.
 */
public class RadioService extends Service {

	public static final String EXTRA_URL = "url";

	static final List<RadioListener> listeners = new ArrayList<RadioListener>();
	static RadioService instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private volatile Thread metaThread;
	private boolean playing;
	boolean failed;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra(EXTRA_URL) != null) {
			play(intent.getStringExtra(EXTRA_URL));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		release();
		instance = null;
		super.onDestroy();
	}

	public boolean isPlaying() {
		return playing;
	}

	public void play(final String url) {
		release();
		failed = false;
		for (RadioListener l : listeners()) l.onRadioConnected();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				playing = true;
				for (RadioListener l : listeners()) l.onRadioStarted();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ended();
				return true;
			}
		});
		// A live stream does not end: when it does, the connection was lost.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ended();
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			failed = true;
			release();
			for (RadioListener l : listeners()) l.onRadioStopped();
			return;
		}
		metaThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readMetadata(url, Thread.currentThread());
			}
		});
		metaThread.start();
	}

	/**
	 * The play ended by itself: the listeners hear a stop, and isFailed tells it from a stop.
	 */
	private void ended() {
		failed = true;
		release();
		for (RadioListener l : listeners()) l.onRadioStopped();
	}

	public void stop() {
		boolean was = player != null;
		failed = false;
		release();
		if (was) {
			for (RadioListener l : listeners()) l.onRadioStopped();
		}
	}

	private void release() {
		playing = false;
		metaThread = null;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
	}

	private static List<RadioListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<RadioListener>(listeners);
		}
	}

	/**
	 * Reads the stream with "Icy-MetaData: 1" and hands each new StreamTitle to the listeners,
	 * until the stream ends or another play or a stop replaces this reader.
	 */
	private void readMetadata(String url, Thread self) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestProperty("Icy-MetaData", "1");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			int metaint = Integer.parseInt(con.getHeaderField("icy-metaint").trim());
			InputStream in = con.getInputStream();
			String last = null;
			while (metaThread == self) {
				if (!skip(in, metaint)) break;
				int len = in.read();
				if (len < 0) break;
				byte[] meta = new byte[len * 16];
				if (!skip(in, meta)) break;
				String title = streamTitle(new String(meta, "UTF-8"));
				if (title != null && !title.equals(last) && metaThread == self) {
					last = title;
					final String t = title;
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (RadioListener l : listeners()) l.onMetaDataReceived("StreamTitle", t);
						}
					});
				}
			}
		} catch (Exception e) {
			// No metadata: the stream plays without a title.
		} finally {
			if (con != null) con.disconnect();
		}
	}

	private static boolean skip(InputStream in, int n) throws java.io.IOException {
		return skip(in, new byte[n]);
	}

	private static boolean skip(InputStream in, byte[] buf) throws java.io.IOException {
		int off = 0;
		while (off < buf.length) {
			int r = in.read(buf, off, buf.length - off);
			if (r < 0) return false;
			off += r;
		}
		return true;
	}

	static String streamTitle(String meta) {
		int i = meta.indexOf("StreamTitle='");
		if (i < 0) return null;
		int start = i + "StreamTitle='".length();
		int end = meta.indexOf("';", start);
		return end < 0 ? null : meta.substring(start, end);
	}
}
