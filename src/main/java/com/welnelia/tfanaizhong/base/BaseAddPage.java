/*
 * Base for submit pages that send a title, a body and optional cropped photos. A subclass supplies
 * the layout, a refusal check and the form fields. The base reads the inputs and runs the check,
 * then posts the fields and photo files as one multipart request on a worker thread and hands the
 * reply to mHandler on the main thread. Photos come from the camera or gallery through
 * CustomPhotoDialog and pass through the system crop activity, which writes to imageUrl. Each
 * photo is kept in photos as a file path and shown as a removable thumbnail. A reply whose status
 * is 0 sends the broadcast and closes the page.
 */
package com.welnelia.tfanaizhong.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.dialog.CustomPhotoDialog;
import com.welnelia.tfanaizhong.utils.FileUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带照片的提交页（学校动态、报修）基类：标题与内容输入框（title_et、info_et）、拍照或相册裁切的照片、提交按钮；
 * 表单与照片以 multipart 上传，成功后发出广播并关闭
 */
public abstract class BaseAddPage extends BaseActPage {
	private NavigationBarView headView;
	//标题、内容
	private EditText titleEt, infoEt;
	//提交时读取的输入内容，供上传线程使用
	protected String title_Str, info_Str;
	//提交按钮
	private Button okBtn;
	//图片集合布局
	private LinearLayout imageLine;
	//图片添加按钮
	private ImageView imageAddBtn;
	//图片存储路径
	private String file_url;
	//图片名字
	private String crop_imageName;
	//图片地址
	private String imageUrl;
	//裁切图片文件夹存储路径
	private String crop_image;
	/**
	 * The photo source dialog, kept so each activity result path can dismiss it.
	 */
	private Dialog dialog;
	//图片列表
	private List<String> photos = new ArrayList<String>();
	//提交地址、成功后发出的广播
	private String url, broadcast;
	/**
	 * Created along with the activity, so it is bound to the main looper, and its messages may
	 * touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SUCCESS only means the upload returned a non-empty body; the server's status field
			// decides the outcome. Unparsable JSON becomes -1, and any non-zero status just
			// dismisses the loading dialog, without a message or closing the page.
			case REFRESH_COMMIT_SUCCESS:
				mDialog.dismiss();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				int messageCode = jsonObject == null ? -1 : jsonObject.optInt("status");
				if (messageCode == 0) {
					//发送广播
					Intent intent = new Intent(broadcast);
					sendBroadcast(intent);
					finish();
				}
				break;
			case REFRESH_COMMIT_FAIL:
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，保存失败");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Used only as message codes between the upload thread and mHandler.
	 */
	private static final int REFRESH_COMMIT_SUCCESS = 2;
	private static final int REFRESH_COMMIT_FAIL = 3;

	/**
	 * @param folder 图片目录名
	 * @param url 提交地址
	 * @param broadcast 提交成功后发出的广播
	 */
	protected BaseAddPage(String folder, String url, String broadcast) {
		// Example: folder "news" gives file_url "/welnelia/image/news/" and crop_image
		// "/welnelia/image/news/news", the prefix for each cropped image name.
		file_url = "/welnelia/image/" + folder + "/";
		crop_image = file_url + folder;
		this.url = url;
		this.broadcast = broadcast;
	}

	/**
	 * 提交前的检查：不能提交时返回提示，能提交时返回 null
	 */
	protected abstract String refusal();

	/**
	 * 上传的表单字段（照片另加为 attachs[]）
	 */
	protected abstract Map<String, String> fields();

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		titleEt = (EditText) findViewById(R.id.title_et);
		infoEt = (EditText) findViewById(R.id.info_et);

		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(onClickListener);

		imageLine = (LinearLayout) findViewById(R.id.imageList_line);
		imageAddBtn = (ImageView) findViewById(R.id.imageAdd_Btn);
		imageAddBtn.setOnClickListener(onClickListener);
		// Creates the image folder, with its path resolved through FileUtils.getUrl, before any
		// photo is saved into it.
		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));
	}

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
			if (v == okBtn) {
				commit();
			}
			if (v == imageAddBtn) {
				// Each tap makes a fresh name. For example, crop_image plus a timestamp of 12345
				// gives "/welnelia/image/news/news12345.png", so earlier photos are not
				// overwritten. imageUrl keeps the resolved path that the camera result and the
				// crop use later.
				crop_imageName = new StringBuilder().append(crop_image).append(String.valueOf(new Date().getTime())).append(".png").toString();
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext, crop_imageName);
				dialog.show();
			}
		}
	};

	private void commit() {
		// Read on the main thread into fields, so refusal, fields and the worker thread all see
		// the same snapshot.
		title_Str = titleEt.getText().toString();
		info_Str = infoEt.getText().toString();
		String refusal = refusal();
		if (refusal != null) {
			ToastUtils.setToastLong(mContext, refusal);
		} else {
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
			// Built before the thread starts, so subclass state is read on the main thread.
			final Map<String, String> fields = fields();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = postSer(fields);
					if (result != null && result.length() > 0) {
						// mHandler carries the result back to the main thread, where the dialog
						// and views may be touched.
						mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS, result).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(REFRESH_COMMIT_FAIL);
					}
				}
			}).start();
		}
	}

	private void addImageView(Bitmap photo) {
		photos.add(imageUrl);
		// Copied into a final local because the next added photo replaces imageUrl, and removal
		// must target this photo's own path.
		final String photoUrl = imageUrl;
		final View mView = LayoutInflater.from(this).inflate(R.layout.item_image_crop, null);
		ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
		imageIv.setImageBitmap(photo);
		ImageView clearIv = (ImageView) mView.findViewById(R.id.imageClear_iv);
		clearIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//移除图片，不再上传
				photos.remove(photoUrl);
				// Removing the path and the view together keeps photos and the shown thumbnails in
				// step.
				imageLine.removeView(mView);
			}
		});
		imageLine.addView(mView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//拍照
		case WelneLia.CAMERA_REQUEST_CODE:
			// A non-OK camera result does nothing and leaves the photo dialog open.
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					Toast.makeText(mContext, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The camera wrote its picture to imageUrl, and the crop writes its output back to
				// that same file.
				startImageAction(Uri.fromFile(new File(imageUrl)), 2);
			}
			break;
		//相册
		case WelneLia.IMAGE_REQUEST_CODE:
			// A cancelled pick returns no data; the dialog is closed and nothing else happens.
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
					Toast.makeText(mContext, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}

				startImageAction(data.getData(), 2);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(mContext, "照片获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		//裁切结果
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			// The crop is asked not to return data, so the result Intent only signals completion;
			// saveCropAvatar reads the picture from imageUrl.
			if (data == null) {
				Toast.makeText(mContext, "取消选择",
						Toast.LENGTH_SHORT).show();
			} else {
				saveCropAvatar(data);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 裁切照片，输出到 imageUrl
	 */
	private void startImageAction(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// return-data false keeps the cropped bitmap out of the result Intent; the image goes to
		// the output file instead.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	private void saveCropAvatar(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// With no inline bitmap, the cropped file at imageUrl is decoded; if extras is null,
			// no photo is added at all.
			if (photo == null) {
				//从裁切输出文件读取
				Bitmap bm = BitmapFactory.decodeFile(imageUrl);
				addImageView(bm);
			} else {
				addImageView(photo);
			}
		}
	}

	/**
	 * 上传表单字段及照片，失败返回 null
	 */
	private String postSer(Map<String, String> fields) {
		// A random boundary separates the parts and is repeated in the Content-Type header.
		String BOUNDARY = UUID.randomUUID().toString();
		BufferedReader in = null;
		String result = null;
		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					BOUNDARY, Charset.defaultCharset());
			// Fields are added in the map's iteration order; subclasses use LinkedHashMap, so
			// their insertion order is kept.
			for (Map.Entry<String, String> field : fields.entrySet()) {
				multipartEntity.addPart(field.getKey(), new StringBody(field.getValue(), Charset.defaultCharset()));
			}
			// 照片文件
			for (int i = 0; i < photos.size(); i++) {
				File file = new File(photos.get(i));
				FileBody fileBody = new FileBody(file);
				// Every photo goes under the same name, attachs[], so the server receives them as
				// one array.
				multipartEntity.addPart("attachs[]", fileBody);
			}
			HttpPost request = new HttpPost(url);
			request.addHeader("SECAuthorization", token);
			// role 1 is sent as Teacher and any other value as Student.
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			// This is blocking network I/O, so it must run off the main thread, as commit
			// arranges. The HTTP status is not read; only the body is returned.
			HttpResponse response = new DefaultHttpClient().execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				// The platform separator is appended after every line, so a two-line body ends
				// with a trailing separator.
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
			// 失败时返回 null
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Any exception leaves this null. An empty body gives an empty string, which commit also
		// treats as failure.
		return result;
	}
}
