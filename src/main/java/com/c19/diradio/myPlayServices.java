/*
 * Streams one audio link at a time through a single MediaPlayer, replaced on every start intent
 * that carries a link. onStartCommand frees any earlier player, prepares the new one
 * asynchronously and leaves the prepared, completion and error listeners to send the state
 * broadcasts. While playing, the progress runnable reposts itself on the main looper. release
 * stops that loop and frees the player; restarts, errors, failed setup and onDestroy all use it.
 */
package com.c19.diradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.c19.util.CacheEngine;

/**
 * Plays the "sentAudioLink" of its start intent and reports to FragmentLive's receivers:
 * "com.c19.diradio.broadcastbuffer" with "buffering" (1 connecting, 0 playing, 2 stopped) and,
 * every second, "com.c19.diradio.seekprogress" with "counter", "mediamax" and "song_ended".
 * Seeks arrive as "com.c19.diradio.sendseekbar" with "seekpos". Like the radio player, it keeps
 * CacheEngine's play state, which the header play button and the notification toggle on.
 */
public class myPlayServices extends Service {

    public static final String BROADCAST_BUFFER = "com.c19.diradio.broadcastbuffer";
    public static final String BROADCAST_ACTION = "com.c19.diradio.seekprogress";

    /**
     * Both the progress loop and removeCallbacks go through this one handler, so removal only
     * works on runnables posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * 0 until the current track completes, then 1; reset on each new start.
     */
    private int songEnded = 0;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // A run that is already queued when release nulls the player returns here without
            // reposting, which ends the loop.
            if (mediaPlayer == null) return;
            Intent i = new Intent(BROADCAST_ACTION);
            i.putExtra("counter", "" + mediaPlayer.getCurrentPosition());
            i.putExtra("mediamax", "" + mediaPlayer.getDuration());
            i.putExtra("song_ended", "" + songEnded);
            sendBroadcast(i);
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null) {
                // A missing seekpos seeks to position 0, the start of the track.
                mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregisterReceiver in onDestroy; seeks are ignored until a player exists.
        registerReceiver(seekReceiver, new IntentFilter(FragmentLive.BROADCAST_SEEKBAR));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing link returns early and leaves any current player untouched.
        String link = intent == null ? null : intent.getStringExtra("sentAudioLink");
        if (link == null) {
            return START_NOT_STICKY;
        }
        // Frees the previous player first, so two streams never play at once.
        release();
        songEnded = 0;
        sendBuffer("1");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                CacheEngine.savePlaying(true);
                PlayerBgService.counterNotif = 0;
                sendBuffer("0");
                // Progress starts only once prepared, so getDuration is never read from an
                // unprepared player.
                handler.post(progress);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                songEnded = 1;
                // Sends one last broadcast with song_ended 1; removeCallbacks then cancels the
                // repost this run just queued.
                progress.run();
                handler.removeCallbacks(progress);
                CacheEngine.savePlaying(false);
                sendBuffer("2");
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                CacheEngine.savePlaying(false);
                sendBuffer("2");
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(link);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            sendBuffer("2");
        }
        return START_NOT_STICKY;
    }

    private void sendBuffer(String value) {
        Intent i = new Intent(BROADCAST_BUFFER);
        i.putExtra("buffering", value);
        sendBroadcast(i);
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            try {
                // stop throws on a player that never got prepared; that is ignored so release
                // still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        unregisterReceiver(seekReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
