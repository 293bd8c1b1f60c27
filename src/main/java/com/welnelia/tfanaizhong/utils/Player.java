/*
 * Drives the voice message of one list item. playUrl builds a MediaPlayer and prepares it
 * synchronously; once it is prepared, it shows the duration, resizes the voice bar and starts
 * playback. isFirstClick and isLoadingFinish let the caller choose between calling playUrl and
 * toggling with play and pause. play and pause assume mediaPlayer already exists. The icon moves
 * through the loading, play and pause drawables as the state changes.
 */
package com.welnelia.tfanaizhong.utils;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 消息列表里一条语音的播放器：第一次点击缓冲并播放，之后切换播放/暂停，
 * 图标、时长和语音条宽度的处理与 MessageDetailsPage 相同
 */
public class Player {
	/**
	 * Created by playUrl; it is null before that call, so isPlaying, play and pause must come
	 * after playUrl.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView voiceIv;
	private TextView longTv;
	private LinearLayout voiceLine;
	/**
	 * Width in pixels, compared with 720 in onPrepared to pick the size of the voice bar.
	 */
	private int screenWidth;
	/** playUrl 已调用过 */
	private boolean isFirstClick;
	/** 缓冲完成（onPrepared 之后） */
	private boolean isLoadingFinish;

	public Player(ImageView voiceIv, TextView longTv, LinearLayout voiceLine, int screenWidth) {
		this.voiceIv = voiceIv;
		this.longTv = longTv;
		this.voiceLine = voiceLine;
		this.screenWidth = screenWidth;
	}

	public boolean isFirstClick() {
		return isFirstClick;
	}

	public boolean isLoadingFinish() {
		return isLoadingFinish;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * Resumes after a pause, or restarts from the beginning after completion, and switches the
	 * icon to playing.
	 */
	public void play() {
		mediaPlayer.start();
		voiceIv.setImageResource(R.drawable.icon_item_voice_play);
	}

	public void pause() {
		mediaPlayer.pause();
		voiceIv.setImageResource(R.drawable.icon_item_voice_pause);
	}

	/**
	 * 缓冲并播放 url，会阻塞，需在子线程调用；回调在主线程执行
	 */
	public void playUrl(String url) {
		// Set before buffering starts, so a click during loading sees isFirstClick true while
		// isLoadingFinish is still false.
		isFirstClick = true;
		// playUrl runs off the main thread, so the loading icon is posted to the view's thread.
		voiceIv.post(new Runnable() {
			@Override
			public void run() {
				voiceIv.setImageResource(R.drawable.icon_item_voice_loading);
			}
		});

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(false);
		// Completion only resets the icon. The player is kept, so a later play() can start it
		// again.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				voiceIv.setImageResource(R.drawable.icon_item_voice_pause);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				voiceIv.setImageResource(R.drawable.icon_item_voice_play);
				isLoadingFinish = true;
				ToastUtils.setLog("开始播放");
				// Duration in milliseconds times 0.001 gives seconds rounded to one decimal; for
				// example 3456 ms gives "3.5". Locale.US keeps the decimal separator a dot so that
				// parseDouble accepts it.
				DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
				String str = df.format(mp.getDuration() * 0.001);

				// Parsing back to a double turns a result with a leading dot into a normal number;
				// for example 456 ms formats as ".5" and is shown as "0.5 '".
				longTv.setText(Double.parseDouble(str) + " '");

				// The 200 x 80 size set here is overwritten in both branches below.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 80);
				// Screens wider than 720 px get a 240 x 94 bar. All others get 200 x 68 with
				// smaller left and top margins.
				if (screenWidth > 720) {
					params.width = 240;
					params.height = 94;
					params.leftMargin = 46;
					params.rightMargin = 25;
					params.topMargin = 30;
					params.bottomMargin = 10;
				} else {
					params.width = 200;
					params.height = 68;
					params.leftMargin = 30;
					params.rightMargin = 25;
					params.topMargin = 20;
					params.bottomMargin = 10;
				}

				voiceLine.setLayoutParams(params);
				mp.start();
			}
		});
		try {
			// reset puts the new player in the idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare blocks the calling thread until the source is ready. If it fails, the
			// exception is only printed: the loading icon stays and isLoadingFinish stays false.
			mediaPlayer.prepare();// 准备播放
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
