/*
 * Shows attendance records for the logged-in student, taken from the checkworks endpoint. initView
 * shows a loading dialog and starts the first request. Each response turns the JSON array into
 * StudentAttStatisticsItem rows added to records, then posts a message so the handler sets a fresh
 * adapter over that list and ends the refresh animation. Pulling down clears records and reloads
 * from page 1. page and records are shared by the request callbacks and the refresh listener.
 */
package com.welnelia.tfanaizhong.act.page;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.StudentStatisticsAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.StudentAttStatisticsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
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

/**
 * StudentAttStatisticsPage 学生考勤详情页面
 */
public class StudentAttStatisticsPage extends BaseActPage{
	
	private NavigationBarView headView;     //页头
	private PullToRefreshListView listView;
	private StudentStatisticsAdapter adapter;
	/**
	 * Reused in each loop pass, but each pass assigns a new object before filling it, so rows
	 * already in records are not overwritten.
	 */
	private StudentAttStatisticsItem studentAttStatisticsItem;
	
	private int page=1;
	private List<StudentAttStatisticsItem> records = new ArrayList<StudentAttStatisticsItem>();
	
	private static final int  REFRESH_STUDENT_LIST_TAG = 1;//刷新列表

	@Override
	public int setLayoutResId() {
		return R.layout.act_student_attstatistics_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		listView = (PullToRefreshListView)findViewById(R.id.student_listView);
		listView.setOnRefreshListener(onRefreshListener);
		// Only pulling down from the top is enabled.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetStudentAttStatisticsData();
		adapter = new StudentStatisticsAdapter(this, records);
		listView.setAdapter(adapter);
	}
	
	private void GetStudentAttStatisticsData(){
		String mUrl = "https://www.school-server.example/kqj/checkworks"+"?page="+page;
		ToastUtils.setLog(mUrl);
		final Map<String , String> headers = new HashMap<String , String>();
		headers.put("SECAuthorization", token);
		// Role 1 is sent as Teacher and any other value as Student, with the token sent as
		// SECAuthorization.
		headers.put("UserType",role==1?"Teacher":"Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest request = new JsonArrayRequest(mUrl, new Response.Listener<JSONArray>(){

			@Override
			public void onResponse(JSONArray response) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
				ToastUtils.setLog("9999======"+response.toString());
				for(int i=0;i<response.length();i++){
					JSONObject jsonObject= response.optJSONObject(i);
					// optString and optBoolean give an empty string and false for missing keys, so
					// a record with no in1 shows an empty arrival time and is not marked late.
					String mdateTime = jsonObject.optString("today");
					String mreachTime = jsonObject.optString("in1");
					String mleaveTime = jsonObject.optString("out2");
					boolean reachTimeLated = jsonObject.optBoolean("in1_is_lated");
					boolean leaveTimeLated = jsonObject.optBoolean("out2_is_lated");
					studentAttStatisticsItem = new StudentAttStatisticsItem();
					// Every row takes the student name saved in shared preferences, or an empty
					// string if none is saved.
					studentAttStatisticsItem.studentName = (String) SharePreferencesUtils.getData(mContext, "name", "");
					studentAttStatisticsItem.dateTime = mdateTime;
					studentAttStatisticsItem.reachTime = mreachTime;
					// A missing or empty out2 is shown as 18:00. For example, a record with only
					// an in1 of 08:05 gets a leave time of 18:00.
					if(TextUtils.isEmpty(mleaveTime)){
						studentAttStatisticsItem.leaveTime = "18:00";
					}else{
						studentAttStatisticsItem.leaveTime = mleaveTime;
					}
					studentAttStatisticsItem.isReachTimeLated = reachTimeLated;
					studentAttStatisticsItem.isLeaveTimeLated = leaveTimeLated;
					records.add(studentAttStatisticsItem);
				}
				// Row updates are done in mHandler.
				mHandler.sendEmptyMessage(REFRESH_STUDENT_LIST_TAG);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
				// The error path ends the pull animation here; the success path does it in the
				// handler after the adapter is replaced.
				listView.onRefreshComplete();
				//请求服务器失败提示
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**头部点击事件，右按钮无操作*/
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
			
		}

		@Override
		public void onLeftClickListener() {
			finish();
		}

	};
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case REFRESH_STUDENT_LIST_TAG:
					// A new adapter is set on each response instead of notifying the old one, and
					// it shows every record gathered so far.
					adapter = new StudentStatisticsAdapter(mContext, records);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
					break;
			}
		}
		
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Clearing and notifying first removes the old rows while page 1 is fetched again.
			records.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			GetStudentAttStatisticsData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Asks for the following page; its rows are added after those already in records.
			page++;
			GetStudentAttStatisticsData();
		}
		
	};
}
