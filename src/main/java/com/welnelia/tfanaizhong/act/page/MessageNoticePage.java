/*
 * Builds and sends a notice that is either text with cropped images attached, or a recorded voice
 * clip with images attached, to recipients picked on another page, with an optional scheduled
 * time. Each cropped image is uploaded as soon as it is saved, and the attachment id the server
 * returns is kept in a list for the current mode. In voice mode the submit button first uploads
 * the recording, and only that upload's success message calls commit(), which posts the notice
 * with every collected id. Network calls run on background threads and report back to the main
 * thread through mHandler message codes. Two polling threads share voiceTime and desTime with the
 * handler to count recording length up and playback down.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.dialog.CustomDateTimeDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.dialog.CustomPhotoDialog;
import com.welnelia.tfanaizhong.utils.FileUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加通知的通知
 * 
 *
 */
public class MessageNoticePage extends BaseActPage{
	
	public static final String TAG = "MessageNoticePage";
	
	/** 头部视图  */
	private NavigationBarView headView;
	/** 选择接收按钮 */
	private ImageView receiverBtn;
	/** 接收者 */
	private TextView receiverTv;
	/** 文本视图 */
	private LinearLayout textView;
	/** 语音视图 */
	private LinearLayout voiceView;
	/** 定时 */
	private RelativeLayout timingBtn;
	/** 定时时间 */
	private TextView timingTv;
	/** 文本/语音选择 */
	private RadioGroup radioGroup;
	/** 定时开启/关闭 */
	private ToggleButton toggleButton;
	/** 输入字数 */
	private TextView editLengthTv;
	/** 输入框 */
	private EditText editText;
	/** 上传图片容器 */
	private LinearLayout textImageLine;
	/** 上传图片按钮 */
	private ImageView textImageBtn;
	/** 上传语音图片容器 */
	private LinearLayout voiceImageLine;
	/** 上传语音图片按钮 */
	private ImageView voiceImageBtn;
	/** 语音时长 */
	private TextView voiceTimeTv;
	/** 清除语音 */
	private ImageView clearTv;
	/** 播放 */
	private ImageView playIv;
	/** 点击录音 */
	private ImageView voiceIv;
	/** 发布 */
	private Button okBtn;
	/** 上传照片的名称 */
	private String crop_imageName;
	/** 图片存储路径  */
	private String file_url = "/welnelia/image/message/";
	/** 图片地址 */
	private String crop_image = "/welnelia/image/message/message";
	/** 照片选择Dialog */
	private Dialog dialog;
	/** 图片路径 */
	private String imageUrl;
	/** 语音路径 */
	private String voiceUrl = null;
	/** 当前语音ID  */
	private int voiceCurrentId = 0 ;
	/** 传递的图片  */
	private Bitmap photo;
	
	/** 媒体播放器  */
	private MediaPlayer mediaPlayer;
	/** 媒体录制器 */
	private MediaRecorder mRecorder;
	/** 是否正在录音 */
	private boolean isRecording;
	/** 录音是否过短 */
	private boolean isShort;
	/** 是否移动  */
	private boolean isMove;
	/** 录音时长 */
	private float voiceTime;
	
	/** 播放结束的时间 */
	private float desTime;
	/** 是否正在倒计时 */
	private boolean isDesing; 
	/** 语音时间刷新 */
	private static final int VOICE_TIME_REFRESH = 1;
	/** 语音结束时间  */
	private static final int VOICE_TIME_DES = 2;
	/** 提交成功 */
	private static final int REFRESH_COMMIT_SUCCESS = 3;
	/** 提交失败 */
	private static final int REFRESH_COMMIT_FAIL = 4;
	/** 图片上传成功 */
	private static final int REFRESH_COMMIT_PHOTO_SUCCESS = 5;
	/** 图片上传失败 */
	private static final int REFRESH_COMMIT_PHOTO_FAIL = 6;
	/** 语音上传成功 */
	private static final int REFRESH_COMMIT_VOICE_SUCCESS = 7;
	/** 语音上传失败 */
	private static final int REFRESH_COMMIT_VOICE_FAIL = 8;
	/** 文本/语音 1-文本 2-语音 */
	private int flags = 1;
	/** 时间 */
	private String initDate ="";
	/** 接收者 */
	private String target ="";
	/** 老师ID */
	private String teachers = "";
	/** 学生ID */
	private String students = "";
	/** 部门ID */
	private String departments = "";
	/** 班级ID */
	private String classes = "";
	/** 图片/语音ID */
	private String ids = "";
	/** 描述信息 */
	private String info_Str;
	/** 上传照片文本URL */
	private List<String> photosText = new ArrayList<String>();
	/** 上传照片语音URL */
	private List<String> photosVoice = new ArrayList<String>();
	
	/** 上传照片文本ID */
	private List<Integer> photosTextIds = new ArrayList<Integer>();
	/** 上传照片语音ID */
	private List<Integer> photosVoiceIds = new ArrayList<Integer>();
	
	/** 接收到的数据  */
	private ArrayList<ContactsItem> contactsItems = new ArrayList<ContactsItem>();
	/**
	 * Runs on the main thread and turns worker results into UI changes. For server replies, a JSON
	 * "status" of 0 means success; optInt also gives 0 when the key is absent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Declared once for the whole switch because several cases parse msg.obj into it.
			JSONObject jsonObject;
			switch (msg.what) {
			// Sent every 100 ms by runnableAdd. Once a release shorter than 1 second sets isShort,
			// the label goes back to the hold-to-talk prompt instead of the length.
			case VOICE_TIME_REFRESH:
				if(isShort){
					voiceTimeTv.setText("按住说话");
				}else{
					voiceTimeTv.setText(voiceTime + " '' ");
				}
				break;
			// Shows the playback countdown. Once desTime reaches zero or below, the label shows
			// the full length again. Example: voiceTime 2.3 shows 2.2, 2.1 … 0.0 and then 2.3.
			case VOICE_TIME_DES:
				voiceTimeTv.setText(desTime + " '' "); 
				if(desTime <= 0){
					voiceTimeTv.setText(voiceTime + " '' ");
				}
				break;
			case REFRESH_COMMIT_SUCCESS:
				mDialog.dismiss();
				jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// jsonObject stays null when the reply was not valid JSON. That case is reported
				// as a failed create.
				if (jsonObject == null) {
					ToastUtils.setToast(mContext, "抱歉，创建失败");
					break;
				}
				int status = jsonObject.optInt("status");
				if(status == 0){
					//清空记录
					SharePreferencesUtils.clearData(mContext, "contacts", "");
					for(int i = 0; i < contactsItems.size(); i++){
						contactsItems.get(i).isCheck = false;
					}
					//添加缓存
					try {
						SharePreferencesUtils.saveData(mContext, "contacts",SharePreferencesUtils.ListToString(contactsItems));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Tells receivers registered for this action that a message was added, then
					// closes the page.
					Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.add.message");
					sendBroadcast(intent);//发送广播
					
					MessageNoticePage.this.finish(); 
				}else{
					ToastUtils.setToast(mContext, "抱歉，创建失败");
				}
				break;
			case REFRESH_COMMIT_FAIL:	
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，创建失败");
				break;
			// The returned message_attach_id is passed to addImageView. That method reads flags
			// and imageUrl as they are now to decide which list and which container receive the
			// thumbnail.
			case REFRESH_COMMIT_PHOTO_SUCCESS:
				mDialog.dismiss();
				jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					ToastUtils.setToast(mContext, "抱歉，创建失败");
					break;
				}
				int photoStatus = jsonObject.optInt("status");
				if(photoStatus == 0){
					int id = jsonObject.optInt("message_attach_id");
					addImageView(photo, id);
				}
				break;
			// An image upload failure only closes the loading dialog and shows no toast.
			case REFRESH_COMMIT_PHOTO_FAIL:
				mDialog.dismiss();
				break;
			// On voice success the loading dialog opened by commitAttachs stays up. commit() does
			// not open a new one in voice mode, so the commit success or fail case closes it.
			case REFRESH_COMMIT_VOICE_SUCCESS://语音上传成功
				jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					Log.i("====result", msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					mDialog.dismiss();
					ToastUtils.setToast(mContext, "抱歉，上传语音失败");
					break;
				}
				int voiceStatus = jsonObject.optInt("status");
				if(voiceStatus == 0){
					// The recording's id is kept separately so the clear button can take it back
					// out of photosVoiceIds.
					voiceCurrentId = jsonObject.optInt("message_attach_id");
					photosVoiceIds.add(voiceCurrentId);
					commit();
				}else{
					mDialog.dismiss();
					ToastUtils.setToast(mContext, "抱歉，上传语音失败");
				}
				break;
			case REFRESH_COMMIT_VOICE_FAIL: //语音上传失败
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，上传语音失败");
				break;
			default:
				break;
			}
		}
	};
	
	/** 录音计时 */
	private Runnable runnableAdd = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread until stopRecord or the clear button sets isRecording to
			// false. Each 100 ms tick adds 0.1 and rounds half-up to one decimal, so float drift
			// such as 0.70000005 is stored as 0.7.
			while(isRecording){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				voiceTime += 0.1;
				BigDecimal b = new BigDecimal(voiceTime);
				voiceTime = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				mHandler.sendEmptyMessage(VOICE_TIME_REFRESH);
			}
		}
	};
	/** 播放倒计时 */
	private Runnable runnableDes = new Runnable() {
		@Override
		public void run() { 
			// Counts desTime down on its own thread until the completion listener or the clear
			// button sets isDesing to false. The value can go below zero before that happens, and
			// the handler covers that case.
			while(isDesing){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				desTime -= 0.1;
				BigDecimal b = new BigDecimal(desTime);
				desTime = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				mHandler.sendEmptyMessage(VOICE_TIME_DES);
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_notice_page;
	}

	@Override
	public void initView() {
		super.initView();

		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		receiverBtn = (ImageView) findViewById(R.id.noticeReceiver_btn);
		receiverBtn.setOnClickListener(onClickListener);
		receiverTv = (TextView) findViewById(R.id.noticeReceiver_tv);
		
		textView = (LinearLayout) findViewById(R.id.noticeTextView);
		voiceView = (LinearLayout) findViewById(R.id.noticeVoiceView);
		
		timingBtn = (RelativeLayout) findViewById(R.id.noticeTimmin_rl);
		timingBtn.setOnClickListener(onClickListener);
		timingTv = (TextView) findViewById(R.id.noticeTiming_tv);
		
		radioGroup = (RadioGroup) findViewById(R.id.noticeRadio_rg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		
		toggleButton = (ToggleButton) findViewById(R.id.noticeToggle_btn);
		toggleButton.setOnCheckedChangeListener(checkedChangeListener);
		
		editLengthTv = (TextView) findViewById(R.id.noticeEditLenght_tv);
		editText = (EditText) findViewById(R.id.noticeEdit_et);
		// info_Str mirrors the field so commit() can read the text without touching the view. The
		// "/ 200" counter is display only, and this watcher does not shorten the text.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				info_Str = s.toString();
				editLengthTv.setText(s.length() + " / " + 200);
			}
		});
		
		textImageLine = (LinearLayout) findViewById(R.id.noticeTextmageList_line);
		textImageBtn = (ImageView) findViewById(R.id.noticeTextAddImage_Btn);
		textImageBtn.setOnClickListener(onClickListener);
		
		voiceImageLine = (LinearLayout) findViewById(R.id.noticeVoiceImageList_line);
		voiceImageBtn = (ImageView) findViewById(R.id.noticeVoiceAddImage_Btn);
		voiceImageBtn.setOnClickListener(onClickListener);
		
		voiceTimeTv = (TextView) findViewById(R.id.noticeVoiceTime_tv);
		clearTv = (ImageView) findViewById(R.id.noticeVoiceClear_tv);
		clearTv.setOnClickListener(onClickListener);
		playIv = (ImageView) findViewById(R.id.noticePlayer_iv);
		playIv.setOnClickListener(onClickListener);
		
		voiceIv = (ImageView) findViewById(R.id.noticeVoice_iv);
		// A press prepares and starts a fresh recorder, resets the counters and starts the
		// counting thread. A release stops the recorder and decides whether the clip counts.
		voiceIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ToastUtils.setLog("按下");
					event.getY();
					// readyRecord must come first because stopRecord releases the recorder and
					// sets it to null, so each press builds a new one.
					readyRecord();
					startRecord();
					isMove = false;
					isShort = false;
					// voiceTime is reset here, before the counting thread starts, so the count
					// begins at 0 for each press.
					voiceTime = 0;
					Thread mThreadAdd = new Thread(runnableAdd);
					mThreadAdd.start();
					break;
				case MotionEvent.ACTION_UP:
					ToastUtils.setLog("按上");
					ToastUtils.setLog("录制时间：" + voiceTime);
					stopRecord();
					if(!isMove){
						// Under 1 second the clip is marked short. Example: a release at 0.8 shows
						// the too-short toast, and voiceUrl is not set by this press.
						if(voiceTime < 1){
							isShort = true;
							ToastUtils.setToast(mContext, "录音时间太短");
							voiceTimeTv.setText("按住说话");
						}else{
							// The recorder writes to this same path. A non-empty voiceUrl is what
							// commit() and commitAttachs(2) check to decide that a recording
							// exists.
							voiceUrl = Environment.getExternalStorageDirectory().getPath() + "/welnelia/voice.amr";
							playIv.setVisibility(View.VISIBLE);
							clearTv.setVisibility(View.VISIBLE);
						}
					}
					break;
				// ACTION_MOVE falls through to default, so moving only logs.
				case MotionEvent.ACTION_MOVE:
					ToastUtils.setLog("移动");
				default:
					break;
				}
				// Returning true consumes the gesture, which is needed to receive the ACTION_UP
				// for this press.
				return true;
			}
		});
		okBtn = (Button) findViewById(R.id.noticeOk_btn);
		okBtn.setOnClickListener(onClickListener);
		
		// Creates the folder that cropped images are saved into.
		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));
	}
	
	/** 准备录音 */
	private void readyRecord(){
		// The setter order follows MediaRecorder's required sequence: source, then output format,
		// then output file and encoder, all before prepare().
		if(mRecorder == null){
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setOutputFile(Environment.getExternalStorageDirectory().getPath() + "/welnelia/voice.amr");
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
	}
	
	/** 开始录制 */
	private void startRecord(){
		// Failures in prepare or start are only printed. isRecording is still set to true, so the
		// counter runs anyway.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isRecording = true;
	}
	
	/** 停止录制 */
	private void stopRecord(){
		// The flag is cleared first so the counting thread exits when it next wakes. stop() throws
		// when almost no audio was captured; that error is ignored so reset and release still run.
		isRecording = false;
		try {
			mRecorder.stop();
		} catch (Exception e) {
		} 
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
	}
	
	/** 开始播放 */
	private void startPlayer(){
		// The countdown starts from voiceTime and runs on its own thread. The completion listener
		// restores the icon, releases the player, stops the countdown and makes the play button
		// clickable again after the click handler disabled it.
		playIv.setImageResource(R.drawable.icon_notice_player_ing);
		desTime = voiceTime;
		isDesing = true;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(getApplicationContext(),Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/welnelia/voice.amr")));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
		}
		Thread mThreadDes = new Thread(runnableDes);
		mThreadDes.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playIv.setImageResource(R.drawable.icon_notice_player_start);
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				isDesing = false;
				playIv.setClickable(true);
				voiceTimeTv.setText(voiceTime + " '' "); 
			}
		});
	}
	
	/** 上传信息 */
	private void commit(){
		
		// Clears every accumulated field so a repeated submit does not append to the previous
		// values.
		target = "";
		teachers ="";
		students = ""; 
		departments ="";
		classes ="";
		ids = "";
		
		// Joins recipient names with commas into target and sorts ids by type into
		// comma-terminated lists. Example: A (flags 2, id 7) and B (flags 5, id 12) give target
		// "A,B", departments "7," and students "12,".
		for(int i = 0; i < contactsItems.size(); i ++){
			if(i == (contactsItems.size() - 1)){
				target += contactsItems.get(i).name;
			}else{
				target += contactsItems.get(i).name + ",";
			}
			// 2-部门 3-班级 4-老师 5-学生
			if(contactsItems.get(i).flags == 2){
				departments += contactsItems.get(i).id + ",";
			} 
			if(contactsItems.get(i).flags == 3){
				classes += contactsItems.get(i).id + ",";
			} 
			if(contactsItems.get(i).flags == 4){
				teachers += contactsItems.get(i).id + ",";
			} 
			if(contactsItems.get(i).flags == 5){
				students += contactsItems.get(i).id + ",";
			}
		}
		//判断是文本还是语音
		if(flags == 1){//文本
			// Text mode requires a description. The loading dialog is created only in this branch,
			// because voice mode reuses the one opened for the voice upload.
			if(TextUtils.isEmpty(info_Str)){
				ToastUtils.setToast(mContext, "抱歉，请填写描述信息");
				return;
			}
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
			for(int i = 0; i <photosTextIds.size(); i++){
				ids += photosTextIds.get(i) + ",";
			}
		}else{
			if(TextUtils.isEmpty(voiceUrl)){
				ToastUtils.setToast(mContext, "抱歉，请先录音");
				return;
			}
			// The voice list already holds the recording's id, which the handler added before
			// calling commit().
			for(int i = 0; i <photosVoiceIds.size(); i++){
				ids += photosVoiceIds.get(i) + ",";
			}
		}
		// Drops the trailing comma. "7," becomes "7", and an empty string stays empty because its
		// length is not above 1.
		if(departments.length() > 1){
			departments = departments.substring(0, departments.length() - 1);
		}
		if(classes.length() > 1){
			classes = classes.substring(0, classes.length() - 1);
		}
		if(teachers.length() > 1){
			teachers = teachers.substring(0, teachers.length() - 1);
		}
		if(students.length() > 1){
			students = students.substring(0, students.length() - 1);
		}
		if(ids.length() > 1){
			ids= ids.substring(0, ids.length() - 1);
		}
		
		// The post runs off the main thread. A non-empty reply goes to the handler as the success
		// case with the body attached. A null or empty reply is the fail case, and postSer returns
		// null after any exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = postSer();
					if (result != null && result.length() > 0) {
						mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS, result).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(REFRESH_COMMIT_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/** 上传附件 */
	private void commitAttachs(final int type){
		// type 1 uploads the image at imageUrl and type 2 uploads the recording at voiceUrl. Only
		// the voice path is checked here.
		if(type == 2 && TextUtils.isEmpty(voiceUrl)){
			ToastUtils.setToast(mContext, "抱歉，请先录音");
			return;
		}
		// The dialog is shown before the worker starts and is closed by the matching handler case.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = postSerAttach(type);
					if (result != null && result.length() > 0) {
						if(type == 1){
							mHandler.obtainMessage(REFRESH_COMMIT_PHOTO_SUCCESS, result).sendToTarget();
						}else{
							mHandler.obtainMessage(REFRESH_COMMIT_VOICE_SUCCESS, result).sendToTarget();
						}
					} else {
						if(type == 1){
							mHandler.sendEmptyMessage(REFRESH_COMMIT_PHOTO_FAIL);
						}else{
							mHandler.sendEmptyMessage(REFRESH_COMMIT_VOICE_FAIL);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 添加图片视图
	 * @param photo
	 */
	private void addImageView(Bitmap photo, final int id) {
		// Inflates a thumbnail with a delete button and records imageUrl and id in the text or
		// voice lists, depending on flags. The delete handler reads flags and the imageUrl field
		// at click time, not at the time the view was added.
		final View mView = LayoutInflater.from(this).inflate(R.layout.item_image_crop, null);

		ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
		imageIv.setImageBitmap(photo);

		ImageView clearIv = (ImageView) mView.findViewById(R.id.imageClear_iv);
		clearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flags == 1){
					clearPhotos(photosText, imageUrl,photosTextIds,id);
					textImageLine.removeView(mView);
				}else{
					clearPhotos(photosVoice, imageUrl,photosVoiceIds,id);
					voiceImageLine.removeView(mView);
				}
			}
		});

		if(flags == 1){
			photosText.add(imageUrl);
			photosTextIds.add(id);
			textImageLine.addView(mView);
		}else{
			photosVoice.add(imageUrl);
			photosVoiceIds.add(id);
			voiceImageLine.addView(mView);
		}
	}
	
	/** 清空数据 */
	private void clearPhotos(List<String> photos, String url,List<Integer> photoIds,int id){
		// Removes entries equal to url from photos, and entries equal to id from photoIds. get(i)
		// == id unboxes the Integer, so values are compared, and remove(i) removes by index
		// because i is an int.
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).equals(url)) {
				photos.remove(url);
			}
		}
		for (int i = 0; i < photoIds.size(); i++) {
			if (photoIds.get(i) == id) {
				photoIds.remove(i);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 裁剪之后
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			if (data == null) {
				Toast.makeText(this, "取消选择", Toast.LENGTH_SHORT).show();
			} else {
				saveCropAvatar(data);
			}
			break;
		// 拍照裁剪之前
		case WelneLia.CAMERA_REQUEST_CODE:
			// The camera result crops the file at imageUrl. That path was set when an add-image
			// button opened the photo dialog.
			if (resultCode == RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				startImageAction(Uri.fromFile(new File(imageUrl)), 300, 200,
						2, true);
			}
			break;
		// 相册裁剪之前
		case WelneLia.IMAGE_REQUEST_CODE:
			// A null intent from the gallery means nothing was picked, so only the photo dialog is
			// closed.
			if (data == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			if (resultCode == RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				startImageAction(data.getData(), 300, 200,
						2, true);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// 选择接收者之后
		case WelneLia.NOTICE_CONTACT_CODE:
			if(data != null){
				// The whole list is replaced. An empty list leaves receiverTv showing the earlier
				// names. Names shown here are joined with "、", while commit() joins them with
				// commas.
				contactsItems = (ArrayList<ContactsItem>) data.getSerializableExtra("contacts");
				ToastUtils.setLog("选择按钮回调返回MessageNoticePage ==== " + contactsItems.toString());
				String receiver_Str = "";
				if(contactsItems.size() != 0){
					for(int i = 0; i < contactsItems.size(); i ++){
						if(i == (contactsItems.size() - 1)){
							receiver_Str += contactsItems.get(i).name;
						}else{
							receiver_Str += contactsItems.get(i).name + "、";
						}
					}
					receiverTv.setText(receiver_Str);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a crop intent, or a get-content intent when isCrop is false, with a square aspect and
	 * return-data false, so the result is written to imageUrl. When imageUrl is null, a new
	 * timestamped name is generated first.
	 */
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		Intent intent = null;
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		if (imageUrl == null) {
			crop_imageName = crop_image + String.valueOf(new Date().getTime())
					+ ".png";
			imageUrl = FileUtils.getUrl(mContext, crop_imageName);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Uses the "data" bitmap extra when present, otherwise decodes the file at imageUrl. Either
	 * way the uploaded file is the one at imageUrl. When the result has no extras, nothing is
	 * uploaded.
	 */
	private void saveCropAvatar(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo == null) {
				photo = BitmapFactory.decodeFile(imageUrl);
				commitAttachs(1);
			} else {
				commitAttachs(1);
			}
		}
	}
	
	/** 切换 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// flags decides which panel is shown, which image list new uploads go to, and how
			// commit() and the submit button behave.
			switch (checkedId) {
			case R.id.noticeText_rb:
				flags = 1;
				textView.setVisibility(View.VISIBLE);
				voiceView.setVisibility(View.GONE);
				break;
			case R.id.noticeVoice_rb:
				flags = 2;
				textView.setVisibility(View.GONE);
				voiceView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	/** 开关回调 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only shows or hides the time row. initDate is not cleared when the toggle is
			// switched off.
			if(isChecked){
				timingBtn.setVisibility(View.VISIBLE);
			}else{
				timingBtn.setVisibility(View.GONE);
			}
		}
	};

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
			
		}

		@Override
		public void onLeftClickListener() {
			MessageNoticePage.this.finish(); 
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Text mode posts directly. Voice mode uploads the recording first, and commit()
			// follows from the voice success case.
			case R.id.noticeOk_btn:
				if(flags == 1){//文本
					commit();
				}else{//录音
					commitAttachs(2);
				}
				break;
			case R.id.noticeReceiver_btn:
				Intent intent = new Intent(MessageNoticePage.this,MessageNoticeContactsPage.class);
				startActivityForResult(intent, WelneLia.NOTICE_CONTACT_CODE);
				break;
			case R.id.noticeTextAddImage_Btn:
				// Each pick gets a new name made of crop_image, the current millisecond time and
				// ".png", so images do not overwrite one another.
				crop_imageName = crop_image + String.valueOf(new Date().getTime())+ ".png";
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext, crop_imageName);
				dialog.show();
				break;
			case R.id.noticeVoiceClear_tv://清除语音
				clearTv.setVisibility(View.GONE);
				playIv.setVisibility(View.GONE);
				// Clearing both flags ends the counting and countdown threads. The recording's
				// attachment id is removed, and voiceCurrentId goes back to 0.
				isRecording = false;
				isDesing = false;
				voiceTimeTv.setText("按住说话");
				voiceUrl = null;
				for (int i = 0; i < photosVoiceIds.size(); i++) {
					if (photosVoiceIds.get(i) == voiceCurrentId) {
						photosVoiceIds.remove(i);
					}
				}
				voiceCurrentId = 0;
				break;
			case R.id.noticePlayer_iv://点击播放
				// The button stays unclickable until the completion listener re-enables it, which
				// stops overlapping players.
				startPlayer();
				playIv.setClickable(false);
				break;
			case R.id.noticeVoiceAddImage_Btn:
				crop_imageName = crop_image + String.valueOf(new Date().getTime())+ ".png";
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext, crop_imageName);
				dialog.show();
				break;
			case R.id.noticeTimmin_rl:
				// The dialog writes the chosen time into timingTv. The callback stores the date
				// string that postSer sends as schedule_date, which is empty when none was picked.
				CustomDateTimeDialog customDateTimeDialog = new CustomDateTimeDialog(MessageNoticePage.this,initDate, screenWidth);
				customDateTimeDialog.dateTimePickDialog(timingTv);
				customDateTimeDialog.setOnRefreshDateTime(new CustomDateTimeDialog.OnRefreshDateTime() {
					@Override
					public void getDateTime(String date) {
						initDate = date;
					};
				});
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRecorder != null){
			mRecorder.release();
			mRecorder = null;
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Sends recipients, the type-split id lists and the attachment ids. The content field is sent
	 * only in text mode, and message_type and system_type are fixed at "1". The reply body is
	 * returned, or null after any exception.
	 */
	private String postSer() throws JSONException {
		MultipartEntity multipartEntity = null;
		BufferedReader in = null;
		String result = null;
		// The same random boundary goes into the entity and the Content-Type header so the server
		// can split the parts.
		String BOUNDARY = UUID.randomUUID().toString();

		try {
			multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.defaultCharset());
			multipartEntity.addPart("message_text[target]",
					new StringBody(target,Charset.defaultCharset()));
			if(flags == 1){
				multipartEntity.addPart("message_text[content]",
						new StringBody(info_Str,Charset.defaultCharset()));
			}
			multipartEntity.addPart("message_text[schedule_date]",
					new StringBody(initDate));
			multipartEntity.addPart("message_text[message_type]",
					new StringBody("1"));
			multipartEntity.addPart("message_text[system_type]",
					new StringBody("1"));
			multipartEntity.addPart("departments",new StringBody(departments));
			multipartEntity.addPart("klasses",new StringBody(classes));
			multipartEntity.addPart("teachers",new StringBody(teachers));
			multipartEntity.addPart("students",new StringBody(students));
			multipartEntity.addPart("message_attach_ids",new StringBody(ids));
			
			ToastUtils.setLog("发送信息departments ==== " + departments);
			ToastUtils.setLog("发送信息classes ==== " + classes);
			ToastUtils.setLog("发送信息teachers ==== " + teachers);
			ToastUtils.setLog("发送信息students ==== " + students);
			ToastUtils.setLog("发送信息ids ==== " + ids);
			
			HttpPost request = new HttpPost("https://school.example/message_texts");
			request.addHeader("SECAuthorization", token);
			// role 1 is sent as Teacher, and every other value as Student.
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			// Each line is re-joined with the platform line separator, so the body ends with one.
			// The handler's JSON parsing accepts this trailing whitespace.
			for (String line = null, NL = System.getProperty("line.separator"); (line = in.readLine()) != null;) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Uploads one file as a multipart "attach" part, labelled with attach_type 1 for an image or 2
	 * for voice. The reply body is returned, or null after any exception.
	 */
	private String postSerAttach(int type) throws JSONException {
		MultipartEntity multipartEntity = null;
		BufferedReader in = null;
		String result = null;
		String BOUNDARY =UUID.randomUUID().toString();

		try {
			multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,Charset.defaultCharset());
			multipartEntity.addPart("message_attach[attach_type]",new StringBody(type + ""));
			File file;
			if(type == 1){
				file = new File(imageUrl);
			}else{
				file = new File(voiceUrl);
			}
			FileBody fileBody = new FileBody(file);
			multipartEntity.addPart("message_attach[attach]", fileBody);

			HttpPost request = new HttpPost("https://school.example/message_attachs");
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			for (String line = null, NL = System.getProperty("line.separator"); (line = in.readLine()) != null;) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
