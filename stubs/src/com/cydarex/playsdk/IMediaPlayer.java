/*
 * Stand-in for outside code that no registry serves (the video player SDK's player interface);
 * it holds only the listener interfaces VideoView uses.
 */
package com.cydarex.playsdk;

/**
 * Player interface; QkMediaPlayer passes itself to these listeners.
 */
public interface IMediaPlayer {

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
}
