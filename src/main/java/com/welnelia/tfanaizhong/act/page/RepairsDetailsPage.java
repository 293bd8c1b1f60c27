/*
 * Shows one repair request taken from the starting Intent and, for its assigned approver, offers
 * agree, reject and hand-over actions. initView fills the views from the RepairsItem, starts
 * fetching the school's audit-teacher list into items, builds the hand-over dialog over that list
 * and adds the image thumbnails. Agree and reject are Volley POSTs. Hand-over is a multipart POST
 * run on a worker thread, using the teacher stored in mitem by the dialog. Each action result
 * becomes a Message for mHandler, which treats JSON status 0 as success, broadcasts a refresh and
 * closes the page.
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
import com.welnelia.tfanaizhong.bean.RepairsItem;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.FlowLayout;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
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
 * 报修详情
 */
public class RepairsDetailsPage extends BaseActPage implements View.OnClickListener {

	private TextView nameTv;// 姓名
	private ImageView stateIv;// 状态icon
	private TextView stateTv;// 状态名称
	private TextView locationTv;// 位置
	private TextView dutyTv;// 值班老师
	private TextView dateTv;// 日期
	private TextView descriptionTv;// 详情
	private FlowLayout imageLine;// 图片列表
	private NavigationBarView headView;
	private TextView repairs_details_proposer_name;// 申请人
	private TextView repairs_details_proposer_time;// 申请时间
	private ImageView repairs_details_service_iv;// 维修状态
	private TextView repairs_details_service_name;// 维修人员
	private TextView repairs_details_service_time;// 维修时间
	private TextView repairs_details_service_schedule; // 维修进度

	/**
	 * 申请人员 排序底部view
	 */
	private LinearLayout layout_bottom_repairs;
	/**
	 * The three action buttons are looked up and given listeners only when the approver check in
	 * initView passes; otherwise these fields stay null.
	 */
	private LinearLayout layout_agree_repairs;
	private LinearLayout layout_refuse_repairs;
	private LinearLayout layout_deliver_repairs;
	/**
	 * Created at the end of initView over the same items list; each hand-over tap installs a new
	 * item listener on it.
	 */
	private CustomListDialog customListDialog;
	/**
	 * 列表数据
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Teacher picked in the hand-over dialog; postRepairsSer reads its id, and the dialog callback
	 * sets it just before starting the hand-over request.
	 */
	private ListItem mitem;

	/**
	 * Deserialized from the "repairs" extra; every label, image and request URL on this page is
	 * built from it.
	 */
	private RepairsItem repairsItem;
	/**
	 * Set on the first successful list parse so that only that parse posts REFRESH_LIST_TAG; later
	 * reloads refill items in place without posting.
	 */
	private boolean firstLoaded;// 是否重新获取数据
	/**
	 * The left button closes the page; the right button does nothing.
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

	/**
	 * 申请人员 排序列表刷新
	 */
	private static final int REFRESH_LIST_TAG = 5;
	/**
	 * Posted when an action yields an empty body: a 201 error response with no data, or a
	 * hand-over that returned nothing or failed.
	 */
	private static final int REPAIRS_FAIL = 2;

	/**
	 * 维修同意成功
	 */

	private static final int REPAIRS_AGREE_SUCCESS = 1;
	/**
	 * 维修拒绝成功
	 */
	private static final int REPAIRS_REFUSE_SUCCESS = 3;
	/**
	 * 维修移交成功
	 */
	private static final int REPAIRS_DELIVER_SUCCESS = 4;

	/**
	 * 0 待审批标题，1审核列表跳转
	 */
	private int flags;

	/**
	 * The Handler is created with the activity on the main thread, so messages from Volley
	 * callbacks and from the hand-over worker thread all run on the UI thread, where toasts,
	 * broadcasts and finish may be called.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObject = null;
			int status;
			switch (msg.what) {
			case REPAIRS_AGREE_SUCCESS: // 同意成功
				try {
					// msg.obj is a JSONObject from onResponse or a String from a 201 body;
					// toString followed by a reparse handles both.
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				// optInt returns 0 when "status" is absent, so {"status":0} and {} both count as
				// success, {"status":1} does nothing, and unparsable text gives -1 and also does
				// nothing.
				status = jsonObject != null ? jsonObject.optInt("status") : -1;
				if (status == 0) {
					Intent intent = new Intent(
							"com.welnelia.tfanaizhong.broadcast.add.repairs");
					// Announces the change under this action so any registered receiver can
					// reload, then closes the page.
					sendBroadcast(intent);
					finish();
				}
				break;
			case REPAIRS_REFUSE_SUCCESS: // 拒绝成功
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.setLog(msg.obj.toString());
				status = jsonObject != null ? jsonObject.optInt("status") : -1;
				if (status == 0) {
					Intent intent = new Intent(
							"com.welnelia.tfanaizhong.broadcast.add.repairs");
					sendBroadcast(intent);
					finish();
				}
				break;
			case REPAIRS_DELIVER_SUCCESS: // 移交成功
				try {
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Receives the text built by postRepairsSer, where each line ends with a line
				// separator; the status check is the same as for agree and reject.
				ToastUtils.setLog("===========" + msg.obj.toString());
				status = jsonObject != null ? jsonObject.optInt("status") : -1;
				if (status == 0) {
					Intent intent = new Intent(
							"com.welnelia.tfanaizhong.broadcast.add.repairs");
					sendBroadcast(intent);
					finish();
				}
				break;
			case REPAIRS_FAIL: // 失败
				ToastUtils.setToast(mContext, "抱歉，审批失败");
				break;
			case REFRESH_LIST_TAG: // 列表
				// Pushes the freshly parsed teachers into the hand-over dialog.
				customListDialog.setDatas(items);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_repairs_details_page;
	}

	@Override
	public void initView() {
		super.initView();
		// The Intent's flags value selects the mode; 1 means pending and review, anything else
		// means already repaired.
		flags = getIntent().getFlags();
		repairsItem = (RepairsItem) getIntent()
				.getSerializableExtra("repairs");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		layout_bottom_repairs = (LinearLayout) findViewById(R.id.layout_bottom_repairs);
		ToastUtils.setLog("id ===" + id);
		ToastUtils.setLog("repairsItem.dutyId ===" + repairsItem.dutyId);
		// 为审批人时才能操作
		if (id == repairsItem.dutyId && flags == 1) {
			// 设置底部显示，以及按钮添加事件
			layout_bottom_repairs.setVisibility(View.VISIBLE);
			// The bar is shown only to the duty teacher on a pending item. For example, a logged
			// id of 7 with dutyId 7 and flags 1 shows it; flags 0 leaves it untouched. onClick can
			// only fire for views wired here.
			layout_agree_repairs = (LinearLayout) findViewById(R.id.layout_agree_repairs);
			layout_refuse_repairs = (LinearLayout) findViewById(R.id.layout_refuse_repairs);
			layout_deliver_repairs = (LinearLayout) findViewById(R.id.layout_deliver_repairs);
			layout_agree_repairs.setOnClickListener(this);
			layout_refuse_repairs.setOnClickListener(this);
			layout_deliver_repairs.setOnClickListener(this);
		}

		nameTv = (TextView) findViewById(R.id.repairsDetailName_tv);
		nameTv.setText(repairsItem.teacher);
		// 维修状态显示
		stateIv = (ImageView) findViewById(R.id.repairsState_iv);
		stateTv = (TextView) findViewById(R.id.repairsState_tv);
		// With flags 1 the item is shown as pending in the navigation colour; any other value
		// shows it as repaired in dark green.
		if (flags == 1) {
			stateIv.setImageResource(R.drawable.icon_ing);
			stateTv.setText("待维修");
			stateTv.setTextColor(getResources().getColor(
					R.color.navigation_bg_color));
		} else {
			stateIv.setImageResource(R.drawable.icon_agree);
			stateTv.setText("已维修");
			stateTv.setTextColor(getResources().getColor(
					R.color.dark_green));
		}
		locationTv = (TextView) findViewById(R.id.repairsType_tv);
		locationTv.setText(repairsItem.location);
		dutyTv = (TextView) findViewById(R.id.repairsTeacher_tv);
		dutyTv.setText(repairsItem.dutyName);
		dateTv = (TextView) findViewById(R.id.repairsTime_tv);
		dateTv.setText(repairsItem.checkDate);
		descriptionTv = (TextView) findViewById(R.id.repairsInfo_tv);
		descriptionTv.setText(repairsItem.description);
		imageLine = (FlowLayout) findViewById(R.id.imgeList_line);

		// 申请人报修基本描述初始化显示
		repairs_details_proposer_name = (TextView) findViewById(R.id.repairs_details_proposer_name);
		repairs_details_proposer_name.setText(repairsItem.teacher);

		repairs_details_proposer_time = (TextView) findViewById(R.id.repairs_details_proposer_time);
		repairs_details_proposer_time.setText(repairsItem.creatDate);

		repairs_details_service_iv = (ImageView) findViewById(R.id.repairs_details_service_iv);
		repairs_details_service_name = (TextView) findViewById(R.id.repairs_details_service_name);
		repairs_details_service_time = (TextView) findViewById(R.id.repairs_details_service_time);
		repairs_details_service_schedule = (TextView) findViewById(R.id.repairs_details_service_schedule);
		// The service name is the same in both branches; only the repaired case also sets the
		// highlighted icon and the progress text.
		if (flags == 1) {
			repairs_details_service_name.setText(repairsItem.dutyName);
		} else {
			repairs_details_service_name.setText(repairsItem.dutyName);
			repairs_details_service_iv.setImageResource(R.drawable.icon_agree_highlighted);
			repairs_details_service_schedule.setText("已维修");
			repairs_details_service_schedule.setTextColor(getResources().getColor(R.color.dark_green));
		}
		// 查询审核人列表数据
		GETListData();
		// 排序列表初始化
		customListDialog = new CustomListDialog(mContext, items);
		// customListDialog is assigned before the list response can arrive, because Volley
		// delivers responses on the main thread only after initView returns, so the
		// REFRESH_LIST_TAG case finds it set.
		addView();
	}

	/**
	 * 添加图片列表
	 */
	private void addView() {
		// Margins are raw pixel values, and one params object is shared by every thumbnail added
		// below.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 10;
		lp.bottomMargin = 5;
		if (repairsItem.images.length > 0) {
			for (int i = 0; i < repairsItem.images.length; i++) {
				View mView = LayoutInflater.from(this).inflate(
						R.layout.item_image, null);
				ImageView imageIv = (ImageView) mView
						.findViewById(R.id.imageBg_iv);
				// The tag stores the position for the click listener. With three images, the
				// second thumbnail carries 1.
				imageIv.setTag(i);
				// Loads the URL asynchronously, showing the square placeholder until then.
				ImageLoadingUtils.setImageUrl(repairsItem.images[i], imageIv,
						R.drawable.icon_image_square);
				imageLine.addView(mView, lp);

				imageIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.setLog("测试图片点击放大效果");
						Intent intent = new Intent(RepairsDetailsPage.this,
								VacateDetailsImageScalePage.class);
						intent.putExtra("message",
								repairsItem.images);
						Bundle bundle = new Bundle();
						// Passes the whole URL array plus the tapped index, so the viewer opens at
						// image i, for example 1 for the second thumbnail.
						bundle.putInt("i", (Integer) v.getTag());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_agree_repairs:// 同意
			// Sends the agree request straight away, with no confirmation step.
			getAgreeRepairsData();
			break;
		case R.id.layout_refuse_repairs:// 拒绝
			getRefuseRepairsData();
			break;
		case R.id.layout_deliver_repairs:// 移交
			/**
			 * 弹出对话框内部点击事件
			 */
			CustomListDialog.createDialog();
			// Replaces any earlier listener on each tap; picking a teacher stores it in mitem and
			// then starts the hand-over.
			customListDialog
					.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {
						@Override
						public void getCurrentItem(ListItem item) {
							mitem = item;
							// 移交接口调用
							getDeliverRepairsData();

						}
					});
			// An empty list means the first fetch failed or returned nothing, so a loading dialog
			// is shown and the list is fetched again; both GETListData callbacks dismiss it.
			if (items.size() == 0) {
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				GETListData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 同意维修
	 */

	private void getAgreeRepairsData() {
		// The repair id from the Intent picks the resource being approved.
		String url = "https://www.school-app.example/repairs/" + repairsItem.id + "/agree";
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// role 1 is sent as a teacher; any other value is sent as a student.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		// POST with no body; Volley parses the reply as JSON, and a 2xx reply that parses reaches
		// onResponse and is handed to mHandler as a success message.
		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("维修同意 ======" + jsonObject.toString());
						mHandler.obtainMessage(REPAIRS_AGREE_SUCCESS, jsonObject).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// 服务器以201返回结果，Volley将其作为错误回调
						if (volleyError.networkResponse != null
								&& volleyError.networkResponse.statusCode == 201) {
							// The raw 201 body is decoded as UTF-8 and sent under the success
							// code, so mHandler applies the same status check; an empty body is
							// reported as a failure instead.
							byte[] htmlBodyBytes = volleyError.networkResponse.data;
							String result;
							try {
								result = new String(htmlBodyBytes, "UTF-8");
								try {
									if (result != null && result.length() > 0) {
										mHandler.obtainMessage(
												REPAIRS_AGREE_SUCCESS, result)
												.sendToTarget();
									} else {
										mHandler.sendEmptyMessage(REPAIRS_FAIL);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							// Any other error, including no response at all, only shows the
							// generic server-failure toast and leaves the page open.
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}
				}) {
			/**
			 * 设置请求头
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The same prebuilt map is returned for every header lookup on this request.
				return headers;
			}
		};
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 拒绝维修
	 */
	private void getRefuseRepairsData() {
		// Mirrors the agree flow except for the reject path and the REPAIRS_REFUSE_SUCCESS code.
		String url = "https://www.school-app.example/repairs/" + repairsItem.id + "/reject";
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("维修拒绝 ======" + jsonObject.toString());
						mHandler.obtainMessage(REPAIRS_REFUSE_SUCCESS, jsonObject).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// 服务器以201返回结果，Volley将其作为错误回调
						if (volleyError.networkResponse != null
								&& volleyError.networkResponse.statusCode == 201) {
							byte[] htmlBodyBytes = volleyError.networkResponse.data;
							String result;
							try {
								result = new String(htmlBodyBytes, "UTF-8");
								try {
									if (result != null && result.length() > 0) {
										mHandler.obtainMessage(
												REPAIRS_REFUSE_SUCCESS, result)
												.sendToTarget();
									} else {
										mHandler.sendEmptyMessage(REPAIRS_FAIL);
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
			/**
			 * 设置请求头
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 维修移交
	 */
	private void getDeliverRepairsData() {
		// DefaultHttpClient blocks, so postRepairsSer runs off the UI thread and its outcome
		// returns to the UI through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = postRepairsSer();
					ToastUtils.setLog("返回结果:===" + result);
					// postRepairsSer returns null when anything in the request fails, so both null
					// and an empty body end up as REPAIRS_FAIL.
					if (result != null && result.length() > 0) {
						mHandler.obtainMessage(REPAIRS_DELIVER_SUCCESS, result)
								.sendToTarget();
					} else {
						mHandler.sendEmptyMessage(REPAIRS_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取审核人列表数据
	 */
	private void GETListData() {
		// StringRequest built with only a URL issues a GET.
		String url = "https://www.school-app.example/schools/" + schoolId + "/audit_teachers";
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("审核人接口========" + response.toString());
						if (response != null) {
							JSONArray array = null;
							try {
								array = new JSONArray(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clearing first keeps reloads from duplicating teachers in the list
							// the dialog shares.
							items.clear();
							// A failed parse leaves array null and the list empty. For example,
							// [{"id":3,"realname":"A"}] gives one item with id 3 and name "A".
							for (int i = 0; array != null && i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								int id = object.optInt("id");
								String name = object.optString("realname");
								ListItem item = new ListItem();
								item.id = id;
								item.name = name;
								items.add(item);
							}
							// Only the first successful load notifies the dialog; the 336 reload
							// path depends on the list reference the dialog already holds.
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
						// A failed fetch leaves items as it was and firstLoaded false, so the next
						// successful load will still post the refresh.
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			/**
			 * 设置请求头
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * 传递参数
	 * 
	 * @return
	 * @throws JSONException
	 */
	private String postRepairsSer() throws JSONException {
		String result = null;
		// A random boundary; the same string goes into the entity and the Content-Type header so
		// the server can split the parts.
		String BOUNDARY = UUID.randomUUID().toString();
		BufferedReader in = null;
		try {
			//服务参数
			JSONObject maps = new JSONObject();
			maps.put("duty_id", mitem.id+"");
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
					Charset.defaultCharset());
			// The hand-over payload is a single text part holding the chosen teacher's id.
			multipartEntity.addPart("[duty_id]", new StringBody(mitem.id+""));
			//http
			String url = "https://www.school-app.example/repairs/" + repairsItem.id + "/up";
			HttpPost request = new HttpPost(url);
			request.addHeader("SECAuthorization", token);
			request.addHeader("UserType", role == 1 ? "Teacher" : "Student");
			request.addHeader("Content-Type", "multipart/form-data; boundary="
					+ BOUNDARY);
			request.addHeader("Accept", "application/json");
			request.setEntity(multipartEntity);
			HttpClient client = new DefaultHttpClient();
			// Blocking network call, which is why this runs only from the worker thread in
			// getDeliverRepairsData.
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line gets a separator appended, so a one-line reply "{...}" comes back as
			// "{...}" plus a newline, and an empty reply comes back as an empty string.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			// Reached only when the whole body was read; any exception above skips it and the
			// method returns null.
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			// Closes the reader when reading threw before the explicit close; on the normal path
			// this second close of a BufferedReader has no effect.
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
