/*
 * Plays raw resources through one shared MediaPlayer. play resets the player, loads the resource
 * and starts playback once asynchronous preparation finishes. stop releases the player and clears
 * the singleton, so the next getInstance creates a fresh player.
 */
package com.calvonix.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 声音播放
 */
public class SoundPlayer {
	private MediaPlayer player = null;
	private static SoundPlayer instance;
	private static Context appContext;

	private SoundPlayer() {
		player = new MediaPlayer();
	}

	public static SoundPlayer getInstance(Context context) {
		// Each call overwrites the static context that play reads, even when the instance already
		// exists.
		appContext = context;
		if (instance == null)
			instance = new SoundPlayer();
		return instance;
	}

	public void play(int resId) {
		if (player != null) {
			player.reset();
			try {
				AssetFileDescriptor afd = appContext.getResources().openRawResourceFd(resId);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
					}
				});
				player.prepareAsync();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void stop() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
			instance = null;
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}
}
