/*
 * Embeds a video player in a RelativeLayout, with a full-size SurfaceView for frames and an
 * optional VideoController along the bottom. start stores a URL, and play then builds a player
 * lazily and prepares it asynchronously. Once prepared, the view resizes itself to screen width at
 * the video's aspect ratio, starts playback, and polls the position every 500 ms through a Timer.
 * A Handler carries each position reading to the UI thread. Surface loss pauses playback and
 * remembers whether to resume, and controller callbacks drive seeking, play/pause and orientation.
 */
package com.video.qkvideodemo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydarex.playsdk.IMediaPlayer;
import com.cydarex.playsdk.QkMediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class VideoView extends RelativeLayout{
	protected static final String TAG = "VideoView";
   private QkMediaPlayer mediaPlayer;
   private SurfaceView surfaceView;
   private Context context;
   private String videoUrl;
   private Timer timer;
   private long currentPosition;
   /**
    * Set true only when the surface was destroyed mid-playback, so surfaceCreated resumes only
    * playback that was actually interrupted.
    */
   private boolean isNeedPlayOnSurfaceCreate;
   private VideoController videoController;
   /**
    * Gates the tap-to-toggle of the controller; reset to false whenever a new player is created.
    */
   private boolean isPrepareComplete = false;
   /**
    * Static, so the portrait/landscape state is shared by every VideoView instance; true means
    * portrait.
    */
   private static boolean stretch_flag = true;

   public VideoView(Context context,AttributeSet attrs, int defStyle){
	   super(context, attrs, defStyle);
	   init(context);
   }
   public VideoView(Context context,AttributeSet attrs){
	   this(context, attrs,0);
   }
   public VideoView(Context context){
	   this(context, null);
   }
   
   /**
    * 初始化
    * @param context 上下文
    */
   private void init(Context context){
	   this.context = context;
	   requestFocus();
	   // Native libraries are loaded here, but no player is created until start supplies a URL.
	   initMedia();
       createSurfaceView(context);
   }
   
   private void initMedia() {
	   //加载底层库
	   QkMediaPlayer.loadLibrariesOnce(null);
	   //初始化底层播放器
	   QkMediaPlayer.native_profileBegin("libqkplayer.so");	
   }
   
   /**
    * Needs videoUrl and surfaceView already set; any exception from setup is printed and
    * swallowed.
    */
   private void createMediaPlayer() {
	   try {
	       mediaPlayer = new QkMediaPlayer();
	       mediaPlayer.setScreenOnWhilePlaying(true);
		   mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		   mediaPlayer.setDisplay(surfaceView.getHolder());
		   mediaPlayer.setDataSource(videoUrl);
		   isPrepareComplete = false;
		   // The controller stays hidden until preparation finishes, matching the
		   // isPrepareComplete gate on taps.
		   if(videoController != null){
			   videoController.setVisibility(View.GONE);
		   }
	       mediaPlayer.prepareAsync();
	       mediaPlayer.setOnPreparedListener(onPreparedListener);
	       mediaPlayer.setOnCompletionListener(onCompletionListener);
	       mediaPlayer.setOnErrorListener(onErrorListener);
	   } catch (Exception e) {
	       e.printStackTrace();
	   }
   }

   /**
    * stop releases and nulls the player, so the next play click goes through createMediaPlayer and
    * restarts from the stored URL.
    */
   IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
	   public void onCompletion(IMediaPlayer mp) {
		   changePlayBtnState(VideoController.PLAY_STATE);
		   stop();
	   }
   };

	   IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
	
		public boolean onError (IMediaPlayer mp, int what, int extra) {
	       return false;
	   }

   };

	/**
	 * msg.what carries the playback position in milliseconds, cast to int by the timer task, so
	 * setPlayProgress runs on the thread that created this Handler rather than the Timer thread.
	 */
	Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
		   setPlayProgress(msg.what);
		} 
	};
	
	IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener(){
		public void onPrepared(IMediaPlayer mp) {
			Log.i(TAG,"异步准备完成！开始播放....");
			isPrepareComplete = true;
			changePlayBtnState(VideoController.PAUSE_STATE);
			// Starts the progress timer only if a controller was attached before preparation
			// completed.
			loopSetPlayTime();
			mediaPlayer.setDisplay(surfaceView.getHolder());
			setVideoSize();
	        mediaPlayer.start();
		}

		private void setVideoSize() {
			int mVideoWidth = mediaPlayer.getVideoWidth();
			int mVideoHeight = mediaPlayer.getVideoHeight();
			int screenWidth = DisplayUtil.getScreenWidth((Activity)context);
			int videoWidth = screenWidth;
			// Width over height gives the aspect ratio; for example a 1280x720 video on a
			// 1080-pixel screen gives 1080 / 1.7778 ≈ 607.5, truncated to 607.
			int videoHeight = (int)(screenWidth/(mVideoWidth*1.0f/mVideoHeight));
			Log.i(TAG, "videoWidth: " + videoWidth);
			Log.i(TAG, "videoHeight: " + videoHeight);
			// Requires this view to already be attached with layout params, otherwise this is
			// null.
			ViewGroup.LayoutParams vLayoutParams = VideoView.this.getLayoutParams();
			vLayoutParams.width = videoWidth;
			vLayoutParams.height = videoHeight;
			VideoView.this.setLayoutParams(vLayoutParams);
		    
			// LayoutParams resolves to RelativeLayout.LayoutParams here, which matches how
			// createSurfaceView added the surface.
			LayoutParams lLayoutParams= (LayoutParams)surfaceView.getLayoutParams();
			lLayoutParams.width = videoWidth;
			lLayoutParams.height =videoHeight;
			surfaceView.setLayoutParams(lLayoutParams);
		}
	};

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
	
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG,"Holder销毁");
			// Records whether to resume before pause, because pause itself leaves isPlaying false.
			if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
	    		currentPosition = mediaPlayer.getCurrentPosition();
	    		isNeedPlayOnSurfaceCreate = true;
	    	}else{
	    		isNeedPlayOnSurfaceCreate = false;
	    	}
			pause();
		}
	
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG,"Holder创建");
			if(isNeedPlayOnSurfaceCreate){
	    		if(mediaPlayer != null){
	    			mediaPlayer.setDisplay(surfaceView.getHolder());
	    		}
				play();
	    	}
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG,"Holder改变");
		}
	};
	
	/**
	 * 视频控制器的回调监听：拖动进度、播放/暂停、全屏切换
	 */
	VideoController.OnVideoControllerListener onVideoControllerListener = new VideoController.OnVideoControllerListener(){
			public void seekBarChange(int progress) {
				// A seek to 0 is sent as a seek to 10.
				if(progress==0){
					progress+=10;
				}
		    	if(mediaPlayer != null)
		    		mediaPlayer.seekTo(progress);
			}

			public void playClick(int playState)
			{
				if(playState==VideoController.PLAY_STATE)
					play();
				else
					pause();
			}

			public void fullScreenClick(){
				// Toggles the shared flag: from portrait, the controller is switched to landscape
				// and landscape orientation is requested, and the reverse from landscape.
				if(stretch_flag){
					stretch_flag = false;
					isPortrait();
					changeFullScreenState(VideoController.LANDSCAPE_STATE);
					((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					stretch_flag = true;
					changeFullScreenState(VideoController.PORTRAIT_STATE);
					((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isPortrait();
				}
			}
	    };
	
	/**
	 * Creates a fresh Timer on each call, because pause and stop cancel the old one and a
	 * cancelled Timer cannot be rescheduled.
	 */
	private void loopSetPlayTime(){
    	if(mediaPlayer!=null&&videoController!=null){
    		videoController.setVideoTotalFrame((int)mediaPlayer.getDuration());
			this.timer = new Timer();
			timer.schedule(new TimerTask(){
				public void run() {
					try {
						// When the player has been cleared, cancel() ends only this TimerTask.
						if(mediaPlayer!=null)
				    		handler.sendEmptyMessage((int)mediaPlayer.getCurrentPosition());//发送消息  
						else
							cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, 500);
    	}
	}
	
   private void createSurfaceView(Context context){
	   surfaceView = new SurfaceView(context);
	   surfaceView.setBackgroundColor(Color.TRANSPARENT);
	   surfaceView.getHolder().setKeepScreenOn(true);
	   surfaceView.requestFocus();
	   surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
       surfaceView.getHolder().addCallback(callback);
       RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);
       // Added first, so a controller added later by setMediaController is drawn above it.
       addView(surfaceView,lParams);
   }
   
   /**
    * With no player this only creates and prepares one, and playback begins in onPrepared;
    * otherwise it resumes the existing player and restarts polling.
    */
   private void play(){
	   try {
		   if(mediaPlayer == null){
		       createMediaPlayer();
		   }else{  
	   	       mediaPlayer.start();
	   	       loopSetPlayTime();
		   }
	    } catch (IllegalStateException e) {
	    	e.printStackTrace();
	    }
   }
   
   /**
    * Nulling the player makes the next play rebuild it from videoUrl.
    */
   private void stop() {
	 	if (mediaPlayer != null) {
	    	mediaPlayer.seekTo(0);
	    	mediaPlayer.stop();  		
	    	mediaPlayer.release();
			mediaPlayer = null;
	    }
	 	if (timer != null)
	 		timer.cancel();
   }
   
   private void pause() {
	 	// The timer is cancelled first so no progress updates arrive while paused.
	 	if (timer != null)
	 		timer.cancel();
	 	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	    	mediaPlayer.pause();
	    }
   }
   
   public void start(String videoUrl){
	   this.videoUrl = videoUrl;
	   play();
   }
   
   /**
    * Releases the player and drops the surface reference; the timer is cancelled only when a
    * player existed.
    */
   public void onDestroy() {
	   if(mediaPlayer != null){
	       mediaPlayer.stop();
	       mediaPlayer.release();
	       mediaPlayer = null;
	       surfaceView = null;
		   if(timer != null)
	           timer.cancel();
	   }
   }
	
   /**
    * The controller is hidden, sized to full width by VideoController.height, and pinned to the
    * bottom edge.
    */
   public void setMediaController(VideoController videoController) {
	   videoController.setVisibility(View.GONE);
	   this.videoController = videoController;
	   LayoutParams lParams = new LayoutParams(
	           ViewGroup.LayoutParams.MATCH_PARENT,
	           VideoController.height);
	   lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	   addView(videoController,lParams);
	   videoController.setOnVideoControllerListener(onVideoControllerListener);
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
       switch (event.getAction())
       {
       		case MotionEvent.ACTION_DOWN:
           		// Only ACTION_DOWN toggles the controller, and only after preparation has
           		// completed.
           		if(isPrepareComplete&&videoController!=null){
           			if(videoController.getVisibility() == View.VISIBLE){
           				videoController.setVisibility(View.GONE);
           			}else{
           				videoController.setVisibility(View.VISIBLE);
           			}
           		}
       			break;
       		default:
       			break;
       }
       return super.onTouchEvent(event);
   }
   
   //改变播放按钮状态
   private void changePlayBtnState(int playState)
   {
   	if(videoController!=null)
   	{
   		videoController.setPlayBtnState(playState);
   	}
   }
   
   //设置播放进度
   private void setPlayProgress(int current){
	   if(videoController != null)
		   videoController.setSeekProgress(current);
   }
   
   /**
    * @return 当前是否为竖屏（非全屏）状态
    */
   public boolean isPortrait(){
		return stretch_flag;
   }
   
   /**
    * 改变全屏状态
    * @param screenState 全屏状态
    */
   private void changeFullScreenState(int screenState)
   {
   	if(videoController!=null)
   	{
   		videoController.setFullScreenState(screenState);
   	}
   }
}
