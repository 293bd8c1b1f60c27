/*
 * Shows per-student attendance statistics for one class and date in a pull-to-refresh list. On
 * start it loads the grade and class tree into arrClassesList, which feeds the class picker opened
 * by tapping the navigation bar. Picking a class, picking a date from the right bar button, or
 * pulling down clears the shared statisticsItems list and calls GetReceivedData. That response
 * appends rows and posts a message so mHandler rebuilds the adapter and sets the refresh mode.
 * classId and date are read when each request URL is built, so callers store them before
 * requesting.
 */
package com.welnelia.tfanaizhong.act.page;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.StatisticsAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.StatisticsItem;
import com.welnelia.tfanaizhong.dialog.ChangeClassDialog;
import com.welnelia.tfanaizhong.dialog.ChangeDateDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤统计
 */
public class AttStatisticsPage extends BaseActPage {
	private NavigationBarView headView;
	private PullToRefreshListView listView;
	private int flags;
	/**
	 * Reset to 1 by pull-down and incremented by pull-up; only compared with pageSize to choose
	 * the refresh mode.
	 */
	private int page = 1;
	private String date = "";
	/**
	 * Nothing in this class assigns pageSize, so it stays 0. With page starting at 1 and only
	 * growing, page >= pageSize holds and the list allows only pull-down refresh.
	 */
	private int pageSize;
	private StatisticsAdapter adapter;
	private List<StatisticsItem> statisticsItems = new ArrayList<StatisticsItem>();
	private StatisticsItem statisticsItem;
	/**
	 * Starts at 1, is replaced by the class dialog's choice, and is what pull-down and pull-up
	 * refreshes request.
	 */
	private int classId = 1;
	/**
	 * Each entry is one grade map with grade_name, grade_id and data, where data is a list of maps
	 * holding className and classId; the class dialog reads this structure.
	 */
	private List<Map<String, Object>> arrClassesList = new ArrayList<Map<String, Object>>();

	private static final int STATISTICS_REFRESH_LIST_TAG = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATISTICS_REFRESH_LIST_TAG:
				// A new adapter is built over the same list on every refresh, then
				// onRefreshComplete ends the pull animation.
				adapter = new StatisticsAdapter(mContext, statisticsItems);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
				if (page >= pageSize) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			}
		}
	};
	@Override
	public int setLayoutResId() {
		return R.layout.act_attendance_statistics_page;
	}

	@Override
	public void initView() {
		super.initView();
		flags = getIntent().getIntExtra("flags", 0);
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setOnClickListener(onClickListener);
		listView = (PullToRefreshListView) findViewById(R.id.statistic_listView);
		listView.setOnRefreshListener(onRefreshListener);
		// Refresh stays disabled until the first attendance request is answered or fails and a mode
		// is picked.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new StatisticsAdapter(mContext, statisticsItems);
		listView.setAdapter(adapter);
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getClassDatas();
	}
	/**
	 * Fetches the grade/class tree once from initDatas and only fills arrClassesList; it does not
	 * request attendance rows.
	 */
	private void getClassDatas(){
		String url = "https://www.attendance-server.example/grades/mobile_klasses";
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// A role of 1 is sent as Teacher, and any other value as Student.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest request = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(response.toString());
				// Each grade is parsed inside its own try, so a grade missing a key is skipped
				// with a stack trace while later grades are still added.
				for(int i = 0;i<response.length();i++){
					Map<String, Object> arrClassesMap = new HashMap<String, Object>();
					try {
						JSONObject object = response.getJSONObject(i);
						String grade_name = object.getString("grade_name");
						int grade_id = object.getInt("grade_id");
						JSONArray classArray = object.getJSONArray("klasses");
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for(int j = 0;j<classArray.length();j++){
							Map<String, Object> classMap = new HashMap<String, Object>();
							JSONObject classJsonObject = classArray.getJSONObject(j);
							String className = (String)classJsonObject.get("klass_name");
							// This local classId shadows the field, so parsing never changes the
							// selected class.
							int classId = classJsonObject.getInt("klass_id");
							classMap.put("className", className);
							classMap.put("classId", classId);
							list.add(classMap);
						}
						arrClassesMap.put("grade_name", grade_name);
						arrClassesMap.put("grade_id", grade_id);
						arrClassesMap.put("data", list);
						arrClassesList.add(arrClassesMap);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the loading dialog closes; arrClassesList stays as it was,
				// possibly empty, when the class dialog opens.
				if (mDialog != null) {
					mDialog.dismiss();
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
	 * Requests attendance for classId and the current date field, then turns each JSON object into
	 * a StatisticsItem.
	 */
	private void GetReceivedData(int classId) {
		String url = "https://www.attendance-server.example/kqj/checkworks?klass_id="+classId+"&date="+ date;
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest request = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(response.toString());
				for(int i = 0;i<response.length();i++){
					// The opt getters give empty strings, 0 or false for missing fields, so a
					// partial record still yields a row.
					JSONObject object = response.optJSONObject(i);
					String name = object.optString("studentName");
					String getTime = object.optString("checkInTime");
					String leaveTime = object.optString("leaveTime");
					int attenDays = object.optInt("preAttDays");
					int lateDay = object.optInt("lateDays");
					boolean isCheckInTimeLated = object.optBoolean("checkInTimeLated");
					boolean isLeaveTimeLated = object.optBoolean("leaveTimeLated");
					statisticsItem = new StatisticsItem();
					statisticsItem.name = name;
					// An empty check-in time is shown as the placeholder text instead of a blank
					// cell; leave time below is handled the same way.
					if(TextUtils.isEmpty(getTime)){
						statisticsItem.getToTime = "暂无数据";
					}else{
						statisticsItem.getToTime = getTime;
					}
					if(TextUtils.isEmpty(leaveTime)){
						statisticsItem.leaveTime = "暂无数据";
					}else{
						statisticsItem.leaveTime = leaveTime;
					}
					statisticsItem.attenDays = attenDays;
					statisticsItem.lateDays = lateDay;
					statisticsItem.isCheckInTimeLated = isCheckInTimeLated;
					statisticsItem.isLeaveTimeLated = isLeaveTimeLated;
					// Rows are appended to the shared list; each caller must clear statisticsItems first,
					// or the old class or date results stay above the new ones.
					statisticsItems.add(statisticsItem);
				}
				// The list view is refreshed through mHandler rather than directly in this
				// callback.
				mHandler.sendEmptyMessage(STATISTICS_REFRESH_LIST_TAG);
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Ends the pull animation and picks the mode with the same rule as mHandler,
				// leaving already loaded rows in place.
				listView.onRefreshComplete();
				listView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
				ToastUtils.setToast(mContext,R.string.server_fail_txt);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	/****
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing and notifying first empties the screen before the new response appends its
			// rows.
			statisticsItems.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			GetReceivedData(classId);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps the current rows, so the response rows are added below them.
			page++;
			GetReceivedData(classId);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navBarView:
				ToastUtils.setLog("0000====="+arrClassesList.toString());
				ChangeClassDialog mChangeClassDialog = new ChangeClassDialog(AttStatisticsPage.this,arrClassesList);
				// The dialog is preset with fixed grade and class strings, not the current
				// selection.
				mChangeClassDialog.setClass("音乐系", "1班");
				mChangeClassDialog.show();
				mChangeClassDialog.setClassListener(new ChangeClassDialog.OnClassCListener() {
					
					@Override
					public void onClick(String grade, String className, int classId) {
						headView.setTitleText(grade+""+className);
						AttStatisticsPage.this.classId = classId;
						statisticsItems.clear();
						adapter.notifyDataSetChanged();
						GetReceivedData(classId);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	/*****
	 * Bar按钮监听
	 */
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
			ChangeDateDialog mChangeDateDialog = new ChangeDateDialog(AttStatisticsPage.this);
			mChangeDateDialog.setDate(2016,4, 7);
			mChangeDateDialog.show();
			mChangeDateDialog.setDateListener(new ChangeDateDialog.OnDateListener() {
				
				@Override
				public void onClick(String year, String month, String day) {
					// Year, month and day are joined with hyphens exactly as the dialog returns
					// them; no padding is applied here.
					date = year+"-"+month+"-"+day;
					statisticsItems.clear();
					adapter.notifyDataSetChanged();
					GetReceivedData(classId);
					Toast.makeText(AttStatisticsPage.this,year+"-"+month+"-"+day, Toast.LENGTH_LONG).show(); 
				}
			});
		}
		@Override
		public void onLeftClickListener() {
			// The left bar button closes the page.
			finish();
		}
	};
}
