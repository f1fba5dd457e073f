package com.lannera.challenges.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.lannera.challenges.R;

import java.util.HashMap;

/**
 * Plays the workout timer's sounds from res/raw, one at a time.
 */
public class AudioManager {

	/**
	 * Told when the start sound has played, so the countdown can begin.
	 */
	public interface AudioManagerCallbacks {
		void onStartSoundFinishedPlaying();
	}

	/****** Member variables ******/
	private Context context;
	private MediaPlayer player;

	public AudioManager(Context context) {
		this.context = context;
	}

	/**
	 * Maps seconds remaining to the sound played at that second: the half-way sound for a
	 * countdown of ten seconds or more, a beep at 3, 2 and 1, and the finish sound at 0.
	 */
	public HashMap<Integer, Integer> getSounds(int seconds) {
		HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();
		if (seconds >= 10) {
			sounds.put(seconds / 2, R.raw.sound_half);
		}
		for (int i = 1; i <= 3 && i < seconds; i++) {
			sounds.put(i, R.raw.sound_beep);
		}
		sounds.put(0, R.raw.sound_finish);
		return sounds;
	}

	public void playSound(int sound) {
		play(sound, null);
	}

	/**
	 * Plays the start sound and then calls back; a sound that cannot be played calls back at once.
	 */
	public void playStartSound(final AudioManagerCallbacks callbacks) {
		play(R.raw.sound_start, callbacks);
	}

	private void play(int sound, final AudioManagerCallbacks callbacks) {
		release();
		player = MediaPlayer.create(context, sound);
		if (player == null) {
			if (callbacks != null)
				callbacks.onStartSoundFinishedPlaying();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == player)
					release();
				if (callbacks != null)
					callbacks.onStartSoundFinishedPlaying();
			}
		});
		player.start();
	}

	/**
	 * Stops the sound playing now; a pending start sound then never calls back.
	 */
	public void stop() {
		if (player != null && player.isPlaying())
			player.stop();
		release();
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
