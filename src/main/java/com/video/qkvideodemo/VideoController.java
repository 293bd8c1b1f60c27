/*
 * A semi-transparent video control bar built entirely in code, with a play/pause image on the
 * left, a fullscreen image on the right, a seek bar between them and a time label under the bar's
 * right end. Taps and finished seek drags go to an optional OnVideoControllerListener. The host
 * pushes state back through setPlayBtnState, setVideoTotalFrame, setSeekProgress and
 * setFullScreenState. The play image's tag holds its current state and decides both the callback
 * argument and the next icon. A flag that is set while the user drags keeps host progress updates
 * from moving the thumb mid-drag.
 */
package com.video.qkvideodemo;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.hy.wefans.util.StringUtil;

public class VideoController extends RelativeLayout {
	private static final String TAG = "VideoController";
	
	public static final int PLAY_STATE = 1;
	public static final int PAUSE_STATE = 2;
	public static final int LANDSCAPE_STATE = 3;
	public static final int PORTRAIT_STATE = 4;
	
	private Context context;
	/**
	 * Static, so every instance shares it; each init rewrites it with 45dp in pixels, e.g. 90 at
	 * display density 2.0.
	 */
	public static int height;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; setSeekProgress ignores updates
	 * while it is set.
	 */
	private boolean isOnTouchingSeekingBar;
	
	private OnVideoControllerListener onVideoControllerListener;
	
	private ImageView playIV;
	private ImageView fullScreenIV;
	private TextView timeTV;
	private SeekBar seekBar;
	
	/**
	 * Side margin in dp for both buttons; the seek bar's margins take half the thumb offset back
	 * out of it.
	 */
	private int padding = 20;

	public VideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoController(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		this.context = context;
		this.setBackgroundColor(Color.parseColor("#99000000"));
		height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
		createView();
	}
	
	/**
	 * Consumes every touch so that taps on the bar's background do not reach views beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public OnVideoControllerListener getOnVideoControllerListener() {
		return onVideoControllerListener;
	}

	public void setOnVideoControllerListener(
			OnVideoControllerListener onVideoControllerListener) {
		this.onVideoControllerListener = onVideoControllerListener;
	}

	private OnClickListener playBtnOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onVideoControllerListener!=null) {
				// Reports the state the button was in before this click, e.g. the initial tag 1
				// gives playClick(1) and then the tag becomes 2.
				onVideoControllerListener.playClick(Integer.parseInt(v.getTag().toString()));
			}
			if (Integer.parseInt(v.getTag().toString())==PLAY_STATE) {
				((ImageView)v).setImageResource(R.drawable.video_stop_btn);
				v.setTag(PAUSE_STATE);
			}else {
				((ImageView)v).setImageResource(R.drawable.video_play_btn);
				v.setTag(PLAY_STATE);
			}
		}
	};
	
	private OnClickListener fullBtnOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onVideoControllerListener!=null) {
				onVideoControllerListener.fullScreenClick();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStopTrackingTouch");
			// Cleared before reporting, so host progress updates move the thumb again from here
			// on; only the drag's final position is sent.
			isOnTouchingSeekingBar = false;
			if (onVideoControllerListener!=null) {
				onVideoControllerListener.seekBarChange(seekBar.getProgress());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStartTrackingTouch");
			isOnTouchingSeekingBar = true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for user drags and for setSeekProgress alike, so the label tracks both; the
			// maximum part is drawn in gray.
			timeTV.setText(Html.fromHtml(StringUtil.parseSecondToTimeNew(progress)+"<font color='#AAAAAA'> / "+StringUtil.parseSecondToTimeNew(seekBar.getMax())+"</font>"));
		}
	};
	
	private void createView() {
		playIV = new ImageView(context);
		// The ids let the RelativeLayout rules below (RIGHT_OF, LEFT_OF, ALIGN_RIGHT, BELOW) refer
		// to these views.
		playIV.setId(1111);
		playIV.setImageResource(R.drawable.video_stop_btn);
		playIV.setTag(PLAY_STATE);
		playIV.setOnClickListener(playBtnOnClickListener);
		// 58 is in raw pixels, not dp, unlike the margins.
		RelativeLayout.LayoutParams playIVLayoutParams = new RelativeLayout.LayoutParams(58, 58);
		playIVLayoutParams.addRule(CENTER_VERTICAL);
		playIVLayoutParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
		addView(playIV, playIVLayoutParams);
		
		
		fullScreenIV = new ImageView(context);
		fullScreenIV.setId(1112);
		fullScreenIV.setImageResource(R.drawable.video_full_btn);
		fullScreenIV.setTag(LANDSCAPE_STATE);
		fullScreenIV.setOnClickListener(fullBtnOnClickListener);
		RelativeLayout.LayoutParams fullScreenIVLayoutParams = new RelativeLayout.LayoutParams(58, 58);
		fullScreenIVLayoutParams.addRule(CENTER_VERTICAL);
		fullScreenIVLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		fullScreenIVLayoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
		addView(fullScreenIV, fullScreenIVLayoutParams);
		
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		seekBar.setId(1113);
		// This default range of 100 holds until setVideoTotalFrame supplies a real maximum.
		seekBar.setMax(100);
		Log.i(TAG, "thumbOffset="+seekBar.getThumbOffset());
		Log.i(TAG, "paddingLeft="+seekBar.getPaddingLeft());
		
		// Half the thumb offset goes on each side as padding so the thumb is not clipped at the
		// ends, and this dp value is subtracted from the margins to offset that padding.
		int thumbOffsetDip = DisplayUtil.px2dip(context, seekBar.getThumbOffset()/2);
		
		seekBar.setPadding(seekBar.getThumbOffset()/2, 0, seekBar.getThumbOffset()/2, 0);
		seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_setting_bright_progressbar));
		seekBar.setThumb(context.getResources().getDrawable(R.drawable.player_settings_bright_thumb));
		RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekBarLayoutParams.addRule(CENTER_VERTICAL);
		seekBarLayoutParams.addRule(RIGHT_OF, playIV.getId());
		seekBarLayoutParams.addRule(LEFT_OF, fullScreenIV.getId());
		seekBarLayoutParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding-thumbOffsetDip, context.getResources().getDisplayMetrics());
		seekBarLayoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding-thumbOffsetDip, context.getResources().getDisplayMetrics());
		addView(seekBar, seekBarLayoutParams);
		
		
		timeTV = new TextView(context);
		timeTV.setTextSize(10);
		timeTV.setTextColor(Color.WHITE);
		// Placeholder text, replaced on the first progress change.
		timeTV.setText(Html.fromHtml("00:22<font color='#AAAAAA'> / 00:30</font>"));
		timeTV.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams timeTVLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeTVLayoutParams.addRule(ALIGN_RIGHT, seekBar.getId());
		timeTVLayoutParams.addRule(BELOW, seekBar.getId());
		// Uses the full thumb offset in pixels, and the negative top margin pulls the label 20px
		// up over the bar's lower edge.
		timeTVLayoutParams.rightMargin = seekBar.getThumbOffset();
		timeTVLayoutParams.topMargin = -20;
		addView(timeTV, timeTVLayoutParams);
		
	}
	
	/**
	 * Sets both icon and tag, so the next click reports playState to the listener.
	 */
	public void setPlayBtnState(int playState) {
		if (playState == PLAY_STATE) {
			playIV.setImageResource(R.drawable.video_play_btn);
		}else {
			playIV.setImageResource(R.drawable.video_stop_btn);
		}
		playIV.setTag(playState);
	}
	
	public void setVideoTotalFrame(int totalFrame) {
		// Progress values from setSeekProgress and the label's total must use the same unit as
		// this maximum.
		seekBar.setMax(totalFrame);
	}
	
	public void setSeekProgress(int seekProgress) {
		Log.i(TAG, "progress: "+seekProgress);
		// Drops host updates while the user is dragging, so the thumb does not jump back under the
		// finger.
		if (!isOnTouchingSeekingBar) {
			seekBar.setProgress(seekProgress);
		}
	}
	
	public void setFullScreenState(int fullScreenState) {
		// Any value other than LANDSCAPE_STATE gets the play icon; the tag is stored, but the
		// fullscreen click handler does not read it.
		if (fullScreenState==LANDSCAPE_STATE) {
			fullScreenIV.setImageResource(R.drawable.video_full_btn);
		}else {
			fullScreenIV.setImageResource(R.drawable.video_play_btn);
		}
		fullScreenIV.setTag(fullScreenState);
	}
	
	/**
	 * playClick and fullScreenClick fire on taps, and seekBarChange fires only when a drag ends.
	 */
	public interface OnVideoControllerListener{
		public void playClick(int playState);
		public void fullScreenClick();
		public void seekBarChange(int progress);
	}
	
	
}
