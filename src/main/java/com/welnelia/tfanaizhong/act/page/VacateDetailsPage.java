/*
 * Shows one leave request, passed in the launching Intent as a VacateItem. When the signed-in user
 * is its pending approver, the page also lets them approve it, reject it or hand it to another
 * approver. initView fills every view from that item, starts loading the school's approver list
 * and lays out the attached images. Approve and reject go through Volley; hand-over sends a
 * multipart POST with Apache HttpClient on a new thread. Their results, failures and the first
 * approver-list load all reach mHandler, which on success broadcasts an update and closes the
 * page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.bean.VacateItem;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;
import com.welnelia.tfanaizhong.view.FlowLayout;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假详情
 */
public class VacateDetailsPage extends BaseActPage implements View.OnClickListener {
	private NavigationBarView headView;
	private TextView typeTv;//请假类别
	private TextView startTv;//开始时间
	private TextView endTv;//结束时间
	private TextView dateTv;//请假时长
	private TextView reasonTv;//请假原因
	private TextView nameTv;//申请人
	private TextView statusTv;//审批状态
	private ImageView statusIv;//审批图标
	private LinearLayout layout_bottom;//审批操作容器

	private TextView vacate_details_proposer_name;//申请发起人姓名
	private TextView vacate_details_proposer_time;//申请发起人申请时间
	private ImageView vacate_details_service_iv;//审批状态图标
	private TextView vacate_details_service_schedule;//审批状态-->右侧状态
	private TextView vacate_details_service_name;//审批人姓名
	private TextView vacate_details_service_time;//审批时间
	private TextView createTv,auditTv;
	private VacateItem vacateItem;

	/**
	 * Filled in place by GETListData from the audit_teachers response and shared with
	 * customListDialog, which is built from this same list before the first response arrives.
	 */
	private List<ListItem> items = new ArrayList<ListItem>(); // 代办人列表
	private CustomListDialog customListDialog;
	/**
	 * Message codes posted to mHandler by the network callbacks and the hand-over thread; each is
	 * handled by one case of its switch.
	 */
	private static final int VACATE_AGREE_SUCCESS = 1; // 同意成功
	private static final int VACATE_FAIL = 2; // 操作失败
	private static final int VACATE_REFUSE_SUCCESS = 3; // 拒绝成功
	private static final int VACATE_DELIVER_SUCCESS = 4; // 转交成功
	/**
	 * Sent only after the first approver list loads, so the dialog is refreshed with the loaded
	 * items.
	 */
	private static final int REFRESH_LIST_TAG = 5;
	private LinearLayout layout_agree; // 同意
	private LinearLayout layout_refuse; // 拒绝
	private LinearLayout layout_deliver; // 移交所选人员
	private FlowLayout imageLine;// 图片
	/**
	 * Approver picked in the hand-over dialog; postSer reads its id, so it must be set before
	 * getDeliverData runs.
	 */
	private ListItem mitem;// 移交审批人
	private CircleImageView vacate_details_proposer_header,vacate_details_service_header,vacate_person_header;
	/**
	 * Becomes true on the first approver-list response, so later reloads refill items without
	 * sending REFRESH_LIST_TAG again.
	 */
	private boolean firstLoaded;
	@Override
	public int setLayoutResId() {
		return R.layout.act_vacate_details_page;
	}

	@Override
	public void initView() {
		super.initView();
		// The whole page is built from this item; every later step reads it, so the Intent must
		// carry it under the "vacate" key.
		vacateItem = (VacateItem) this.getIntent().getSerializableExtra("vacate");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		vacate_person_header = (CircleImageView) findViewById(R.id.vacate_person_header);
		
		vacate_details_proposer_header=(CircleImageView) findViewById(R.id.vacate_details_proposer_header);
		vacate_details_service_header=(CircleImageView) findViewById(R.id.vacate_details_service_header);
		
		ImageLoadingUtils.setImageCacheUrl(vacateItem.senderImage, vacate_person_header,R.drawable.icon_account_header);
		ImageLoadingUtils.setImageCacheUrl(vacateItem.senderImage, vacate_details_proposer_header,R.drawable.icon_account_header);
		ImageLoadingUtils.setImageCacheUrl(vacateItem.receiverImage, vacate_details_service_header,R.drawable.icon_account_header);
			layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		
		ToastUtils.setLog("id ===" + id);
		ToastUtils.setLog("vacateItem.id ===" + vacateItem.auditTeacherId);
		// The approve, reject and hand-over buttons are shown and wired only for the assigned
		// approver (id, which is not declared here, equal to auditTeacherId) while the status is
		// neither 1 (passed) nor 2 (refused). Otherwise the three layout fields stay null and
		// onClick never sees their ids.
		if (id == vacateItem.auditTeacherId && vacateItem.status != 1 && vacateItem.status != 2) {
			layout_bottom.setVisibility(View.VISIBLE);
			layout_agree = (LinearLayout) findViewById(R.id.layout_agree);

			layout_refuse = (LinearLayout) findViewById(R.id.layout_refuse);
			layout_deliver = (LinearLayout) findViewById(R.id.layout_deliver);

			layout_agree.setOnClickListener(this);
			layout_refuse.setOnClickListener(this);
			layout_deliver.setOnClickListener(this);
		}

		typeTv = (TextView) findViewById(R.id.vacateDetails_tv);
		// Type 1 and 2 get their own labels; every other value, including 0, falls into the
		// "other" label.
		if (vacateItem.type == 1) {
			typeTv.setText("事假");
		} else if (vacateItem.type == 2) {
			typeTv.setText("病假");
		} else {
			typeTv.setText("其他");
		}
		startTv = (TextView) findViewById(R.id.vacateTimeStart_tv);
		startTv.setText(vacateItem.startDate);
		endTv = (TextView) findViewById(R.id.vacateTimeEnd_tv);
		endTv.setText(vacateItem.endDate);
		dateTv = (TextView) findViewById(R.id.vacateTimeTotal_tv);
		try {
			// Both dates must match "yyyy-MM-dd HH:mm". If either does not, ParseException is
			// caught and the duration view keeps its layout text.
			Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(vacateItem.startDate);
			Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(vacateItem.endDate);
			long diff = endDate.getTime() - startDate.getTime();
			// Whole days are taken first and the rest is turned into whole hours, with minutes
			// dropped. For example, a 30.5-hour gap (109,800,000 ms) gives days = 1, then
			// (109,800,000 − 86,400,000) / 3,600,000 = 6 hours, shown as 1 day 6 hours.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff-days*(1000 * 60 * 60 * 24)) / (1000* 60 * 60 );
			dateTv.setText("共" + days + "天" + hours + "小时");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		reasonTv = (TextView) findViewById(R.id.vacateInfo_tv);
		reasonTv.setText(vacateItem.reason);
		nameTv = (TextView) findViewById(R.id.vacateDetailName_tv);
		nameTv.setText(vacateItem.teacher);
		statusTv = (TextView) findViewById(R.id.vacateStutes_tv);
		statusIv = (ImageView) findViewById(R.id.vacateDetailStatus_iv);
		
		vacate_details_service_iv=(ImageView) findViewById(R.id.vacate_details_service_iv);
		vacate_details_service_schedule=(TextView) findViewById(R.id.vacate_details_service_schedule);
		// Status 1 and 2 get passed and refused icons, text and colours. Any other value shows the
		// in-progress text and icon and leaves the approver-side icon unchanged.
		if (vacateItem.status == 1) {
			statusTv.setText("通过");
			statusIv.setImageResource(R.drawable.icon_agree);
			
			vacate_details_service_iv.setImageResource(R.drawable.icon_agree_highlighted);
			
			vacate_details_service_schedule.setText("通过");
			vacate_details_service_schedule.setTextColor(getResources().getColor(R.color.dark_green));
		} else if (vacateItem.status == 2) {
			statusTv.setText("拒绝");
			statusIv.setImageResource(R.drawable.icon_disagree);
			
			vacate_details_service_iv.setImageResource(R.drawable.icon_disagree_highlighted);
			
			vacate_details_service_schedule.setText("拒绝");
			vacate_details_service_schedule.setTextColor(getResources().getColor(R.color.dark_red));
		} else {
			statusTv.setText("审批中");
			statusIv.setImageResource(R.drawable.icon_ing);
			
			vacate_details_service_schedule.setText("审批中");
		}
		imageLine = (FlowLayout) findViewById(R.id.imgeLine_tv);
		vacate_details_proposer_name=(TextView) findViewById(R.id.vacate_details_proposer_name);
		vacate_details_proposer_name.setText(vacateItem.teacher);
		vacate_details_proposer_time=(TextView) findViewById(R.id.vacate_details_proposer_time);
		vacate_details_proposer_time.setText(vacateItem.createData);
		vacate_details_service_name=(TextView) findViewById(R.id.vacate_details_service_name);
		vacate_details_service_name.setText(vacateItem.auditTeacherName);
		vacate_details_service_time=(TextView) findViewById(R.id.vacate_details_service_time);
		vacate_details_service_time.setText(vacateItem.updateDate);

		// The request is asynchronous, so items is still empty when the dialog below is built.
		// mHandler passes the loaded list to the dialog later through REFRESH_LIST_TAG.
		GETListData(); // 获取代办人列表
		customListDialog = new CustomListDialog(mContext, items);

		addView();
	}
	
	/**
	 * 动态添加图片
	 * 
	 */
	private void addView() {
		// One params object is shared by every image view added below. Its margins are raw pixel
		// values, not dp.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 10;
		lp.bottomMargin = 5;
		// Each image URL gets its own inflated item_image view in the flow layout, in array order.
		for (int i = 0; i < vacateItem.images.length; i++) {
			ToastUtils.setLog(vacateItem.images[i]);
			View mView = LayoutInflater.from(this).inflate(R.layout.item_image, null);
			ImageView imageIv = (ImageView) mView.findViewById(R.id.imageBg_iv);
			// The index is stored as the tag so the click handler can tell the scale page which
			// image to open first.
			imageIv.setTag(i);
			ImageLoadingUtils.setImageUrl(vacateItem.images[i], imageIv, R.drawable.icon_image_square);
			imageLine.addView(mView, lp);
			imageIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.setLog("测试图片点击放大效果");
					Intent intent = new Intent(VacateDetailsPage.this, VacateDetailsImageScalePage.class);
					// The full URL array goes to the scale page under "message" and the tapped
					// index under "i", so that page can page through all images starting at that
					// one.
					intent.putExtra("message", vacateItem.images);
					Bundle bundle=new Bundle();
					bundle.putInt("i", (Integer) v.getTag());
					intent.putExtras(bundle);
					VacateDetailsPage.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Only the left (back) button acts, closing the page; the right button does nothing.
	 */
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_agree:
			getAgreeData(); // 同意请假
			break;
		case R.id.layout_refuse:
			getRefuseData(); // 拒绝请假
			break;
		case R.id.layout_deliver:
			// A new item listener is set on each tap. The last one set decides what a pick does:
			// it stores the chosen approver and starts the hand-over.
			CustomListDialog.createDialog();
			customListDialog.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {
				@Override
				public void getCurrentItem(ListItem item) {
					mitem = item;
					getDeliverData(); // 移交到第三人
				}
			});
			// If the approver list is still empty, for example because the first load failed, a
			// loading dialog is shown and the list is requested again. That response dismisses the
			// dialog.
			if (items.size() == 0) {
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				GETListData(); // 获取代办人列表
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 任务操作---同意
	 */
	private void getAgreeData() {
		// POSTs with no body to the leave's agree endpoint. The token, the role-based user type
		// and a JSON Accept header are sent on every call.
		String url = "https://www.leave-portal.example/leaves/" + vacateItem.id + "/agree";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// A role of 1 is sent as Teacher; every other role is sent as Student.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(jsonObject.toString());
				// The parsed JSON object is posted as is; the handler reads it back through
				// toString.
				mHandler.obtainMessage(VACATE_AGREE_SUCCESS, jsonObject).sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// 服务器以 201 返回处理结果
				if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == HttpStatus.SC_CREATED) {
					try {
						final String result = new String(volleyError.networkResponse.data, "UTF-8");
						try {
							if (result != null && result.length() > 0) {
								mHandler.obtainMessage(VACATE_AGREE_SUCCESS, result).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(VACATE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.setToast(mContext, R.string.server_fail_txt);
				}
			}
		}) {
			// Volley asks for headers when it builds the request, so the final map prepared above
			// is returned here.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * 任务操作---拒绝
	 */
	private void getRefuseData() {
		// Same flow as getAgreeData, but against the reject endpoint, and results are posted as
		// VACATE_REFUSE_SUCCESS.
		String url = "https://www.leave-portal.example/leaves/" + vacateItem.id + "/reject";
		ToastUtils.setLog("拒绝------"+url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog("拒绝====="+jsonObject.toString());
				mHandler.obtainMessage(VACATE_REFUSE_SUCCESS, jsonObject).sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// 服务器以 201 返回处理结果
				if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == HttpStatus.SC_CREATED) {
					try {
						final String result = new String(volleyError.networkResponse.data, "UTF-8");
						try {
							if (result != null && result.length() > 0) {
								mHandler.obtainMessage(VACATE_REFUSE_SUCCESS, result).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(VACATE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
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

	/**
	 * 任务移交
	 */
	private void getDeliverData() {
		// postSer blocks on network I/O, which Android does not allow on the main thread. It
		// therefore runs here, and only the outcome goes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = postSer();
					ToastUtils.setLog("返回结果:===" + result);
					// postSer returns null after any exception, so a failed request takes the
					// VACATE_FAIL branch, as does an empty body.
					if (result != null && result.length() > 0) {
						mHandler.obtainMessage(VACATE_DELIVER_SUCCESS, result).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(VACATE_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取待办人列表
	 */
	private void GETListData() {
		// GETs the approvers for the school in schoolId. The reply must be a JSON array of objects
		// with id and realname fields.
		String url = "https://www.leave-portal.example/schools/" + schoolId + "/audit_teachers";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(response.toString());
				if (response != null) {
					JSONArray array = null;
					try {
						// A body that is not a JSON array leaves array null: items is still
						// cleared, the loop adds nothing, and the first-load refresh is still
						// sent.
						array = new JSONArray(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.clear();
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						// optInt and optString fall back to 0 and an empty string when a field is
						// missing, so such entries are still added.
						int id = object.optInt("id");
						String name = object.optString("realname");
						ListItem item = new ListItem();
						item.id = id;
						item.name = name;
						items.add(item);
					}
					// Only the first successful load asks the handler to push items into the
					// dialog.
					if (!firstLoaded) {
						firstLoaded = true;
						mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A failed load leaves items as it was, so the hand-over button will try again
				// while the list is empty.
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
	 * 任务移交，返回服务器响应内容
	 */
	private String postSer() throws JSONException {
		// The random boundary is passed both to the multipart entity and to the Content-Type
		// header below, so that the server can split the parts.
		String BOUNDARY = UUID.randomUUID().toString();
		HttpClient httpClient = null;
		HttpPost request = null;
		HttpResponse response = null;
		String result = null;
		BufferedReader in = null;
		try {
			JSONObject maps = new JSONObject();
			maps.put("audit_teacher_id", mitem.id + "");

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.defaultCharset());
			// The chosen approver's id is sent as one text part named "[audit_teacher_id]".
			multipartEntity.addPart("[audit_teacher_id]", new StringBody(mitem.id + ""));

			// url + 请假ID
			request = new HttpPost("https://www.leave-portal.example/leaves/" + vacateItem.id + "/up");
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			httpClient = new DefaultHttpClient();

			response = httpClient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Each line read gets the platform line separator appended, so a non-empty result ends
			// with one. JSONObject parsing in mHandler ignores that trailing whitespace.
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

	/**
	 * Created with the no-argument constructor while the page object is being built on the main
	 * thread, so every message is handled there and may touch views and finish the page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VACATE_AGREE_SUCCESS: {
				// 解析返回值
				JSONObject jsonObject = null;
				try {
					// msg.obj may be a JSONObject from a Volley success or a String from a 201
					// body; toString gives parseable JSON in both cases.
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				// A status of 0 means the approval succeeded. Any other value, a missing value (read as
				// 0 by optInt) or an answer that is not JSON leaves the page open with no message.
				int messageCode = jsonObject != null ? jsonObject.optInt("status") : -1;
				if (messageCode == 0) {
					// This broadcast action tells receivers that the leave list changed; the page
					// then closes itself.
					Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.add.vacate");
					VacateDetailsPage.this.sendBroadcast(intent);
					ToastUtils.setLog("===========");
					finish();
				}
				break;
			}
			case VACATE_REFUSE_SUCCESS: {
				JSONObject jsonRefuseObject = null;
				try {
					jsonRefuseObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				// A reply that is not JSON gives −1 and an empty message, so neither success test
				// passes and the page stays open.
				int refuseStatus = jsonRefuseObject != null ? jsonRefuseObject.optInt("status") : -1;
				String messageRefuse = jsonRefuseObject != null ? jsonRefuseObject.optString("message") : "";

				// Reject succeeds on status 0 or on the server's success message text, so a reply
				// that has only one of the two is still accepted.
				if (refuseStatus == 0 || messageRefuse.equals("处理成功")) {
					Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.add.vacate");
					VacateDetailsPage.this.sendBroadcast(intent);
					finish();
				}
				break;
			}
			case VACATE_DELIVER_SUCCESS: {
				JSONObject jsonDeliverObject = null;
				try {
					jsonDeliverObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				// Hand-over uses the same rule as reject: status 0 or the hand-over success
				// message closes the page after the broadcast.
				int status = jsonDeliverObject != null ? jsonDeliverObject.optInt("status") : -1;
				String messageDeliver = jsonDeliverObject != null ? jsonDeliverObject.optString("message") : "";
				if (status == 0 || "转交成功".equals(messageDeliver)) {
					Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.add.vacate");
					VacateDetailsPage.this.sendBroadcast(intent);
					finish();
				}
				break;
			}
			case VACATE_FAIL: // 操作失败
				// Reached only when a reply body is empty or the hand-over request fails. Other
				// Volley errors show the server-failure toast instead.
				ToastUtils.setToast(mContext, "抱歉，审批失败");
				break;
			case REFRESH_LIST_TAG: // 刷新代办人列表
				// Gives the dialog the same items list object that GETListData fills.
				customListDialog.setDatas(items);
				break;
			default:
				break;
			}
		}
	};
}
