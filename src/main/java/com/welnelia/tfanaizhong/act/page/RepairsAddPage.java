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
import android.text.TextUtils;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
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
 * 报修提交：地点、描述、审核人、照片
 */
public class RepairsAddPage extends BaseActPage {
	private NavigationBarView headView;
	//报修地点
	private EditText titleEt;
	//报修描述
	private EditText infoEt;
	//提交时读取的输入内容，供上传线程使用
	private String title_Str, info_Str;
	//提交按钮
	private Button okBtn;
	//图片集合布局
	private LinearLayout imageLine;
	//图片添加按钮
	private ImageView imageAddBtn;
	//图片存储路径
	private String file_url = "/welnelia/image/repairs/";
	//图片名字
	private String crop_imageName;
	//图片地址
	private String imageUrl;
	//裁切图片文件夹存储路径
	private String crop_image = "/welnelia/image/repairs/repairs";
	private Dialog dialog;
	//图片列表
	private List<String> photos = new ArrayList<String>();

	//审核人按钮
	private RelativeLayout auditBtn;
	private TextView auditTv;
	private CustomListDialog leadDialog;
	//审核人列表
	private List<ListItem> leads = new ArrayList<ListItem>();
	private ListItem leadItem;
	//审核人对话框已打开、等待数据
	private boolean isLead;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LEAD_TAG:
				leadDialog.setDatas(leads);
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
				int messageCode = jsonObject == null ? -1 : jsonObject.optInt("status");
				if (messageCode == 0) {
					//发送广播
					Intent intent = new Intent(WelneLia.BROADCAST_REPAIRS_TAG);
					sendBroadcast(intent);
					finish();
				}
				break;
			case REFRESH_COMMIT_FAIl:
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "抱歉，保存失败");
				break;

			default:
				break;
			}
		};
	};
	private static final int REFRESH_LEAD_TAG = 1;
	private static final int REFRESH_COMMIT_SUCCESS = 2;
	private static final int REFRESH_COMMIT_FAIl = 3;

	@Override
	public int setLayoutResId() {
		return R.layout.act_repairs_add_page;
	}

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
		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));

		auditBtn = (RelativeLayout) findViewById(R.id.repairsAudit_rl);
		auditBtn.setOnClickListener(onClickListener);
		auditTv = (TextView) findViewById(R.id.repairsAudit_tv);

		GETLeadData();

		leadDialog = new CustomListDialog(mContext, leads);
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
				crop_imageName = new StringBuilder().append(crop_image).append(String.valueOf(new Date().getTime())).append(".png").toString();
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext, crop_imageName);
				dialog.show();
			}
			if (v == auditBtn) {
				CustomListDialog.createDialog();
				leadDialog.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {

					@Override
					public void getCurrentItem(ListItem item) {
						leadItem = item;
						auditTv.setText(item.name);
					}
				});
				// 列表为空时重新获取，返回后刷新已打开的对话框
				if (leads.size() == 0) {
					isLead = true;
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GETLeadData();
				}
			}
		}
	};

	private void commit() {
		title_Str = titleEt.getText().toString();
		info_Str = infoEt.getText().toString();
		if (TextUtils.isEmpty(title_Str)) {
			ToastUtils.setToastLong(mContext, "抱歉，请填写报修地点");
		} else if (TextUtils.isEmpty(info_Str)) {
			ToastUtils.setToastLong(mContext, "抱歉，请填写报修描述");
		} else if (leadItem == null) {
			ToastUtils.setToastLong(mContext, "抱歉，请选择审核人");
		} else {
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String result = postSer();
						if (result != null && result.length() > 0) {
							mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS, result).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(REFRESH_COMMIT_FAIl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void addImageView(Bitmap photo) {
		photos.add(imageUrl);
		final String photoUrl = imageUrl;
		final View mView = LayoutInflater.from(this).inflate(R.layout.item_image_crop, null);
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
	 * 移除图片，不再上传
	 */
	private void clearPhotos(String url) {
		photos.remove(url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//拍照
		case WelneLia.CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					Toast.makeText(RepairsAddPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				startImageAction(Uri.fromFile(new File(imageUrl)), 300, 200,
						2, true);
			}
			break;
		//相册
		case WelneLia.IMAGE_REQUEST_CODE:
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
					Toast.makeText(RepairsAddPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}

				startImageAction(data.getData(), 300, 200,
						2, true);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(RepairsAddPage.this, "照片获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		//裁切结果
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			if (data == null) {
				Toast.makeText(RepairsAddPage.this, "取消选择",
						Toast.LENGTH_SHORT).show();
			} else {
				saveCropAvator(data);
			}
			break;
		default:
			break;
		}

	}

	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		Intent intent = null;
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	private void saveCropAvator(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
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
	 * 获取审核人列表
	 */
	private void GETLeadData() {
		String url = WelneLia.VOCATE_AUDIT_URL + schoolId + "/audit_teachers";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					public void onResponse(String jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject != null) {
							JSONArray array = null;
							try {
								array = new JSONArray(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							leads.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								int id = object.optInt("id");
								String name = object.optString("realname");
								ListItem item = new ListItem();
								item.id = id;
								item.name = name;
								leads.add(item);
							}
							if (isLead) {
								isLead = false;
								mHandler.sendEmptyMessage(REFRESH_LEAD_TAG);
							}
						}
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
	 * 上传报修及照片，失败返回 null
	 * @throws JSONException
	 */
	private String postSer() throws JSONException {
		String BOUNDARY = UUID.randomUUID().toString();
		BufferedReader in = null;
		String result = null;
		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					BOUNDARY, Charset.defaultCharset());
			multipartEntity.addPart("repair[location]", new StringBody(title_Str, Charset.defaultCharset()));
			multipartEntity.addPart("repair[description]", new StringBody(info_Str, Charset.defaultCharset()));
			multipartEntity.addPart("repair[duty_id]", new StringBody(leadItem.id + ""));
			// 照片文件
			for (int i = 0; i < photos.size(); i++) {
				File file = new File(photos.get(i));
				FileBody fileBody = new FileBody(file);
				multipartEntity.addPart("attachs[]", fileBody);
			}
			HttpPost request = new HttpPost(WelneLia.REPAIRS_LIST_URL);
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			HttpResponse response = new DefaultHttpClient().execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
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
		return result;
	}
}
