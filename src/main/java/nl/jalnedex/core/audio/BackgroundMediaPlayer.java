/*
 * Keeps one current message, a queue of waiting ones and one MediaPlayer in static fields shared
 * by all callers. playInBackground combines files on an AsyncTask and, back on the main thread,
 * hands the result to play, which starts, interrupts with, queues or drops it. When playback ends
 * or fails, playNext releases the player, deletes the temporary file and starts the next queued
 * message.
 */
package nl.jalnedex.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import java.util.LinkedList;

import nl.jalnedex.core.BaseApplication;

/**
 * Plays the audio coach's fragments one message at a time. Each message's asset files are joined
 * into one temporary mp3 (Mp3Combiner) off the main thread and played through a MediaPlayer. A
 * message of higher priority than the one playing cuts it off; otherwise it waits its turn, except
 * a PRIORITY_LOW message, which is dropped while another plays.
 */
public class BackgroundMediaPlayer {
	private static final String TAG = "Audiocoach";

	private static class Bericht {
		final String path;
		final int priority;

		Bericht(String path, int priority) {
			this.path = path;
			this.priority = priority;
		}
	}

	/**
	 * Replaced on every playInBackground call; used later to delete temporary files.
	 */
	private static Context _context;
	private static MediaPlayer _mediaPlayer;
	private static Bericht _huidig;
	private static final LinkedList<Bericht> _wachtrij = new LinkedList<Bericht>();
	/**
	 * Raised by resetState, so messages still being combined are not played afterwards.
	 */
	private static int _generatie = 0;

	public static void playInBackground(BaseApplication app, Context context, final String[] sounds, final int priority) {
		_context = context;
		// Captured now and compared in onPostExecute. For example, a combination started at
		// generation 3 that finishes after resetState has raised it to 4 is deleted instead of
		// played.
		final int generatie = _generatie;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return Mp3Combiner.combine(_context, sounds);
			}

			@Override
			protected void onPostExecute(String path) {
				// A null path means no file was made, so there is nothing to play or delete.
				if (path == null) {
					return;
				}
				if (generatie != _generatie) {
					Mp3Combiner.clearTempFile(_context, path);
					return;
				}
				play(new Bericht(path, priority));
			}
		}.execute();
	}

	/**
	 * Messages of equal priority play in arrival order; a higher one interrupts, and a lower or
	 * equal PRIORITY_LOW message is dropped with its file.
	 */
	private static void play(Bericht bericht) {
		if (_huidig == null) {
			start(bericht);
		} else if (bericht.priority > _huidig.priority) {
			Log.i(TAG, "Interrupting for a message of higher priority.");
			// The interrupted message is not queued again; stop deletes its file.
			stop();
			start(bericht);
		} else if (bericht.priority == AudioCoach.PRIORITY_LOW) {
			Mp3Combiner.clearTempFile(_context, bericht.path);
		} else {
			_wachtrij.add(bericht);
		}
	}

	private static void start(Bericht bericht) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		// Set before prepare, so a failure there still lets playNext's stop find this message and
		// delete its file.
		_huidig = bericht;
		_mediaPlayer = mediaPlayer;
		try {
			mediaPlayer.setDataSource(bericht.path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playNext();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
					playNext();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion and playNext does not run twice.
					return true;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + bericht.path, e);
			playNext();
		}
	}

	private static void stop() {
		if (_mediaPlayer != null) {
			// The released player cannot be reused; start creates a new one for each message.
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		if (_huidig != null) {
			Mp3Combiner.clearTempFile(_context, _huidig.path);
			_huidig = null;
		}
	}

	private static void playNext() {
		stop();
		// poll takes the oldest waiting message, or null when the queue is empty.
		Bericht volgende = _wachtrij.poll();
		if (volgende != null) {
			// If this one fails too, start calls playNext again, so unplayable messages are
			// skipped one after another.
			start(volgende);
		}
	}

	/**
	 * Stops what plays and forgets what waits, as at the start of a run.
	 */
	public static void resetState() {
		_generatie++;
		stop();
		for (Bericht bericht : _wachtrij) {
			Mp3Combiner.clearTempFile(_context, bericht.path);
		}
		_wachtrij.clear();
	}
}
