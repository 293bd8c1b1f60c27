/*
 * Collects a hygiene feedback record (a description, one check type, a class and grade, a
 * responsible person and any cropped photos) and posts it as one multipart form. Type tiles come
 * from initDate and from user additions, class and grade come back from ClassPage through
 * onActivityResult, and responsible people are loaded over Volley into the leads list that
 * leadDialog shares. A photo goes from camera or gallery to a crop into imageUrl (request code 2),
 * then through saveCropAvatar to addImageView, which adds its path to photos. commit checks the
 * required fields and runs postSer on a worker thread. mHandler brings the result back to the main
 * thread, where status 0 broadcasts, sets RESULT_OK and closes the page.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.welnelia.tfanaizhong.adapter.PieceAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomAddOptionsDialog;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.dialog.CustomPhotoDialog;
import com.welnelia.tfanaizhong.utils.FileUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.ChildGridView;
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
 * 卫生反馈提交
 */
public class HygieneAddPage extends BaseActPage {
	private int flags;
	
	private NavigationBarView headView;
	//输入框
	private EditText infoEt;
	/**
	 * Latest text of infoEt, kept up to date by the TextWatcher; it stays null until the first
	 * edit, and commit treats null as empty.
	 */
	private String info_Str;
	//提交按钮
	private Button okBtn;
	//图片集合布局
	private LinearLayout imageLine;
	//图片添加按钮
	private ImageView imageAddBtn;
	//图片存储路径
	protected String file_url = "/welnelia/image/hygiene/";
	//图片名字
	private String crop_imageName;
	//图片地址
	private String imageUrl;
	//裁切图片文件夹存储路径
	protected String crop_image = "/welnelia/image/hygiene/hygiene";
	//反馈种类（纪律反馈 DisciplineAddPage 换成自己的）：标题、两个固定分类、描述为空时的提示、提交的记录名与负责人字段、提交地址
	protected String title = "卫生反馈";
	/**
	 * initDate gives types[0] id 1, checked at start, and types[1] id 2.
	 */
	protected String[] types = {"包干", "教室"};
	protected String infoHint = "抱歉，请填写卫生描述";
	/**
	 * Form field names are record + "[key]", for example health_check[description] and
	 * health_check[duty_person_id].
	 */
	protected String record = "health_check", dutyField = "duty_person_id";
	protected String postUrl = "https://www.school.example/health_checks";
	/**
	 * Photo source dialog from the last add-image click; each gallery or crop outcome dismisses
	 * it.
	 */
	private Dialog dialog;
	
	//负责人按钮
	private RelativeLayout leadBtn;
	private TextView leadTv;
	//分类集合
	private List<ListItem> lists = new ArrayList<ListItem>();
	private ChildGridView gridView;
	//用于装type数据的
	private PieceAdapter adapter;
	/**
	 * Selected type tile, sent as check_type (its id) and custom_type (its name); initDate sets it
	 * before any click can happen.
	 */
	private ListItem mItem;
	private CustomListDialog leadDialog;
	//负责人列表
	private List<ListItem> leads = new ArrayList<ListItem>();
	/**
	 * Chosen responsible person; commit refuses to submit while this is null.
	 */
	private ListItem leadItem;
	/**
	 * Set by the first successful lead load so that REFRESH_LEAD_TAG is sent once; later reloads
	 * refill leads in place.
	 */
	private boolean isLead;
	
	//班级、年级
	private ListItem classItem,gradeItem;
	private RelativeLayout classBtn;
	//班级显示
	private TextView classTv;
	//图片列表
	private List<String> photos = new ArrayList<String>();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the page, so these
	 * cases run on the main thread; the worker thread in commit posts here.
	 */
	private Handler mHandler = new Handler(){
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
				// A body that fails to parse counts as -1; only status 0 closes the page, and any
				// other code just removes the loading dialog.
				int messageCode = jsonObject == null ? -1 : jsonObject.optInt("status");
				if (messageCode == 0) {
					//发送广播
					Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.add.dishyg");
					sendBroadcast(intent);
					setResult(RESULT_OK, intent);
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
	private static final int REFRESH_LEAD_TAG = 1;
	private static final int REFRESH_COMMIT_SUCCESS = 2;
	private static final int REFRESH_COMMIT_FAIL = 3;
	@Override
	public int setLayoutResId() {
		return R.layout.act_hygiene_add_page;
	}
	@Override
	public void initView() {
		super.initView();
		flags = getIntent().getFlags();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setTitleText(title);
		
		infoEt = (EditText) findViewById(R.id.info_et);
		infoEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				info_Str = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(onClickListener);
		
		imageLine = (LinearLayout) findViewById(R.id.imageList_line);
		imageAddBtn = (ImageView) findViewById(R.id.imageAdd_Btn);
		imageAddBtn.setOnClickListener(onClickListener);
		// Creates the hygiene image folder at the path FileUtils.getUrl builds, so camera and crop
		// output have a place to go.
		FileUtils.makeFile(FileUtils.getUrl(mContext, file_url));
		
		leadBtn = (RelativeLayout) findViewById(R.id.lead_rl);
		leadBtn.setOnClickListener(onClickListener);
		leadTv = (TextView) findViewById(R.id.lead_tv);
		
		classBtn = (RelativeLayout) findViewById(R.id.class_rl);
		classBtn.setOnClickListener(onClickListener);
		classTv = (TextView) findViewById(R.id.class_tv);
		
		gridView = (ChildGridView) findViewById(R.id.gridview);
		adapter = new PieceAdapter(mContext, lists);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		
		initDate();
		GETLeadData();
		
		// leadDialog shares the leads list instance; Volley delivers responses on the main thread,
		// so the first response can only arrive after initView returns and leadDialog exists.
		leadDialog = new CustomListDialog(mContext, leads);
	}
	/**
	 * Builds the tiles as [types[0] checked, types[1], "+"], with "+" last, which the grid click
	 * listener relies on.
	 */
	private void initDate() {
		ListItem item = new ListItem();
		item.name = types[0];
		item.id = 1;
		item.isCheck = true;
		lists.add(item);
		mItem = item;
		
		ListItem item1 = new ListItem();
		item1.name = types[1];
		item1.id = 2;
		item1.isCheck = false;
		lists.add(item1);
		
		ListItem lItem = new ListItem();
		lItem.name = "+";
		lists.add(lItem);
		
		adapter.notifyDataSetChanged();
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
				// A click at millisecond 12345 gives /welnelia/image/hygiene/hygiene12345.png; the
				// timestamp gives each picture its own file, and imageUrl becomes the full path
				// that camera and crop write to.
				crop_imageName = new StringBuilder().append(crop_image).append(String.valueOf(new Date().getTime())).append(".png").toString();
				imageUrl = FileUtils.getUrl(mContext, crop_imageName);
				dialog = CustomPhotoDialog.createDialog(mContext, crop_imageName);
				dialog.show();
			}
			if (v == leadBtn) {
				CustomListDialog.createDialog();
				// Replaces the listener on each click; picking an entry stores it in leadItem and
				// shows its name.
				leadDialog.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {
					
					@Override
					public void getCurrentItem(ListItem item) {
						leadItem = item;
						leadTv.setText(item.name);
					}
				});
				// If the first load produced no leads, it retries behind a loading dialog that the
				// response or error listener dismisses.
				if (leads.size() == 0) {
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GETLeadData();
				}
			}
			if (v == classBtn) {
				Intent intent = new Intent(mContext,ClassPage.class);
				// CLASS_CODE is handled in onActivityResult, which reads the chosen class
				// and grade.
				startActivityForResult(intent, WelneLia.CLASS_CODE);
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any tile but the last selects that tile alone and clears the rest; the last position
			// is the "+" tile.
			if (position != lists.size()-1) {
				for (int i = 0; i < lists.size(); i++) {
					if (i == position) {
						lists.get(i).isCheck = true;
						mItem = lists.get(i);
					} else {
						lists.get(i).isCheck = false;
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				//弹出一个自定义的弹出框
				CustomAddOptionsDialog addOptionsDialog = new CustomAddOptionsDialog();
				addOptionsDialog.createDialog(mContext);
				addOptionsDialog.setOnRefreshAddListener(new CustomAddOptionsDialog.OnRefreshAddListener() {
					
					@Override
					public void addList(boolean isSuccess,ListItem item) {
						if (isSuccess) {
							for (int i = 0; i < lists.size(); i++) {
								lists.get(i).isCheck = false;
							}
							// Inserts before "+": [包干, 教室, +] becomes [包干, 教室, new, +], and the
							// new tile becomes the only checked one.
							lists.add(lists.size()-1, item);
							mItem = item;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};
	
	private void commit() {
		// The checks run in the order description, class, lead, and only the first missing one is
		// reported.
		if (TextUtils.isEmpty(info_Str)) {
			ToastUtils.setToastLong(mContext, infoHint);
		} else if (classItem == null) {
			ToastUtils.setToastLong(mContext, "抱歉，请选择年纪班级");
		} else if (leadItem == null) {
			ToastUtils.setToastLong(mContext, "抱歉，请选择负责人");
		} else {
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
			// postSer blocks on the network, so it runs off the main thread and reports through
			// mHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String result = postSer();
						// Any non-empty body, even an error reply, goes to the success case, which
						// then checks the status field; a null or empty result means postSer
						// failed.
						if (result != null && result.length() > 0) {
							mHandler.obtainMessage(REFRESH_COMMIT_SUCCESS,result).sendToTarget();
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
	
	private void addImageView(Bitmap photo) {
		// photoUrl holds this picture's path because imageUrl is overwritten on the next add
		// click; the clear button removes this path from photos and this view from imageLine.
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
		switch (requestCode) {
		// The camera result lands at imageUrl, which is then cropped in place.
		case WelneLia.CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (!FileUtils.hasSdcard()) {
					Toast.makeText(HygieneAddPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Crops the shot onto its own file at 300x200 with request code 2, so the result
				// arrives in case 2.
				startImageAction(Uri.fromFile(new File(imageUrl)), 300, 200,
						2, true);
			}
			break;
		// A gallery pick. The chosen URI is cropped into imageUrl.
		case WelneLia.IMAGE_REQUEST_CODE:
			// No data means the pick was abandoned; only the photo dialog is closed.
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
					Toast.makeText(HygieneAddPage.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}

				startImageAction(data.getData(), 300, 200,
						2, true);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(HygieneAddPage.this, "照片获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
			// Crop result from startImageAction; the photo dialog closes in every case, and a
			// missing intent is reported as a cancelled choice.
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				if (data == null) {
					Toast.makeText(HygieneAddPage.this, "取消选择",
							Toast.LENGTH_SHORT).show();
				} else {
					saveCropAvatar(data);
				}
				break;
			case WelneLia.CLASS_CODE:
				if (data != null) {
					classItem = (ListItem) data.getExtras().getSerializable(
							"class");
					gradeItem = (ListItem) data.getExtras().getSerializable(
							"grade");
					// Shows the grade name followed by the class name.
					classTv.setText(gradeItem.name + classItem.name);
				}
				
				break;

			default:
				break;
		}

	}
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		Intent intent = null;
		// Both calls here pass true, so the crop action is used; the crop extras below are set in
		// either branch.
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// With return-data false and an output URI, the crop writes to imageUrl instead of
		// returning a bitmap, and saveCropAvatar then decodes that file.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(imageUrl)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
 	}
	private void saveCropAvatar(Intent data) {
		Bundle extras = data.getExtras();
		// With no extras at all, no image is added.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				//从裁切输出文件读取
				addImageView(BitmapFactory.decodeFile(imageUrl));
			} else {
				addImageView(photo);
			}
		}
	}
	@SuppressWarnings("unchecked")
	private void GETLeadData() {
		String url = "https://www.school.example/schools/" + schoolId + "/audit_teachers";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// role 1 sends Teacher and any other value sends Student; postSer sends the same header
		// values.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(response.toString());
						if (response != null) {
							JSONArray array = null;
							try {
								array = new JSONArray(response);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							// The list is cleared only after the body parses, so a bad body keeps
							// the earlier leads; each entry gives an id and a realname.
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
							if (!isLead) {
								isLead = true;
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
	 * 上传照片相关
	 * @throws JSONException 
	 */
	private String postSer() throws JSONException {
		// One random boundary serves both the entity and the Content-Type header, so the two agree
		// on where parts split.
		String BOUNDARY = UUID.randomUUID().toString(); 
		BufferedReader in = null;
		String result = null;
		try {
		    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
	                BOUNDARY, Charset.defaultCharset());	    
		    // The type id and name both come from mItem; ids go as decimal text and the text
		    // fields use the platform default charset.
		    multipartEntity.addPart(record + "[check_type]", new StringBody(mItem.id+""));
		    multipartEntity.addPart(record + "[custom_type]", new StringBody(mItem.name,Charset.defaultCharset()));
		    multipartEntity.addPart(record + "[description]", new StringBody(info_Str,Charset.defaultCharset()));
		    multipartEntity.addPart(record + "[klass_id]", new StringBody(classItem.id+""));
		    multipartEntity.addPart(record + "[grade_id]", new StringBody(gradeItem.id+""));
		    multipartEntity.addPart(record + "[" + dutyField + "]", new StringBody(leadItem.id+""));
		    
		    // 照片文件
		    if (photos.size() > 0) {
		    	for (int i = 0; i < photos.size(); i++) {
			        File file = new File(photos.get(i));
			        FileBody fileBody = new FileBody(file);  
			        // Each photo path becomes its own attachs[] part, in the order the photos were
			        // added.
			        multipartEntity.addPart("attachs[]", fileBody);
				}
		    } 
		    HttpPost request = new HttpPost(postUrl);
	        request.addHeader("SECAuthorization", token);
	        request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
	        request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			// Creates a new client for each submission; the reply is read line by line, and each
			// line gets the platform separator appended.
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
		} 
		catch (Exception e) {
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
		// Any exception along the way leaves result null, which commit reports through
		// REFRESH_COMMIT_FAIL.
		return result;
	}
}
