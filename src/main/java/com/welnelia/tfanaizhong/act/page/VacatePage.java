/*
 * Collects a leave request (reason text, start and end date-times, a leave type, an approver
 * picked from a server list, and optional cropped photos) and posts it as a multipart form. The
 * approver list is fetched with Volley during page setup, and again when the picker is opened
 * while the list is still empty. A photo goes from camera or gallery to the crop activity, then to
 * saveCropAvatar and addImageView, which records its file path for upload. commit checks the
 * fields, runs postSer on a worker thread and passes the response text to the main-thread handler,
 * which broadcasts and closes the page when the JSON status is 0.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomDateTimeVacateDialog;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.dialog.CustomPhotoDialog;
import com.welnelia.tfanaizhong.dialog.CustomVacateTypeDialog;
import com.welnelia.tfanaizhong.utils.FileUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：申请请假界面
 */
public class VacatePage extends BaseActPage {

	// 界面相关控件
	// headView
	private NavigationBarView headView;
	/**
	 * Clickable rows that open the pickers; each chosen value is shown in the matching TextView
	 * declared below.
	 */
	private RelativeLayout timeStartBtn, timeEndBtn, typeBtn, leadBtn;
	private TextView timeStartTv, timeEndTv, timeTotalTv, typeTv, leadTv,
			editLengthTv;
	private EditText editText;
	private LinearLayout imageLine;
	private ImageView imageBtn;
	private Button okBtn;

	// 图像存放地址
	private String file_url = "/welnelia/image/vote/";
	/**
	 * Base relative name for crop output files; each add-image tap appends a millisecond timestamp
	 * and ".png" to it, so every photo gets its own file.
	 */
	private String crop_image = file_url + "image";

	private Dialog dialog;

	/**
	 * Empty until a date dialog reports a choice, and commit treats empty as not chosen; values
	 * are parsed later with the pattern "yyyy-MM-dd HH:mm".
	 */
	private String initStartDate = "";// 初始化开始日期
	private String initEndDate = "";// 初始化结束日期

	// 功能相关
	private String info_Str;// 编辑的文字

	// 图片
	private String crop_imageName;
	/**
	 * Absolute path of the photo now being taken and cropped. It is set on each add-image tap and
	 * then reused by the camera result, the crop output and addImageView, so only one photo is
	 * handled at a time.
	 */
	private String imageUrl;
	/**
	 * Relative file names, added in step with photos.
	 */
	private List<String> photoName = new ArrayList<String>();
	/**
	 * Absolute file paths sent by postSer, each as its own attachs[] part.
	 */
	private List<String> photos = new ArrayList<String>();

	/**
	 * Leave type id from the type dialog; 0 means none chosen and stops commit.
	 */
	private int type = 0;

	/**
	 * Loading dialog shared by the approver reload and the submit; each path dismisses it when its
	 * result arrives.
	 */
	private Dialog mDialog;
	private CustomListDialog customListDialog;
	/**
	 * Null until the user picks an approver, which stops commit; its id is sent as
	 * audit_teacher_id.
	 */
	private ListItem mitem;// 审核人

	/**
	 * Approver list, filled in place by GETListData. The same list object is handed to
	 * customListDialog.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();

	/**
	 * Ensures the handler pushes items to the dialog only after the first successful load; later
	 * reloads refill the shared list without sending a refresh message.
	 */
	private boolean firstLoaded;

	private RequestQueue mRequestQueue;
	private static final int REFRESH_LIST_TAG = 1;
	private static final int REFRESH_COMMIT_SUCCESS = 2;
	private static final int REFRESH_COMMIT_FAIL = 3;
	/**
	 * Bound to the thread that constructs the page, so worker-thread results can safely touch
	 * views and dialogs here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_LIST_TAG:
				// Volley delivers responses on the main thread after initView has returned, so
				// customListDialog has been created by the time this runs.
				customListDialog.setDatas(items);
				break;

			case REFRESH_COMMIT_SUCCESS:
				mDialog.dismiss();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());

				// An unparseable response gives -1, which, like any other non-zero status, leaves
				// the page open with only a log line.
				int messageStatus = jsonObject != null ? jsonObject
						.optInt("status") : -1;

				if (messageStatus == 0) {
					// Tells listening screens that a leave was added, before this page closes.
					Intent intent = new Intent(
							"com.welnelia.tfanaizhong.broadcast.add.vacate");
					sendBroadcast(intent);
					finish();
				}

				break;
			case REFRESH_COMMIT_FAIL:
				mDialog.dismiss();
				// Sent when postSer returns null or an empty string. postSer returns null whenever
				// its request throws.
				ToastUtils.setToast(mContext, "抱歉，保存失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_vacate_page;
	}

	@Override
	public void initView() {
		super.initView();

		// headView
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		timeStartBtn = (RelativeLayout) findViewById(R.id.vacateTimeStart_rl);
		timeStartBtn.setOnClickListener(onClickListener);
		timeStartTv = (TextView) findViewById(R.id.vacateTimeStart_tv);
		timeEndBtn = (RelativeLayout) findViewById(R.id.vacateTimeEnd_rl);
		timeEndBtn.setOnClickListener(onClickListener);
		timeEndTv = (TextView) findViewById(R.id.vacateTimeEnd_tv);
		timeTotalTv = (TextView) findViewById(R.id.vacateTimeTotal_tv);
		typeBtn = (RelativeLayout) findViewById(R.id.vacateType_rl);
		typeBtn.setOnClickListener(onClickListener);
		typeTv = (TextView) findViewById(R.id.vacateType_tv);
		leadBtn = (RelativeLayout) findViewById(R.id.vacatelead_rl);
		leadBtn.setOnClickListener(onClickListener);
		leadTv = (TextView) findViewById(R.id.vacateLead_tv);
		editLengthTv = (TextView) findViewById(R.id.vacateEditLenght_tv);
		editText = (EditText) findViewById(R.id.vacateEdit_et);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Kept in sync with every edit so that commit can test for an empty reason.
				info_Str = arg0.toString();
				// Shows the counter, e.g. 12 characters gives "12 / 200"; the watcher itself does
				// not cap the length.
				editLengthTv.setText(arg0.length() + " / 200");
			}
		});
		imageLine = (LinearLayout) findViewById(R.id.vacateImageList_line);
		imageBtn = (ImageView) findViewById(R.id.vacateAddImage_Btn);
		imageBtn.setOnClickListener(onClickListener);
		okBtn = (Button) findViewById(R.id.vacateOk_btn);
		okBtn.setOnClickListener(onClickListener);

		// Creates the photo directory before any crop tries to write a file into it.
		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));

		mRequestQueue = Volley.newRequestQueue(mContext);
		// The request is only queued here, so the dialog created on the next line exists before
		// the response is delivered.
		GETListData();
		customListDialog = new CustomListDialog(mContext, items);
	}

	private void commit() {
		// Checks run in order, and the first missing field shows its toast and stops the submit.
		if (TextUtils.isEmpty(info_Str)) {

			ToastUtils.setToastLong(mContext, "抱歉，请填写请假原因");
		} else if (TextUtils.isEmpty(initStartDate)) {

			ToastUtils.setToastLong(mContext, "抱歉，请选择请假开始日期");
		} else if (TextUtils.isEmpty(initEndDate)) {

			ToastUtils.setToastLong(mContext, "抱歉，请选择请假结束日期");
		} else if (type == 0) {

			ToastUtils.setToastLong(mContext, "抱歉，请选择请假类型");
		} else if (mitem == null) {

			ToastUtils.setToastLong(mContext, "抱歉，请选择审核人");
		} else {
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");

			// The blocking HTTP call runs off the main thread. Its result goes back through
			// mHandler because the dialogs and views must be changed on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String result = postSer();
						ToastUtils.setLog("提交请假请求返回结果:===" + result);
						// A null or empty result counts as a failure.
						if (result != null && result.length() > 0) {
							mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS,
									result).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(REFRESH_COMMIT_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * GETs the approver list for the school. Auth headers come from the base page's token and
	 * role, where role 1 is sent as Teacher and anything else as Student.
	 */
	private void GETListData() {

		String url = "https://www.campus-portal.example/schools/" + schoolId
				+ "/audit_teachers";
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", (role == 1 ? "Teacher" : "Student"));
		headers.put("Accept", "application/json");

		StringRequest request = new StringRequest(url,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// mDialog is only non-null if a submit or a picker-triggered reload has already
				// shown it.
				if (null != mDialog) {
					mDialog.dismiss();
				}

				ToastUtils.setLog(response.toString());

				if (response != null) {

					JSONArray array = null;
					try {
						array = new JSONArray(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Clearing first keeps repeated loads from adding duplicates.
					items.clear();
					for (int i = 0; array != null && i < array.length(); i++) {

						JSONObject object = array.optJSONObject(i);

						// Each element is an object that gives an id and a realname.
						int id = object.optInt("id");
						String name = object.optString("realname");

						ListItem item = new ListItem();
						item.id = id;
						item.name = name;
						items.add(item);
					}
					if (!firstLoaded) {
						firstLoaded = true;
						mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (null != mDialog) {
					mDialog.dismiss();
				}

				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}) {

			// Volley calls this to attach the auth headers to the GET.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				return headers;
			}
		};
		mRequestQueue.add(request);

	}

	private String postSer() throws JSONException {

		// One random UUID serves as the multipart boundary in both the entity and the Content-Type
		// header, so the server splits the parts at the same marker.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
														// 随机生成

		String result = null;
		BufferedReader in = null;
		try {
			JSONObject maps = new JSONObject();

			maps.put("leave_type", type + "");
			maps.put("reason", info_Str.toString());
			maps.put("start_date", initStartDate);
			maps.put("end_date", initEndDate);
			maps.put("audit_teacher_id", mitem.id + "");
			maps.put("send_id", id + "");
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
					Charset.defaultCharset());

			// Fields use leave[...] names, so the server receives them grouped under one leave
			// object.
			multipartEntity.addPart("leave[leave_type]", new StringBody(type
					+ ""));
			multipartEntity.addPart("leave[reason]", new StringBody(info_Str,
					Charset.defaultCharset()));
			multipartEntity.addPart("leave[start_date]", new StringBody(
					initStartDate));
			multipartEntity.addPart("leave[end_date]", new StringBody(
					initEndDate));
			multipartEntity.addPart("leave[audit_teacher_id]", new StringBody(
					mitem.id + ""));
			multipartEntity.addPart("leave[send_id]", new StringBody(id + ""));

			for (int i = 0; i < photos.size(); i++) {
				File file = new File(photos.get(i));
				FileBody fileBody = new FileBody(file);
				multipartEntity.addPart("attachs[]", fileBody);
			}

			HttpPost request = new HttpPost(
					"https://www.campus-portal.example/leaves");
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", (role == 1 ? "Teacher" : "Student"));
			request.addHeader("Content-Type", "multipart/form-data; boundary="
					+ BOUNDARY);
			request.addHeader("Accept", "application/json");

			request.setEntity(multipartEntity);

			// Blocking execute; this is why commit calls postSer from a worker thread.
			HttpResponse response = new DefaultHttpClient().execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line gets the platform separator added back, so a non-empty result always ends
			// with one.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}

			in.close();

			// Only set after the whole body has been read; any exception above leaves result null.
			result = sb.toString();

		} catch (Exception e) {

		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {

			case R.id.vacateType_rl:

				// The callback stores the chosen id in type and shows its name.
				final CustomVacateTypeDialog typeDialog = new CustomVacateTypeDialog();

				typeDialog.createDialog(mContext);

				typeDialog
						.setOnRefreshTypeListener(new CustomVacateTypeDialog.OnRefreshTypeListener() {

							@Override
							public void getType(int typeid, String typeName) {

								type = typeid;

								typeTv.setText(typeName);
							}
						});

				break;

			case R.id.vacateTimeStart_rl:

				// Passing the current value lets the picker open at the earlier choice;
				// screenWidth comes from the base page.
				CustomDateTimeVacateDialog customDateTimeDialog = new CustomDateTimeVacateDialog(
						VacatePage.this, initStartDate, screenWidth);
				customDateTimeDialog.dateTimePickDialog(timeStartTv);
				customDateTimeDialog
						.setOnRefreshDateTime(new CustomDateTimeVacateDialog.OnRefreshVacateDateTime() {

							@Override
							public void getDateTime(String date) {

								initStartDate = date;
							}
						});
				break;

			case R.id.vacateTimeEnd_rl:

				CustomDateTimeVacateDialog customDateTimeEndDialog = new CustomDateTimeVacateDialog(
						VacatePage.this, initEndDate, screenWidth);
				customDateTimeEndDialog.dateTimePickDialog(timeEndTv);
				customDateTimeEndDialog
						.setOnRefreshDateTime(new CustomDateTimeVacateDialog.OnRefreshVacateDateTime() {

							@Override
							public void getDateTime(String date) {

								// The end date is stored before the difference is computed, so it
								// is kept even if parsing fails.
								initEndDate = date;

								try {
									ToastUtils.setLog("initStartDate = "
											+ initStartDate);
									ToastUtils.setLog("initEndDate   =  "
											+ initEndDate);
									// If no start has been chosen, parsing the empty string throws
									// ParseException, which is caught, and the total label stays
									// unchanged.
									Date startDate = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm")
											.parse(initStartDate);
									Date endDate = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm")
											.parse(initEndDate);
									long diff = endDate.getTime()
											- startDate.getTime();

									// Whole days and leftover hours, with minutes dropped: a
									// 30-hour gap is 108,000,000 ms, which gives day 1 and hour 30
									// % 24 = 6, shown as 共1天6小时.
									int day = (int) (diff / (24 * 60 * 60 * 1000));

									long hour = (diff / (60 * 60 * 1000) % 24);
									// A negative difference means the end is before the start.
									if (diff >= 0) {
										timeTotalTv.setText("共" + day + "天" + hour
												+ "小时");
									} else {
										timeTotalTv.setText("请选择正确的日期！");
									}

								} catch (ParseException e) {

									e.printStackTrace();
								}

							}
						});
				break;

			case R.id.vacateAddImage_Btn:

				// A fresh timestamped name on each tap stops a new photo from overwriting an
				// earlier one.
				crop_imageName = crop_image + (new Date().getTime() + "")
						+ ".png";

				imageUrl = FileUtils.getUrl(mContext, crop_imageName);

				// The photo dialog gets the file name; the camera or gallery result comes back
				// through onActivityResult.
				dialog = CustomPhotoDialog.createDialog(mContext,
						crop_imageName);

				dialog.show();

				break;

			case R.id.vacatelead_rl:
				// The static createDialog is called first, then the shared instance gets its title
				// and item callback.
				CustomListDialog.createDialog();
				customListDialog.setTitleText("选择审核人");
				customListDialog
						.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {

							@Override
							public void getCurrentItem(ListItem item) {

								mitem = item;

								leadTv.setText(item.name);
							}
						});

				// An empty list means no load has filled it yet or the server returned none, so
				// the loading dialog is shown and the fetch runs again.
				if (items.size() == 0) {
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GETListData();
				}

				break;

			case R.id.vacateOk_btn:

				commit();

				break;

			default:
				break;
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

	// 图片
	private void addImageView(Bitmap photo) {

		// Copies the current imageUrl, because the next add-image tap overwrites the field.
		photos.add(imageUrl);

		photoName.add(crop_imageName);

		// 记住本张图片的路径，删除时只移除这一张
		final String photoUrl = imageUrl;

		// Each thumbnail is inflated on its own; its clear icon removes both its path from the
		// uploads and its view from the row.
		final View mView = LayoutInflater.from(this).inflate(
				R.layout.item_image_crop, null);

		ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
		imageIv.setImageBitmap(photo);
		ImageView clearIv = (ImageView) mView.findViewById(R.id.imageClear_iv);
		clearIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clearPhotos(photoUrl);

				imageLine.removeView(mView);
			}
		});

		imageLine.addView(mView);

	}

	/**
	 * Drops the entries whose path equals url.
	 */
	private void clearPhotos(String url) {

		for (int i = 0; i < photos.size(); i++) {

			if (photos.get(i).equals(url)) {

				photos.remove(url);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The camera and gallery codes come from WelneLia; 2 is the crop request code that
		// startImageAction uses.
		switch (requestCode) {
		/**
		 * 拍照的请求标志
		 */
		case WelneLia.CAMERA_REQUEST_CODE:
			/**
			 * 从相机返回的数据
			 */
			if (resultCode == Activity.RESULT_OK) {
				// 判断是否有SD卡
				if (FileUtils.hasSdcard()) {
					// The camera wrote to imageUrl, and that file is now cropped into the same
					// path.
					startImageAction(Uri.fromFile(new File(imageUrl)),
							2, true);
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		/**
		 * 从相册返回的数据
		 */
		case WelneLia.IMAGE_REQUEST_CODE:
			/**
			 * 从相册返回的数据
			 */
			if (data != null) {
				// 得到图片的全路径

				if (resultCode == Activity.RESULT_OK) {

					/** SD卡是否可用 */
					if (FileUtils.hasSdcard()) {
						// The gallery Uri is cropped, with the output written to imageUrl.
						startImageAction(data.getData(),
								2, true);
					} else {
						if (dialog != null)

						{
							dialog.dismiss();
						}
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				} else {

					if (dialog != null) {
						dialog.dismiss();
					}

					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			break;

		/**
		 * 裁剪后的数据
		 */
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			// The crop activity returning no intent is treated as a cancel.
			if (data == null) {
				Toast.makeText(this, "取消选择", Toast.LENGTH_SHORT).show();
			} else {
				saveCropAvatar(data);
			}
			break;
		}
	}

	/**
	 * 裁剪图片的Action
	 * 
	 * @param uri
	 *            作为功能的Uri
	 * @param req
	 *            传递请求码
	 * @param isCrop
	 *            是否需要裁剪
	 */
	private void startImageAction(Uri uri, int req, boolean isCrop) {
		Intent intent = null;
		if (isCrop) {
			// Every call here passes isCrop true; the other branch would open a content picker.
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// With return-data false the crop activity writes to EXTRA_OUTPUT instead of returning a
		// bitmap, so saveCropAvatar usually decodes imageUrl.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, req);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void saveCropAvatar(Intent data) {

		Bundle extras = data.getExtras();
		// With no extras nothing is added, even if a cropped file was written.
		if (extras != null) {
			// Uses a "data" bitmap when the crop activity returned one, and otherwise decodes the
			// file at imageUrl.
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Bitmap bm = BitmapFactory.decodeFile(imageUrl);
				
				addImageView(bm);
			} else {

				addImageView(photo);
			}
		}

	}

	// Bitmap to byte array

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
