/*
 * Shows one message passed in the launching Intent under "message" (avatar, name, time, an
 * optional receiver line, either its text or a playable voice clip, and a grid of images that open
 * a scaling page) and lets the user post a reply. initView builds the screen from that item, and
 * initDatas fetches existing replies only when role is 1 and the Intent flags equal 1. Fetching
 * replies and sending one both append MessageItem objects to the shared replys list and then post
 * REFRESH_SEND_SUCCESS to mHandler, which clears the input and refreshes the adapter. Voice
 * playback creates one MediaPlayer on the first tap and toggles pause and resume on later taps
 * once it is prepared; onDestroy releases it.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.MessageReplyAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.ChildListView;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.FlowLayout;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageDetailsPage extends BaseActPage {

	/**
	 * Message code that mHandler handles after the replies list changes; the fetch path and both
	 * send paths post it.
	 */
	private static final int REFRESH_SEND_SUCCESS = 1; // 发送成功

	private NavigationBarView headView;
	private PullToRefreshScrollView scrollView;

	private ImageView detailsIcon;
	private TextView nameTv;
	private TextView timeTv;

	private TextView detailsReceiver_tv;
	private ImageView detailsReceiver_down;

	private ImageView voiceIv;
	private TextView longTv;
	private LinearLayout voiceLine;

	private TextView infoTv;

	private CustomEditText editText;
	private Button replyBtn;

	private FlowLayout imageLine;

	private ChildListView mListView;
	private MessageReplyAdapter adapter;

	/**
	 * Backing list shared with the adapter; network callbacks add to it, so each change must be
	 * followed by a notify through mHandler.
	 */
	private List<MessageItem> replys = new ArrayList<MessageItem>();
	/**
	 * Last reply item built by a network callback; postSer also reads its time, so it must be
	 * non-null before postSer runs.
	 */
	private MessageItem replyItem;
	/**
	 * Kept equal to the input text by the TextWatcher; it stays null until the first edit, which
	 * TextUtils.isEmpty in the click handler also rejects.
	 */
	private String reply_Str;

	private MessageItem messageItem;
	/**
	 * Intent flags read as a page mode: 2 shows the receiver line, and 1 together with role 1
	 * loads existing replies.
	 */
	private int flags = 1;

	/**
	 * These form values are sent as they stand by postSer and start as empty strings.
	 */
	private String target = ""; // 消息发送目标
	private String teachers = ""; // 老师
	private String students = ""; // 学生ID
	private String departments = ""; // 部门
	private String classes = ""; // 班级ID
	private String ids = ""; // 附件ID

	/**
	 * Created lazily by play() on a worker thread; non-null means loading has already been started
	 * once.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Set true only in onPrepared, so taps on the voice row before preparation finishes fall into
	 * the no-op branch of play().
	 */
	private boolean isFinish;

	@Override
	public int setLayoutResId() {
		return R.layout.act_message_details_page;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		super.initView();

		// 页面跳转标志(消息发送接收标志)
		flags = getIntent().getFlags();

		// Every view setup below dereferences this item, so the launching Intent must carry a
		// MessageItem under "message".
		messageItem = (MessageItem) getIntent().getSerializableExtra("message");

		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		detailsIcon = (ImageView) findViewById(R.id.detailsIcon_iv);
		// 加载头像
		ImageLoadingUtils.setImageCacheUrl(messageItem.icon, detailsIcon, R.drawable.icon_header);

		nameTv = (TextView) findViewById(R.id.detailsName_tv);
		nameTv.setText(messageItem.name);

		timeTv = (TextView) findViewById(R.id.detailsTime_tv);
		timeTv.setText(messageItem.time);

		// Receiver row only in mode 2; clearing ellipsize and turning off single-line lets a long
		// receiver list wrap in full.
		if (flags == 2) {
			detailsReceiver_tv = (TextView) findViewById(R.id.detailsReceiver_tv);
			detailsReceiver_tv.setVisibility(View.VISIBLE);
			detailsReceiver_tv.setText("接收对象:" + messageItem.receiverName);

			detailsReceiver_down = (ImageView) findViewById(R.id.detailsReceiver_down);
			detailsReceiver_tv.setEllipsize(null);
			detailsReceiver_tv.setSingleLine(false);
		}

		infoTv = (TextView) findViewById(R.id.detailsInfo_tv);
		infoTv.setText(messageItem.info);

		longTv = (TextView) findViewById(R.id.messageLong_tv);
		voiceIv = (ImageView) findViewById(R.id.messageVoice_iv);
		voiceLine = (LinearLayout) findViewById(R.id.messageVoice_line);
		voiceLine.setOnClickListener(onClickListener);

		imageLine = (FlowLayout) findViewById(R.id.imgeList_line);

		editText = (CustomEditText) findViewById(R.id.detalisReply_et);
		editText.setHint("我的回复");
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				reply_Str = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		replyBtn = (Button) findViewById(R.id.detailsSeed_btn);
		replyBtn.setOnClickListener(onClickListener);

		mListView = (ChildListView) findViewById(R.id.listView);
		adapter = new MessageReplyAdapter(mContext, replys);
		mListView.setAdapter(adapter);

		// A null voice means a text message: the text view is shown and the voice row hidden,
		// otherwise the reverse.
		if (messageItem.voice == null) {
			infoTv.setText(messageItem.info);
			infoTv.setVisibility(View.VISIBLE);
			voiceLine.setVisibility(View.GONE);
		} else {
			infoTv.setVisibility(View.GONE);
			voiceLine.setVisibility(View.VISIBLE);
		}

		// Runs last so imageLine has already been looked up.
		addView();
	}

	@SuppressWarnings("deprecation")
	private void play() {
		// First tap: show the loading icon and start preparing; later taps take the toggle branch
		// below.
		if (mediaPlayer == null) {
			voiceIv.setImageResource(R.drawable.icon_item_voice_loading);

			// prepare() blocks until the source is ready, so setup runs on a new thread instead of
			// the main one.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ToastUtils.setLog("开始");

					mediaPlayer = new MediaPlayer();
					mediaPlayer.setLooping(false);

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
							isFinish = true;
							ToastUtils.setLog("开始播放");
							// Duration in milliseconds becomes seconds with one decimal; Locale.US
							// forces a '.' separator that Double.parseDouble accepts, e.g. 12345
							// ms gives "12.3" and shows "12.3 '", while 500 ms gives ".5" and
							// shows "0.5 '".
							DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
							String str = df.format(mp.getDuration() * 0.001);

							longTv.setText(Double.parseDouble(str) + " '");

							// Box size in pixels; both branches overwrite the 200x80 start, with
							// the larger box chosen when screenWidth exceeds 720.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 80);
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
						// Puts the new player in the idle state needed before setDataSource.
						mediaPlayer.reset();
						// The voice string is handed to MediaPlayer as a path or URL; any failure
						// is only printed and isFinish stays false.
						mediaPlayer.setDataSource(messageItem.voice);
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
			}).start();
		} else {
			// Pause if playing, otherwise resume, swapping the icon to match.
			if (isFinish) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					ToastUtils.setLog("播放暂停");
					voiceIv.setImageResource(R.drawable.icon_item_voice_pause);
				} else {
					mediaPlayer.start();
					ToastUtils.setLog("播放开始");
					voiceIv.setImageResource(R.drawable.icon_item_voice_play);
				}
			} else {
				ToastUtils.setLog("无反应");
			}
		}

	}

	@Override
	public void initDatas() {
		// 判断是否是老师，判断页面跳转标志
		if (role == 1 && getIntent().getFlags() == 1) {
			GetReplyData();
		}
	}

	// 加载多图
	private void addView() {
		// One params object is reused for every image view added below.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 10;
		lp.bottomMargin = 5;

		if (messageItem.images != null && messageItem.images.size() > 0) {

			for (int i = 0; i < messageItem.images.size(); i++) {

				View mView = LayoutInflater.from(this).inflate(R.layout.item_image, null);
				ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
				// The tag holds the image index so the click handler can pass it as "i" to the
				// scaling page along with the whole message.
				imageIv.setTag(i);

				ImageLoadingUtils.setImageCacheUrl(messageItem.images.get(i), imageIv, R.drawable.icon_image_square);

				imageLine.addView(mView, lp);

				ToastUtils.setLog(messageItem.images.get(i));

				imageIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.setLog("测试图片点击放大效果");
						Intent intent = new Intent(MessageDetailsPage.this, MessageDetailsImageScalePage.class);
						intent.putExtra("message", messageItem);
						Bundle bundle = new Bundle();
						bundle.putInt("i", (Integer) v.getTag());
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
			}

		}

	}

	private void GetReplyData() {

		// Replies are looked up by the shown message's infoId.
		String url = "https://www.school-msg.example/message_texts/replied?message_id=" + messageItem.infoId;
		ToastUtils.setLog("3222" + url);
		// Same three headers as in GetSendReply: the session token, the role mapped to Teacher or
		// Student, and a JSON Accept.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray array) {
				// No dialog is shown before this fetch in initDatas, so mDialog may be null or
				// left over from earlier.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(array.toString());
				ToastUtils.setLog("3333" + array.toString());

				// Each array element becomes a MessageItem; sender name and avatar stay empty when
				// "sender" or its "cover" is absent, and the avatar path is prefixed with the
				// server host.
				if (array != null && array.length() > 0) {

					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.optJSONObject(i);

						int messageId = messageItem.infoId;
						String message = dataObject.optString("content");
						String time = dataObject.optString("reply_date");
						String sender = "";
						String icon = "";
						if (dataObject.optJSONObject("sender") != null) {
							sender = dataObject.optJSONObject("sender").optString("realname");
							if (dataObject.optJSONObject("sender").optJSONObject("cover") != null)
							icon = "https://www.school-msg.example" + dataObject.optJSONObject("sender").optJSONObject("cover").optString("url");
						}
						replyItem = new MessageItem();
						// The id comes from the page's own id field, not from the reply JSON.
						replyItem.id = id;
						replyItem.icon = icon;
						replyItem.infoId = messageId;
						replyItem.info = message;
						replyItem.time = time;
						replyItem.name = sender;

						replys.add(replyItem);
					}
				}
				// Posted even for an empty array, so the list refresh and input clearing happen
				// either way.
				mHandler.sendEmptyMessage(REFRESH_SEND_SUCCESS);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * 发送回复
	 */
	@SuppressWarnings("deprecation")
	private void GetSendReply() {
		ToastUtils.setLog("https://www.school-msg.example/message_texts/reply");
		// Body shape: {"reply": {mobile, content, teacher_id, sender_id, message_id}}, where
		// content is the current reply_Str.
		JSONObject json = new JSONObject();
		JSONObject reply = new JSONObject();
		try {
			reply.put("mobile", mobile);
			reply.put("content", reply_Str);
			reply.put("teacher_id", messageItem.senderId);
			reply.put("sender_id", id);
			reply.put("message_id", messageItem.infoId);
			json.put("reply", reply);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToastUtils.setLog("111------>" + json.toString());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.school-msg.example/message_texts/reply", json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				ToastUtils.setLog("333===" + jsonObject.toString());
				// Status 0 means the reply was stored; the returned reply object is added to the
				// list.
				if (jsonObject.optInt("status") == 0) {
					JSONObject jObject = jsonObject.optJSONObject("reply");
					replyItem = new MessageItem();
					replyItem.id = jObject.optInt("id");
					replyItem.info = jObject.optString("content");
					replyItem.infoId = jObject.optInt("message_id");
					replyItem.time = jObject.optString("reply_date");
					replyItem.name = jObject.optString("reply_name");
					replys.add(replyItem);
					mHandler.sendEmptyMessage(REFRESH_SEND_SUCCESS);
				} else {
					ToastUtils.setToast(mContext, R.string.server_fail_txt);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Volley can report a 200 or 201 response as an error, for example when parsing
				// its body fails, so the raw bytes are parsed here and given the same status check
				// and list update as onResponse.
				if (volleyError.networkResponse != null
						&& (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {
					byte[] bs = volleyError.networkResponse.data;
					// Decoded with the platform default charset.
					String result = new String(bs);
					JSONObject jsonObject = null;

					try {
						jsonObject = new JSONObject(result);
						ToastUtils.setLog("22------>" + jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A body that is not valid JSON leaves jsonObject null, and then no toast is
					// shown.
					if (jsonObject != null) {
						int status = jsonObject.optInt("status");
						if (status == 0) {
							replyItem = new MessageItem();
							JSONObject jObject = jsonObject.optJSONObject("reply");
							int id = jObject.optInt("id");
							String reply_name = jObject.optString("reply_name");
							String info = jObject.optString("content");
							int infoId = jObject.optInt("message_id");
							String time = jObject.optString("reply_date");
							jObject.optString("mobile");
							jObject.optInt("sender_id");
							jObject.optInt("teacher_id");

							replyItem.id = id;
							replyItem.info = info;
							replyItem.infoId = infoId;
							replyItem.time = time;
							replyItem.name = reply_name;
							replys.add(replyItem);
							mHandler.sendEmptyMessage(REFRESH_SEND_SUCCESS);
						} else {
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}

					}
				} else {
					ToastUtils.setToast(mContext, R.string.server_fail_txt);
				}
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	@Override
	public void onDestroy() {
		// Releases the player and clears the field before the base class tears down the activity.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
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

	/**
	 * Shared by the reply button and the voice row; the two identity checks pick the action.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == replyBtn) {
				// Stops both a never-edited (null) and an emptied input before any request is
				// made.
				if (TextUtils.isEmpty(reply_Str)) {
					ToastUtils.setToast(mContext, "抱歉,请输入回复内容");
					return;
				}
				// The loading dialog is stored in mDialog so both send callbacks can dismiss it.
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				GetSendReply();

			}

			if (v == voiceLine) {
				play();
			}
		}
	};

	/**
	 * Central refresh step: setText("") also fires the TextWatcher, resetting reply_Str to "", so
	 * a second send needs new text.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SEND_SUCCESS:
				editText.setText("");
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	// 以表单方式提交消息
	private String postSer() throws JSONException {
		BufferedReader in = null;
		String result = null;

		// The random boundary is given both to the entity and to the Content-Type header; the two
		// must match for the server to split the parts.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

		try {
			// Only the content part gets the default charset explicitly; the other parts use
			// StringBody's own default.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.defaultCharset());

			multipartEntity.addPart("message_text[content]", new StringBody(reply_Str, Charset.defaultCharset()));
			// Needs replyItem set by an earlier fetch or send, otherwise this line throws and the
			// method returns null.
			multipartEntity.addPart("message_text[schedule_date]", new StringBody(replyItem.time));
			multipartEntity.addPart("message_text[message_type]", new StringBody("1"));
			multipartEntity.addPart("message_text[system_type]", new StringBody("1"));
			multipartEntity.addPart("departments", new StringBody(departments));
			multipartEntity.addPart("klasses", new StringBody(classes));
			multipartEntity.addPart("teachers", new StringBody(teachers));
			multipartEntity.addPart("students", new StringBody(students));
			multipartEntity.addPart("message_attach_ids", new StringBody(ids));

			HttpPost request = new HttpPost("https://www.school-msg.example/message_texts");
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Blocking network call; it must not run on the main thread.
			HttpResponse response = httpClient.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");

			// Every line is followed by the platform separator, so a non-empty result ends with
			// one.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			result = sb.toString();

		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception el) {
					el.printStackTrace();
				}
			}
		} finally {
			// Runs on success and failure alike, closing the reader whichever path was taken.
			if (in != null) {
				try {
					in.close();
				} catch (Exception el) {
					el.printStackTrace();
				}
			}
		}

		// The response body text, or null if building, sending or reading failed.
		return result;

	}

}
