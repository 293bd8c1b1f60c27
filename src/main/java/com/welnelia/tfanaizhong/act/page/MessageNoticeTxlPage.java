/*
 * Composes and sends a notice to a preselected contact and any extra recipients, either as typed
 * text or as a recorded voice clip, with optional cropped photos. Photos go from the camera or
 * gallery to a crop step, are uploaded at once on a background thread, and are added as thumbnails
 * once the server returns an attachment id. The OK button in text mode calls commit directly. In
 * voice mode it first uploads the recording, and the handler calls commit after that succeeds.
 * Background threads only post messages to mHandler, which does all UI work. The flags field (1
 * text, 2 voice) decides which photo and id lists are read and written.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Activity;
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

public class MessageNoticeTxlPage extends BaseActPage {

	public static final String TAG = "MessageNoticePage";
	private NavigationBarView headView;
	private ImageView receiverBtn;
	private TextView receiverTv;
	private LinearLayout textView, voiceView;
	private RelativeLayout timingBtn;
	private TextView timingTv;
	private RadioGroup radioGroup;
	private ToggleButton toggleButton;
	private EditText editText;
	private TextView editLengthTv;
	private ImageView textImageBtn, voiceImageBtn;
	private LinearLayout textImageLine, voiceImageLine;
	private Button okBtn;
	private TextView voiceTimeTv;
	private ImageView clearTv, playIv, voiceIv;

	private MediaPlayer mediaPlayer;
	private Dialog dialog;
	/**
	 * isShort makes the timer message show the prompt instead of a length; isRecording keeps
	 * runnableAdd looping; isDesing keeps the playback countdown looping.
	 */
	private boolean isMove, isShort, isRecording, isDesing;
	private Bitmap photo;
	/**
	 * Directory for cropped photos, created at the end of initView.
	 */
	private String file_url = "/welnelia/image/message/";// 动态消息 本地图片裁剪
	/**
	 * Prefix for photo file names; a millisecond timestamp and ".png" are appended to it.
	 */
	private String crop_image = "/welnelia/image/message/message";
	private String crop_imageName;
	/**
	 * Path of the photo being handled now: the camera and crop write to it, and the upload and
	 * thumbnail code read it.
	 */
	private String imageUrl;
	private String info_Str;
	/**
	 * Stays null until a recording of at least one second ends; commit and commitAttachs(2) refuse
	 * to send while it is empty.
	 */
	private String voiceUrl = null;
	/**
	 * Attachment id of the uploaded voice clip, 0 when there is none; the clear button uses it to
	 * drop that id again.
	 */
	private int voiceCurrentId = 0;
	/**
	 * flags is 1 for text mode and 2 for voice mode, set by the radio group. mIndex comes from the
	 * launching intent's flags: 1 puts the primary contact's id in teachers, any other value puts
	 * it in students.
	 */
	private int flags = 1, mIndex = 1;
	/**
	 * Empty until the date picker returns a value; sent as the schedule date.
	 */
	private String initDate = "";
	/**
	 * Recipient and attachment strings that commit rebuilds from scratch on every call.
	 */
	private String target = "", teachers = "", students = "", departments = "",
			classes = "", ids = "";
	/**
	 * Each mode keeps its own photo paths and the matching server attachment ids, so switching
	 * modes does not mix them.
	 */
	private List<String> photosText = new ArrayList<String>();
	private List<String> photosVoice = new ArrayList<String>();
	private List<Integer> photosTextIds = new ArrayList<Integer>();
	private List<Integer> photosVoiceIds = new ArrayList<Integer>();
	/**
	 * Starts with the contact passed in the intent and is replaced as a whole by the contacts
	 * page's result.
	 */
	private ArrayList<ContactsItem> contactsItems = new ArrayList<ContactsItem>();
	/**
	 * Recorded length in seconds, counted up in tenths by runnableAdd.
	 */
	private float voiceTime;

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_notice_page;
	}

	@Override
	public void initView() {
		super.initView();
		// The intent's flags are used as a value here, not as launch flags.
		mIndex = getIntent().getFlags();
		contactsItem = (ContactsItem) getIntent().getSerializableExtra(
				"contactsItem");
		contactsItems.add(contactsItem);
		ToastUtils.setLog("选择按钮回调返回MessageNoticeTxlPage ==== "
				+ contactsItems.toString());

		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		receiverBtn = (ImageView) findViewById(R.id.noticeReceiver_btn);
		receiverBtn.setOnClickListener(onClickListener);
		receiverTv = (TextView) findViewById(R.id.noticeReceiver_tv);
		// With a named contact, the receiver picker is hidden; an INVISIBLE view takes no clicks.
		if (!TextUtils.isEmpty(contactsItem.name)) {
			receiverTv.setText(contactsItem.name);
			receiverBtn.setVisibility(View.INVISIBLE);
		}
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
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the latest text for commit and postSer; the label then shows the count,
				// e.g. "42 / 300".
				info_Str = s.toString();
				editLengthTv.setText(s.length() + " / 300");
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
		voiceIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding the microphone image records and releasing it stops; MOVE is only
				// logged.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					ToastUtils.setLog("移动");
					break;
				case MotionEvent.ACTION_DOWN:
					ToastUtils.setLog("按下");
					event.getY();
					// readyRecord must come first because startRecord uses the recorder it builds;
					// startRecord sets isRecording before the timer thread starts, so the loop
					// runs.
					readyRecord();
					startRecord();
					isMove = false;
					isShort = false;
					voiceTime = 0;
					Thread thread = new Thread(runnableAdd);
					thread.start();
					break;
				// Only a press of at least 1.0 s, i.e. ten timer ticks, sets voiceUrl and shows
				// the play and clear controls; a shorter one shows a too-short toast and the
				// prompt again.
				case MotionEvent.ACTION_UP:
					ToastUtils.setLog("按上");
					ToastUtils.setLog("录制时间：" + voiceTime );
					stopRecord();
					if (!isMove) {
						if (voiceTime < 1) {
							isShort = true;
							ToastUtils.setToast(mContext, "录音时间太短");
							voiceTimeTv.setText("按住说话");
						} else {
							voiceUrl = Environment.getExternalStorageDirectory().getPath()
									+ "/welnelia/voice.amr";
							playIv.setVisibility(View.VISIBLE);
							clearTv.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				// Returning true consumes DOWN, so this view goes on to receive the matching UP
				// event.
				return true;
			}
		});
		okBtn = (Button) findViewById(R.id.noticeOk_btn);
		okBtn.setOnClickListener(onClickListener);

		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));
	}

	// 准备录制
	private void readyRecord() {
		// The recorder is built lazily, and stopRecord nulls it, so every press gets a fresh
		// instance. MediaRecorder needs the source set before the format, and the format before
		// the output file and encoder.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//音频输出格式  
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			//输出文件
			mRecorder.setOutputFile(Environment.getExternalStorageDirectory()
					.getPath() + "/welnelia/voice.amr");
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
	}

	private void startRecord() {
		try {
			// A failure to prepare or start is only printed; isRecording is still set, so the
			// timer runs anyway.
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isRecording = true;
	}

	// 停止录制
	private void stopRecord() {
		// Clearing the flag first lets runnableAdd leave its loop after its current 100 ms sleep.
		isRecording = false;
		try {
			// stop throws if no valid audio was captured; the error is ignored so reset and
			// release still run and the field can be nulled for the next press.
			mRecorder.stop();
		} catch (Exception e) {

		}
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
	}

	// 开始播放
	private void startPlayer() {
		playIv.setImageResource(R.drawable.icon_notice_player_ing);
		// The countdown starts from the recorded length, and runnableDes lowers it while isDesing
		// is true.
		desTime = voiceTime;
		isDesing = true;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer
					.setDataSource(
							getApplicationContext(),
							Uri.fromFile(new File(
									Environment.getExternalStorageDirectory()
											.getPath()
											+ "/welnelia/voice.amr")));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e1) {
		}
		Thread thread = new Thread(runnableDes);
		thread.start();

		// On completion the player is released and nulled, the play icon is restored, the play
		// button (disabled when clicked) is enabled again, and the full length is shown.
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
				voiceTimeTv.setText("" + voiceTime + " '' ");
			}
		});
	}

	// 提交
	private void commit() {
		// Resetting all strings keeps a second commit from appending recipients and ids twice.
		target = "";
		teachers = "";
		students = "";
		departments = "";
		classes = "";
		ids = "";

		target += contactsItem.name;
		// 判断是否填写相关信息
		if (flags == 1) {
			if (TextUtils.isEmpty(info_Str)) {
				ToastUtils.setToast(mContext, "抱歉，请填写描述信息");
				return;
			} else {
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				// Ids are joined with a trailing comma, e.g. 12 and 15 give "12,15,".
				for (int i = 0; i < photosTextIds.size(); i++) {
					ids += photosTextIds.get(i) + ",";
				}
			}
		} else {
			if (TextUtils.isEmpty(voiceUrl)) {
				ToastUtils.setToast(mContext, "抱歉，请先录音");
				return;
			}
			for (int i = 0; i < photosVoiceIds.size(); i++) {
				ids += photosVoiceIds.get(i) + ",";
			}
		}
		// For example, with mIndex 1 and primary contact id 7, teachers starts as "7".
		if (mIndex == 1) {
			teachers = contactsItem.id + "";
		} else {
			students = contactsItem.id + "";
		}
		// 选择的接收者 2-部门 3-班级 4-老师 5-学生
		for (ContactsItem item : contactsItems) {
			if (item != contactsItem) {
				target += (TextUtils.isEmpty(target) ? "" : ",") + item.name;
				departments += item.flags == 2 ? "," + item.id : "";
				classes += item.flags == 3 ? "," + item.id : "";
				teachers += item.flags == 4 ? "," + item.id : "";
				students += item.flags == 5 ? "," + item.id : "";
			}
		}

		// The request runs off the main thread; an empty or null result posts the failure message,
		// and anything else goes to the handler for parsing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = postSer();
					if (result != null && result.length() > 0) {
						mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS, result)
								.sendToTarget();
					} else {
						mHandler.sendEmptyMessage(REFRESH_COMMIT_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 上传附件（1 图片，2 语音）
	private void commitAttachs(final int type) {
		// 判断是否已录音
		if (type == 2 && TextUtils.isEmpty(voiceUrl)) {
			ToastUtils.setToast(mContext, "抱歉，请先录音");
			return;
		}
		// The handler cases for both results dismiss this dialog, except voice success, which
		// passes it on to commit.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = postSerAttach(type);
					if (result != null && result.length() > 0) {
						if (type == 1) {
							mHandler.obtainMessage(REFRESH_COMMIT_PHOTO_SUCCESS,
									result).sendToTarget();
						} else {
							mHandler.obtainMessage(REFRESH_COMMIT_VOICE_SUCCESS,
									result).sendToTarget();
						}
					} else {
						if (type == 1) {
							mHandler.sendEmptyMessage(REFRESH_COMMIT_PHOTO_FAIL);
						} else {
							mHandler.sendEmptyMessage(REFRESH_COMMIT_VOICE_FAIL);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 把图片添加到图片列表中
	private void addImageView(Bitmap photo, final int id) {
		final View mView = LayoutInflater.from(this).inflate(
				R.layout.item_image_crop, null);
		ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
		imageIv.setImageBitmap(photo);

		ImageView clearIv = (ImageView) mView.findViewById(R.id.imageClear_iv);
		// The delete icon removes this thumbnail's view and calls clearPhotos with the id captured
		// for this thumbnail and the current imageUrl.
		clearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flags == 1) {
					clearPhotos(photosText, imageUrl, photosTextIds, id);
					textImageLine.removeView(mView);
				} else {
					clearPhotos(photosVoice, imageUrl, photosVoiceIds, id);
					voiceImageLine.removeView(mView);
				}
			}
		});

		if (flags == 1) {
			photosText.add(imageUrl);
			photosTextIds.add(id);
			textImageLine.addView(mView);
		} else {
			photosVoice.add(imageUrl);
			photosVoiceIds.add(id);
			voiceImageLine.addView(mView);
		}
	}

	// 移除照片
	private void clearPhotos(List<String> photos, String url,
			List<Integer> photoIds, int id) {
		// Removes the entries that equal the given path, then the entries whose id equals the
		// given id.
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

	// 处理拍照、相册选择和裁剪的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WelneLia.CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					Toast.makeText(MessageNoticeTxlPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The camera wrote to imageUrl, which is set when the add-image button is clicked;
				// the crop reads that file and writes its output back to the same path.
				startImageAction(Uri.fromFile(new File(imageUrl)), 300, 200,
						2, true);
			}
			break;
		case WelneLia.IMAGE_REQUEST_CODE:

			// No data means the gallery pick was cancelled, so the photo dialog is simply
			// dismissed.
			if (data == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(MessageNoticeTxlPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				startImageAction(data.getData(), 300, 200,
						2, true);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(MessageNoticeTxlPage.this, "照片获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// Request code 2 is the crop activity started by startImageAction.
		case 2:

			if (dialog != null) {
				dialog.dismiss();
			}
			if (null == data) {
				Toast.makeText(MessageNoticeTxlPage.this, "取消选择",
						Toast.LENGTH_SHORT).show();
			} else {
				saveCropAvatar(data);
			}
			break;
		// 选择接收者之后
		case WelneLia.NOTICE_CONTACT_CODE:
			if (data != null) {
				// Names are joined with "、", e.g. two contacts A and B show as "A、B".
				contactsItems = (ArrayList<ContactsItem>) data.getSerializableExtra("contacts");
				String receiver_Str = "";
				for (int i = 0; i < contactsItems.size(); i++) {
					receiver_Str += (i == 0 ? "" : "、") + contactsItems.get(i).name;
				}
				receiverTv.setText(receiver_Str);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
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
		// 裁剪后不直接返回数据，写入输出文件
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		// If no path was chosen yet, a timestamped one is built the same way as in the add-image
		// clicks.
		if (imageUrl == null) {
			crop_imageName = crop_image + String.valueOf(new Date().getTime())
					+ ".png";
			imageUrl = FileUtils.getUrl(mContext, crop_imageName);
		}
		intent.putExtra("output", Uri.fromFile(new File(imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, requestCode);

	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void saveCropAvatar(Intent data) {
		// The bitmap is kept in photo only for the thumbnail. The upload always sends the file at
		// imageUrl, and with no extras nothing is uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo == null) {
				photo = BitmapFactory.decodeFile(imageUrl);
				// 图片上传
				commitAttachs(1);
			} else {
				commitAttachs(1);
			}
		}
	}

	// ===============================Handler===================================

	private static final int REFRESH_COMMIT_SUCCESS = 0x3;
	private static final int REFRESH_COMMIT_FAIL = 0x4;
	private static final int REFRESH_COMMIT_PHOTO_SUCCESS = 0x5;
	private static final int REFRESH_COMMIT_PHOTO_FAIL = 0x6;
	private static final int REFRESH_COMMIT_VOICE_SUCCESS = 0x7;
	private static final int REFRESH_COMMIT_VOICE_FAIL = 0x8;
	private static final int VOICE_TIME_REFRESH = 0x1;
	private static final int VOICE_TIME_DES = 0x2;

	/**
	 * Created on the main thread when the activity is built, so every case here may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			JSONObject obj = null;
			int status = 0;
			int photoStatus = 0;
			int voiceStatus = 0;
			switch (msg.what) {
			// Shows the running length, e.g. "2.3 '' ", unless the last press was marked too
			// short.
			case VOICE_TIME_REFRESH:
				if (isShort) {
					voiceTimeTv.setText("按住说话");
				} else {
					voiceTimeTv.setText("" + voiceTime + " '' ");
				}
				break;
			// Shows the remaining playback time, and the full length once the countdown reaches
			// zero or less.
			case VOICE_TIME_DES:
				voiceTimeTv.setText("" + desTime + " '' ");
				if (desTime <= 0) {
					voiceTimeTv.setText("" + voiceTime + " '' ");
				}
				break;
			case REFRESH_COMMIT_SUCCESS:
				mDialog.dismiss();
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					ToastUtils.setToast(mContext, "抱歉，创建失败");
					break;
				}
				// optInt returns 0 when the key is missing or not a number, so such a response
				// also counts as success.
				status = jsonObject.optInt("status");
				if (status == 0) {
					// On success the recipient list is saved, the add-message broadcast is sent
					// and the page closes.
					try {
						// 保存 contacts 到本地
						SharePreferencesUtils.saveData(mContext, "contacts",
								SharePreferencesUtils.ListToString(contactsItems));
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(
							"com.welnelia.tfanaizhong.broadcast.add.message");
					MessageNoticeTxlPage.this.sendBroadcast(intent);
					finish();
				} else {
					ToastUtils.setToast(mContext, "抱歉，创建失败");
				}
				break;
			case REFRESH_COMMIT_FAIL:
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，创建失败");
				break;
			case REFRESH_COMMIT_PHOTO_SUCCESS:
				mDialog.dismiss();
				try {
					obj = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (obj == null) {
					ToastUtils.setToast(mContext, "抱歉，创建失败");
					break;
				}
				photoStatus = obj.optInt("status");
				if (photoStatus == 0) {
					// This id is later joined into message_attach_ids by commit.
					int id = obj.optInt("message_attach_id");
					// 把上传成功的图片添加到图片列表中
					addImageView(photo, id);
				}
				break;
			case REFRESH_COMMIT_PHOTO_FAIL:
				mDialog.dismiss();
				break;
			// The dialog is left open on success because commit continues the send, and its own
			// result case dismisses it.
			case REFRESH_COMMIT_VOICE_SUCCESS:
				try {
					obj = new JSONObject(msg.obj.toString());
					Log.i("====result", msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (obj == null) {
					mDialog.dismiss();
					ToastUtils.setToast(mContext, "抱歉，上传语音失败");
					break;
				}
				voiceStatus = obj.optInt("status");
				if (voiceStatus == 0) {
					voiceCurrentId = obj.optInt("message_attach_id");
					// Adding the voice id to the voice list before commit makes it part of
					// message_attach_ids.
					photosVoiceIds.add(voiceCurrentId);
					commit();
				} else {
					mDialog.dismiss();
					ToastUtils.setToast(mContext, "抱歉，上传语音失败");
				}
				break;
			case REFRESH_COMMIT_VOICE_FAIL:
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，上传语音失败");
				break;
			}
		}

	};

	// ===============================Thread===================================

	private Runnable runnableAdd = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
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
	/**
	 * The same loop counting down from desTime; it ends when playback completes or the clear
	 * button resets isDesing.
	 */
	private Runnable runnableDes = new Runnable() {
		@Override
		public void run() {
			while (isDesing) {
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

	// ===============================Listener===================================

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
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

	/**
	 * The toggle only shows or hides the scheduled-time row.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				timingBtn.setVisibility(View.VISIBLE);
			} else {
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
			finish();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.noticeReceiver_btn:
				Intent intent = new Intent(MessageNoticeTxlPage.this,
						MessageNoticeContactsPage.class);
				// The chosen contacts come back in onActivityResult under NOTICE_CONTACT_CODE.
				MessageNoticeTxlPage.this.startActivityForResult(intent, WelneLia.NOTICE_CONTACT_CODE);
				break;
			case R.id.noticeTimmin_rl:
				// The dialog writes the chosen time into timingTv, and the callback keeps the same
				// string in initDate.
				CustomDateTimeDialog customDateTimeDialog = new CustomDateTimeDialog(
						MessageNoticeTxlPage.this, initDate, screenWidth);
				customDateTimeDialog.dateTimePickDialog(timingTv);
				customDateTimeDialog
						.setOnRefreshDateTime(new CustomDateTimeDialog.OnRefreshDateTime() {

							@Override
							public void getDateTime(String dateTime) {
								initDate = dateTime;
							}
						});
				break;
			case R.id.noticeTextAddImage_Btn:
				// A fresh timestamped name for each photo keeps new photos from overwriting
				// earlier files; the same name goes to the photo dialog.
				crop_imageName = crop_image
						+ String.valueOf(new Date().getTime()) + ".png";
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext,
						crop_imageName);
				dialog.show();
				break;
			case R.id.noticeVoiceAddImage_Btn:
				crop_imageName = crop_image
						+ String.valueOf(new Date().getTime()) + ".png";
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext,
						crop_imageName);
				dialog.show();
				break;
			// Hides the playback controls, stops both timer loops, forgets the recording and drops
			// its attachment id from the voice id list.
			case R.id.noticeVoiceClear_tv:
				clearTv.setVisibility(View.GONE);
				playIv.setVisibility(View.GONE);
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
			case R.id.noticePlayer_iv:
				// Play is disabled until the completion listener enables it again.
				startPlayer();
				playIv.setClickable(false);
				break;
			case R.id.noticeOk_btn:
				// Text mode sends at once; voice mode uploads the recording first, and the handler
				// calls commit on success.
				if (flags == 1) {
					commit();
				} else {
					commitAttachs(2);
				}
				break;
			}

		}
	};

	// ===============================Data===================================
	
	private ContactsItem contactsItem;
	/**
	 * Null between recordings; readyRecord creates it and stopRecord releases it.
	 */
	private MediaRecorder mRecorder;
	private float desTime;

	// 网络请求POST
	private String postSer() throws JSONException {
		// 拼接数据
		MultipartEntity multipartEntity;
		BufferedReader in = null;
		// The same random boundary goes to the entity and the Content-Type header so the server
		// can split the parts.
		String BOUNDARY = UUID.randomUUID().toString();
		String result = null;
		try {
			multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					BOUNDARY, Charset.defaultCharset());
			multipartEntity.addPart("message_text[target]", new StringBody(
					target, Charset.defaultCharset()));
			if (flags == 1) {
				multipartEntity.addPart("message_text[content]", new StringBody(
						info_Str, Charset.defaultCharset()));
			}
			multipartEntity.addPart("message_text[schedule_date]",
					new StringBody(initDate));
			multipartEntity.addPart("message_text[message_type]", new StringBody(
					"1"));
			multipartEntity.addPart("message_text[system_type]", new StringBody(
					"1"));
			multipartEntity.addPart("departments", new StringBody(departments));
			multipartEntity.addPart("klasses", new StringBody(classes));
			multipartEntity.addPart("teachers", new StringBody(teachers));
			multipartEntity.addPart("students", new StringBody(students));
			multipartEntity.addPart("message_attach_ids", new StringBody(ids));

			ToastUtils.setLog("发送信息departments ==== " + departments);
			ToastUtils.setLog("发送信息classes ==== " + classes);
			ToastUtils.setLog("发送信息teachers ==== " + teachers);
			ToastUtils.setLog("发送信息students ==== " + students);
			ToastUtils.setLog("发送信息ids ==== " + ids);

			// 构造请求类
			HttpPost request = new HttpPost("https://www.school-server.example/message_texts");
			request.addHeader("SECAuthorization", token);
			// role 1 is sent as Teacher, any other value as Student.
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary="
					+ BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);

			// 发送请求/获得响应
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Lines are joined with the platform line separator, so an empty body gives "" and is
			// treated as a failure.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Uploads one attachment: the type is sent as "1" or "2", and the file is imageUrl for photos
	 * or voiceUrl for voice. The response is read and errors are handled as in postSer.
	 */
	private String postSerAttach(int type) throws JSONException {
		// 拼接数据
		MultipartEntity multipartEntity;
		BufferedReader in = null;
		String BOUNDARY = UUID.randomUUID().toString();
		String result = null;
		FileBody fileBody;
		try {
			multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					BOUNDARY, Charset.defaultCharset());
			multipartEntity.addPart("message_attach[attach_type]",
					new StringBody(type + ""));
			File file;
			if (type == 1) {
				file = new File(imageUrl);
			} else {
				file = new File(voiceUrl);
			}
			fileBody = new FileBody(file);
			multipartEntity.addPart("message_attach[attach]", fileBody);

			// 构造请求类
			HttpPost request = new HttpPost("https://www.school-server.example/message_attachs");
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);

			// 发送请求/获得响应
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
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
