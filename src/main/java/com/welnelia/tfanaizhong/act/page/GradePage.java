/*
 * Loads paged exam results from a web endpoint with Volley and shows them in a pull-to-refresh
 * list. GetGradeData requests the current page, parses each exam and its subjects into GradeItem
 * objects, and appends them to grades. It then posts REFRESH_LIST_TAG to mHandler, which refreshes
 * the adapter and turns pull-up on or off by comparing page with pageSize. Pull-down clears the
 * list and restarts from page 1, and pull-up asks for the next page. Tapping a row opens
 * GradeDetailsPage with the chosen item.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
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
import com.welnelia.tfanaizhong.adapter.GradeAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.GradeItem;
import com.welnelia.tfanaizhong.bean.GradeSubjectItem;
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

/**
 * 成绩主界面
 *
 */
public class GradePage extends BaseActPage {
	private NavigationBarView headView;
	private PullToRefreshListView gradeListView;
	private GradeAdapter gradeAdapter;
	/**
	 * Accumulates every page loaded so far. Only a pull-down clears it.
	 */
	private List<GradeItem> grades = new ArrayList<GradeItem>();
	/**
	 * A scratch list reused for each exam while its subjects are parsed. Its contents are copied
	 * into the exam's own subjectItems list.
	 */
	private List<GradeSubjectItem> gradeSubjects = new ArrayList<GradeSubjectItem>();
	private static final int REFRESH_LIST_TAG = 1;
	private int num = 1;
	private int page = 1;//分页
	/**
	 * Holds the server's "totalPage" from the last successful response and stays 0 until one
	 * arrives.
	 */
	private int pageSize;//总页数
	@Override
	public int setLayoutResId() {
		return R.layout.act_grade_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		
		headView = (NavigationBarView) findViewById(R.id.gradeNavBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		
		gradeListView = (PullToRefreshListView) findViewById(R.id.gradeListView);
		gradeListView.setOnRefreshListener(onRefreshListener);
		gradeListView.setOnItemClickListener(onItemClickListener);
		// Pulling is turned off until the first response. After that, the handler or the error
		// listener sets the mode.
		gradeListView.setMode(PullToRefreshBase.Mode.DISABLED);
		gradeAdapter = new GradeAdapter(mContext, grades);
		gradeListView.setAdapter(gradeAdapter);
	}
	
	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetGradeData();
	}
	//成绩列表
	private void GetGradeData() {
		Map<String, String> headers = new HashMap<String, String>();
		// UserType is "Teacher" when role is 1 and "Student" for any other role. The same map is
		// also returned by getHeaders below.
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher":"Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest dJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.school.example/exams/get_by_student_id?student_id="+id+"&page="+page,
				new JSONObject(headers), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(mDialog != null)
							mDialog.dismiss();

							ToastUtils.setLog("00000--===>"+response.toString());
							if (response != null) {	
								// If "totalPage" is missing, optInt gives 0, so page (always at
								// least 1) is treated as the last page and pull-up stays disabled.
								pageSize = response.optInt("totalPage");
								JSONArray dataArray = response.optJSONArray("exams");
									if(dataArray != null && !dataArray.equals("")){
											for(int i = 0; i < dataArray.length(); i++){
												JSONObject dataObject = dataArray.optJSONObject(i);
												
												int id = dataObject.optInt("id");//成绩项id
												String teacher = dataObject.optString("teacherName");
												dataObject.optInt("teacherId");
												String title = dataObject.optString("title");
												String date = dataObject.optString("date");
												
												GradeItem gradeItem = new GradeItem();
												gradeItem.id = id;
												gradeItem.teacher = teacher;
												gradeItem.gradeTitle = title;
												gradeItem.creatDate = date;
												
												JSONArray subjectArray = dataObject.optJSONArray("subjects");//成绩项详情
												// Clearing before each exam keeps one exam's
												// subjects from carrying into the next. addAll then
												// copies them, so the later clear does not empty an
												// earlier exam's list.
												gradeSubjects.clear();
												for(int k = 0; subjectArray != null && k < subjectArray.length(); k++){
													JSONObject subjectObject = subjectArray.optJSONObject(k);
													
													String name = subjectObject.optString("name");
													double score = subjectObject.optDouble("score");
													GradeSubjectItem subjectItem = new GradeSubjectItem();
													subjectItem.name = name;
													subjectItem.scores = score;
													gradeSubjects.add(subjectItem);
												}
												gradeItem.subjectItems.addAll(gradeSubjects);
												grades.add(gradeItem);
											}
									}
									// Runs whenever the response is non-null, even with no "exams"
									// array. That way the refresh indicator is always stopped.
									mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
								}
						}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(mDialog != null)
							mDialog.dismiss();
						gradeListView.onRefreshComplete();
						// Reverses the increment made by a failed pull-up. For example, a failed
						// request for page 3 sets page back to 2, so the next pull-up retries page
						// 3.
						if(page > 1)
							page--;
						// Uses the pageSize from the last successful response. Before any success,
						// pageSize is 0, so pull-up stays off.
						gradeListView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
	
		mRequestQueue.add(dJsonObjectRequest);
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
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, GradeDetailsPage.class);
			// The clicked position is reduced by one before indexing grades, so the list must
			// report one row ahead of the first data item.
			intent.putExtra("grades",  grades.get(position-1));
			startActivity(intent);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Clears the list and notifies the adapter before the request is made, so rows from
			// earlier pages are not shown next to the new page 1.
			grades.clear();
			gradeAdapter.notifyDataSetChanged();
			page = 1;
			GetGradeData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// New results are appended after the existing ones, because grades is not cleared on
			// pull-up.
			page++;
			GetGradeData();
		}
	 
     };
     
     private Handler mHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case REFRESH_LIST_TAG:
 				gradeAdapter.setList(grades);
 				gradeAdapter.notifyDataSetChanged();
 				gradeListView.onRefreshComplete();
 				// For example, with totalPage 3, page 2 allows both pull directions, while page 3
 				// allows only pull-down.
 				if(page >= pageSize){
 					gradeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
 				}else{
 					gradeListView.setMode(PullToRefreshBase.Mode.BOTH);
 				}
 				break;
 			default:
 				break;
 			}
 		}
 	};
}
