/*
 * Runs the screen where the user starts a new consultation by picking a teacher from a
 * server-loaded list, typing a description and submitting it. initView wires the views, starts the
 * teacher fetch and builds customListDialog over the items list that fetch fills. Tapping the
 * picker row shows the dialog and records the chosen teacher in teacher_id; if no teachers are
 * loaded yet, it refetches and refreshes the dialog through mHandler. The submit button posts
 * teacher_id and info_Str, and a reply with status "successed" makes mHandler broadcast the
 * consult action and close the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomListConsultDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultAddPage extends BaseActPage{

	/**
	 * Message codes for mHandler: REFRESH_LIST_TAG pushes the loaded teachers into the dialog, and
	 * SOURCE_CONSULT_TAG announces a successful submit and closes the page.
	 */
	private static final int REFRESH_LIST_TAG = 1;
	private static final int SOURCE_CONSULT_TAG = 2;
	
	private NavigationBarView headView;
	private RelativeLayout layoutAddConsult;
	private TextView myConsultAdd_tv,myConsultAddCount;
	private EditText myConsultAddEt;
	private Button myConsultAddButton;
	
	/**
	 * Teacher entries from GetListData, cleared and refilled on each successful load and handed to
	 * customListDialog when it is built.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	
	private ListItem mitem;
	private boolean isFirst;// ==== 判断谁第一次进来，GetListData()成功调到下一个方法
	private CustomListConsultDialog customListDialog;
	
	private String info_Str;// ==== 描述详情
	private int teacher_id;// ==== 导师ID
	
	/**
	 * The no-argument Handler binds to the Looper of the thread building the page, so both message
	 * cases run on the main thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				customListDialog.setDatas(items);
				break;
			case SOURCE_CONSULT_TAG:
				ToastUtils.setLog("发起广播SOURCE_CONSULT_TAG===== ");
				// The action must match the filter that MyConsultPage registers; on receipt that
				// page clears its list and reloads page 1, so the new consultation shows up.
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.consult");
				sendBroadcast(intent);
				finish();
				break;
			}
		};
	};
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_my_consult_add_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		
		headView = (NavigationBarView) findViewById(R.id.consultAddNavBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
	
		myConsultAdd_tv = (TextView) findViewById(R.id.myConsultAdd_tv);
		myConsultAddCount = (TextView) findViewById(R.id.myConsultAddCount);
		layoutAddConsult = (RelativeLayout) findViewById(R.id.layoutAddConsult);
		layoutAddConsult.setOnClickListener(onClickListener);
		myConsultAddEt = (EditText) findViewById(R.id.myConsultAddEt);
		myConsultAddButton = (Button) findViewById(R.id.myConsultAddButton);
		myConsultAddButton.setOnClickListener(onClickListener);
		
		myConsultAddEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// info_Str is replaced with the full text after every edit, so it stays null until
				// the first change. For 37 characters the counter reads "37 / 200"; the 200 is
				// only displayed, not enforced here.
				info_Str = arg0.toString();
				myConsultAddCount.setText(arg0.length() + " / 200");
			}
		});
		
		// The fetch starts before the dialog is built, but Volley delivers its callbacks on the
		// main thread after initView returns, so customListDialog is set by then.
		GetListData();
		customListDialog = new CustomListConsultDialog(mContext, items);
	}
	
	private void GetListData(){
		String url = "https://www.school-api.example/api/v2/consultations/get_teachers";
		ToastUtils.setLog(url);
		
		final Map<String, String> headers = new HashMap<String, String>();
		// token and role come from BaseActPage; role 1 is sent as Teacher and any other value as
		// Student.
		headers.put("SECAuthorization", token);
		headers.put("UserType",role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		
		// With a null body, this constructor makes Volley send a GET.
		JsonObjectRequest jReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (jsonObject != null) {
							ToastUtils.setLog("获取咨询对象接口返回 ==="+jsonObject.toString());
							JSONArray array = jsonObject.optJSONArray("teachers");
							items.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								// optInt yields 0 and optString an empty string when a key is
								// absent.
								int id = object.optInt("teacher_id");
								String name = object.optString("teacher_name");
								ListItem item = new ListItem();
								item.id = id;
								item.name = name;
								
								items.add(item);
							}
							// isFirst is set only by the picker click when items was empty, so the
							// load from initView refreshes nothing; once set it stays true, and
							// every later load also refreshes the dialog.
							if (isFirst) {
								isFirst = true;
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
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		
		mRequestQueue.add(jReq);
	}
	
	private void getConsultResponse(){
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType",role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		
		JSONObject json = new JSONObject();
		try {
			// teacher_id is 0 until a teacher is picked; with org.json, putting a null info_Str
			// removes the key, so content is left out if nothing was typed.
			json.put("teacher_id", teacher_id);
			json.put("content", info_Str);
			ToastUtils.setLog("发起咨询接口返回  info_Str===== "+ info_Str);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JsonObjectRequest jReq = new JsonObjectRequest(Request.Method.POST, "https://www.school-api.example/api/v2/consultations", json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("发起咨询接口返回 ===== "+ jsonObject.toString());
						if (jsonObject != null) {
							// Only the status "successed" counts as success; any other body just
							// closes the loading dialog and the page stays open.
							String status = jsonObject.optString("status");
							if ("successed".equals(status)) {
								mHandler.sendEmptyMessage(SOURCE_CONSULT_TAG);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A 200/201 reply with a body that isn't a JSON object still lands here
						if (volleyError.networkResponse != null
								&& (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {
							// The raw body is decoded with the platform default charset; if it is
							// not a JSON object, jsonObject stays null and no toast is shown.
							byte[] htmlBodyBytes = volleyError.networkResponse.data;
							String temp = new String(htmlBodyBytes);
							ToastUtils.setLog("发起咨询接口返回 ++++  "+temp);
							
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								if ("successed".equals(status)) {
									mHandler.sendEmptyMessage(SOURCE_CONSULT_TAG);
								}else{
									ToastUtils.setToast(mContext, R.string.server_fail_txt);
								}
							}
						}else{
							// A missing response or any status other than 200 or 201 is reported
							// as a server failure.
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		
		mRequestQueue.add(jReq);
	}
	
	/**
	 * The right button does nothing here; the left one closes the page.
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
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutAddConsult:
				CustomListConsultDialog.createDialog();
				// The listener is set again on every tap, replacing the previous one; a picked
				// item fills teacher_id and shows its name in myConsultAdd_tv.
				customListDialog.setOnItemOnClickListener(new CustomListConsultDialog.OnItemOnClickListener() {
					
					@Override
					public void getCurrentItem(ListItem item) {
						mitem = item;
						teacher_id = item.id;
						myConsultAdd_tv.setText(item.name);
					}
				});
				// An empty list means the first load failed or returned no teachers, so the tap
				// retries behind a loading dialog and sets isFirst so the reply reaches the
				// dialog.
				if (items.size() == 0) {
					isFirst = true;
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GetListData();
				}
				break;
			case R.id.myConsultAddButton:
				
				getConsultResponse();// ==== 发送咨询后，接收广播再来请求一次咨询列表
				
				break;
			}
		}
	};
}
