/*
 * Stand-in for outside code that no registry serves (the video player SDK's native player). It
 * decodes nothing: it plays a fixed 60 s stand-in clip whose position advances with elapsed time
 * while playing, so VideoView and its controller can run.
 */
package com.cydarex.playsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

/**
 * Player used by VideoView: prepareAsync reports onPrepared on the main looper, start/pause move
 * the position clock, and onCompletion fires on the main looper when the position reaches the
 * duration.
 */
public class QkMediaPlayer implements IMediaPlayer {

	/** Stand-in clip length and size. */
	private static final long DURATION = 60000;
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 360;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;

	private boolean playing;
	/** Position when playback last started, paused or seeked. */
	private long basePosition;
	/** Clock time when playback last started, while playing. */
	private long startTime;

	private Runnable preparedTask = new Runnable() {
		@Override
		public void run() {
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(QkMediaPlayer.this);
			}
		}
	};

	private Runnable completionTask = new Runnable() {
		@Override
		public void run() {
			synchronized (QkMediaPlayer.this) {
				basePosition = DURATION;
				playing = false;
			}
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(QkMediaPlayer.this);
			}
		}
	};

	/** No native libraries to load. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setAudioStreamType(int streamType) {
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setDataSource(String path) {
	}

	/**
	 * Reports onPrepared on a later turn of the main looper, so listeners set right after this
	 * call still get it.
	 */
	public void prepareAsync() {
		mainHandler.post(preparedTask);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	/** The stand-in never fails, so the listener is not kept. */
	public void setOnErrorListener(OnErrorListener listener) {
	}

	public synchronized void start() {
		if (!playing) {
			// Starting again at the end replays from the beginning.
			if (basePosition >= DURATION) {
				basePosition = 0;
			}
			playing = true;
			startTime = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	public synchronized void pause() {
		if (playing) {
			basePosition = getCurrentPosition();
			playing = false;
			mainHandler.removeCallbacks(completionTask);
		}
	}

	public synchronized void stop() {
		pause();
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized void seekTo(long position) {
		basePosition = Math.max(0, Math.min(position, DURATION));
		if (playing) {
			startTime = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	/**
	 * Milliseconds played; may be read from VideoView's timer thread.
	 */
	public synchronized long getCurrentPosition() {
		long position = basePosition;
		if (playing) {
			position += SystemClock.uptimeMillis() - startTime;
		}
		return Math.min(position, DURATION);
	}

	public long getDuration() {
		return DURATION;
	}

	public int getVideoWidth() {
		return VIDEO_WIDTH;
	}

	public int getVideoHeight() {
		return VIDEO_HEIGHT;
	}

	public synchronized void release() {
		playing = false;
		mainHandler.removeCallbacks(preparedTask);
		mainHandler.removeCallbacks(completionTask);
		onPreparedListener = null;
		onCompletionListener = null;
	}

	private void scheduleCompletion() {
		mainHandler.removeCallbacks(completionTask);
		mainHandler.postDelayed(completionTask, DURATION - basePosition);
	}
}
