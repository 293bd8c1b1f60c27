/*
 * Shows the user's consultations as a paged pull-to-refresh list. initDatas shows a loading dialog
 * and requests page 1; each reply appends entries to consults, stores total_pages in pageSize and,
 * through mHandler, refreshes the adapter and picks which pulls are allowed. Pull-down clears the
 * list and reloads page 1, pull-up asks for the next page, and a failed request steps page back.
 * The broadcast sent by MyConsultAddPage after a submission triggers the same reset as pull-down;
 * the receiver is registered in initView and removed in onDestroy.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.ConsultAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ConsultItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConsultPage extends BaseActPage{

	private static final int REFRESH_CONSULT_LIST_TAG = 1;
	
	private NavigationBarView headView;
	private PullToRefreshListView consultListView;
	private ConsultAdapter consultAdapter;
	
	private List<ConsultItem> consults = new ArrayList<ConsultItem>();
	
	/**
	 * page is the last requested page, counting from 1; pageSize holds total_pages from the latest
	 * reply and is 0 until one arrives.
	 */
	private int num = 1, page = 1,pageSize;
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reset as a pull-down: clear the list, redraw it empty, then reload from page 1.
			if (intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.consult")) {
				ToastUtils.setLog("接收广播SOURCE_CONSULT_TAG===== ");
				consults.clear();
				consultAdapter.notifyDataSetChanged();
				page = 1;
				GetMyConsultData();
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CONSULT_LIST_TAG:
				consultAdapter.notifyDataSetChanged();
				consultListView.onRefreshComplete();
				// With total_pages 3, page 2 keeps both pulls; at page 3 only pull-down remains,
				// so no request goes past the last page.
				if (page >= pageSize) {
					consultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					consultListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			}

		};
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_my_consult_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		
		ToastUtils.setLog("MyConsultPage-===>"+role);
		headView = (NavigationBarView) findViewById(R.id.consultNavBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		if (role == 1) {
			headView.setRole(2);
		}
		consultListView = (PullToRefreshListView) findViewById(R.id.consultListView);
		consultListView.setOnRefreshListener(onRefreshListener);
		consultListView.setOnItemClickListener(onItemClickListener);
		// Pulls stay disabled until the first reply or error sets a mode.
		consultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		consultAdapter = new ConsultAdapter(mContext, consults);
		consultListView.setAdapter(consultAdapter);
		
		initBroadcast();
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetMyConsultData();
	}
	
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.consult");
		// Registered on mContext; onDestroy unregisters it from the same context.
		mContext.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			consults.clear();
			consultAdapter.notifyDataSetChanged();
			page = 1;
			GetMyConsultData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is advanced before the request; the error callback steps it back, so a retry
			// asks for the same page again.
			page += 1;
			GetMyConsultData();
		}
	};
	
	private void GetMyConsultData(){
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType",role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		
		JsonObjectRequest jReq = new JsonObjectRequest(
				Request.Method.GET, "https://www.school-api.example/api/v2/my/consults?page="+page, new JSONObject(headers),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("获取我的咨询信息-===>"+jsonObject.toString());
						if (jsonObject != null) {
							// A missing total_pages gives 0, which leaves page >= pageSize and
							// allows only pull-down.
							pageSize = jsonObject.optInt("total_pages");
							
							JSONArray array = jsonObject.optJSONArray("entities");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									int student_id = jObject.optInt("student_id");
									int teacher_id = jObject.optInt("teacher_id");
									String teacher_image = jObject.optString("teacher_image");
									String student_image = jObject.optString("student_image");
									String teacher_name = jObject.optString("teacher_name");
									String student_name = jObject.optString("student_name");
									String datetime = jObject.optString("datetime");
									String content = jObject.optString("content");
									boolean readed = jObject.optBoolean("readed");
									
									ConsultItem item = new ConsultItem();
									item.id = id;
									item.consultStudentId = student_id;
									item.consultTeacherId = teacher_id;
									item.consultTeacherImage = teacher_image;
									item.consultStudentImage = student_image;
									item.consultTeacherName = teacher_name;
									item.consultStudentName = student_name;
									item.consultTime = datetime;
									item.consultContent = content;
									item.readed = readed;
									
									// Entries are appended, so loaded pages accumulate; each reset
									// path clears consults first.
									consults.add(item);
								}
							}
							
							mHandler.sendEmptyMessage(REFRESH_CONSULT_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						consultListView.onRefreshComplete();
						// The step back never takes page below 1.
						if (page > 1) {
							page -= 1;
						}
						// Same mode rule as mHandler, applied to the rolled-back page.
						consultListView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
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
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
			// The add page broadcasts on a successful submit, and the receiver above then reloads
			// this list.
			Intent intent = new Intent(MyConsultPage.this, MyConsultAddPage.class);
			startActivity(intent);
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(mContext, ConsultDetailsPage.class);
			// PullToRefreshListView counts its header row ahead of the items, so one is subtracted
			// to index consults; putExtra needs ConsultItem to be Serializable or Parcelable.
			intent.putExtra("consults", consults.get(arg2 - 1));
			startActivity(intent);
		}
	};
	
	@Override
	public void onDestroy() {
		// broadcastReceiver is set by its field initializer, so this check always passes.
		if(broadcastReceiver != null){
			mContext.unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
