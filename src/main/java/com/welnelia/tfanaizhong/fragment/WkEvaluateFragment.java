/*
 * Shows the comments on one micro-lecture, received as a WkItem argument, together with its
 * rating. It also lets the signed-in user delete their own comment, or lets the owning teacher
 * delete a reply. initView reads the item and the stored user data and builds the adapter with the
 * user's id, role and the lecture owner. initData then registers a broadcast receiver and loads
 * page 1, appending EvaluateItem objects to the wkEvaluate list that the adapter shares. A
 * successful delete sends the wkreplays broadcast, and this fragment's receiver answers it by
 * clearing the list and reloading from page 1. Tapping the rating area opens WkEvaluatePage for
 * the same lecture.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.WkEvaluatePage;
import com.welnelia.tfanaizhong.adapter.EvaluateAdapter;
import com.welnelia.tfanaizhong.bean.EvaluateItem;
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WkEvaluateFragment extends Fragment implements View.OnClickListener,EvaluateAdapter.Callback{
	/**
	 * Page number sent in the query. Pull-down and the reload broadcast reset it to 1, pull-up
	 * increments it, and a failed request steps it back when it is above 1.
	 */
	private int page = 1;
	private Context mContext;
	private View mView;
	private WkItem wkItem;
	private TextView fragment_class_wk_evaluate_score;
	private RatingBar fragment_class_wk_evaluate_ratingBar;
	private LinearLayout fragment_class_wk_evaluate_layout;
	
	private Dialog mDialog;
	private PullToRefreshListView fragment_class_wk_evaluate_listView;
	private EvaluateAdapter evaluateAdapter;
	/**
	 * Shared with evaluateAdapter. deleteCommentsResponse indexes it with the clicked view's tag,
	 * so each tag must be a position in this list.
	 */
	private List<EvaluateItem> wkEvaluate = new ArrayList<EvaluateItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and initializes, which also keeps the receiver from being
		// registered twice.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_class_wkdetail_evaluate,
					null);
			mContext = getActivity();
			initView();
		}
		// A reused view may still belong to the previous container, and adding a view that already
		// has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		return mView;
	}
	
	
	public void initView() {
		// Requires arguments holding a serialized WkItem under "wkEvaluate"; the lecture id,
		// rating, owner id and owner name used below all come from it.
		wkItem = (WkItem) getArguments().getSerializable("wkEvaluate");
		ToastUtils.setLog("wkItem.id ==== "+wkItem.id);
		Log.i("role=====", role+"");
		fragment_class_wk_evaluate_layout = (LinearLayout)mView.findViewById(R.id.fragment_class_wk_evaluate_layout);
		fragment_class_wk_evaluate_ratingBar = (RatingBar)mView.findViewById(R.id.fragment_class_wk_evaluate_ratingBar);
		fragment_class_wk_evaluate_score = (TextView)mView.findViewById(R.id.fragment_class_wk_evaluate_score);
		fragment_class_wk_evaluate_listView = (PullToRefreshListView)mView.findViewById(R.id.fragment_class_wk_evaluate_listView);
		
		// scoreCount is an int that widens to setRating's float, so a score of 4 shows four full
		// stars.
		fragment_class_wk_evaluate_ratingBar.setRating(wkItem.scoreCount);
		fragment_class_wk_evaluate_listView.setOnRefreshListener(onRefreshListener);
		fragment_class_wk_evaluate_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Must run before the adapter is built, because id and role are passed into it.
		getUserData();
		// The adapter receives the user's id and role and the lecture's teacher id, plus this
		// fragment as the Callback whose click(View) starts a delete.
		evaluateAdapter  = new EvaluateAdapter(mContext, wkEvaluate,id,role,wkItem.teacherId,wkItem.id,wkItem.teacherName,this);
		fragment_class_wk_evaluate_listView.setAdapter(evaluateAdapter);
		fragment_class_wk_evaluate_layout.setOnClickListener(this);
		fragment_class_wk_evaluate_listView.setOnRefreshListener(onRefreshListener);
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fragment_class_wk_evaluate_layout:
				Log.i("==", "----");
				Intent intentWkEvaluateDetail = new Intent(mContext,WkEvaluatePage.class);
				Bundle bundle = new Bundle();
				// WkEvaluatePage receives the lecture id as an int extra named "lecture_id".
				bundle.putInt("lecture_id", wkItem.id);
				intentWkEvaluateDetail.putExtras(bundle);
				startActivity(intentWkEvaluateDetail);
				break;
		}
	}
	
	
	
	
	private void initData() {
		// The receiver is registered on the host activity before the first fetch and stays
		// registered until onDestroy.
		initBroadcast();
		
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext,"");		
		
		GetWkEvaluateListData();
	}
	private void initBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.wkreplays");
		((Activity)mContext).registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * Reload trigger shared by every sender of the wkreplays action, including this fragment's own
	 * handler after a delete.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.wkreplays")){
        		// Broadcasts are delivered on the main thread after initData has returned, so
        		// mDialog has been created by the time this runs.
        		mDialog.show();
        		wkEvaluate.clear();
        		evaluateAdapter.notifyDataSetChanged();
        		// Matches pull-down: the list is emptied and page 1 is fetched again, so deleted
        		// rows disappear.
        		page = 1;
        		GetWkEvaluateListData();
        	}
        }
    };
	private String token;
	private int role;
	private int id;
	private void getUserData(){
		// Defaults are an empty token and 0 for role and id when nothing is stored.
		token = (String) SharePreferencesUtils.getData(mContext,"token","");
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
		id = (Integer) SharePreferencesUtils.getData(mContext, "id", 0);
		ToastUtils.setLog("微课登陆人的role======  "+role);
		ToastUtils.setLog("微课登陆人的id======  "+id);
	}
	
	private int pageSize;
	/**
	 * 获取评论数据
	 */
	private void GetWkEvaluateListData(){
		// Comments are paged per lecture; the lecture id comes from the WkItem argument.
		String url = "https://www.edu-platform.example/api/v2/micro_lecture/"+wkItem.id+"/comments?page="+page;
		ToastUtils.setLog("微课评论查询====  "+url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ?"Teacher":"Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if(mDialog != null){
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						fragment_class_wk_evaluate_listView.onRefreshComplete();
						if(jsonObject != null){
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject.optJSONArray("entities");
							if(array != null){
								// Appends in response order. optBoolean gives false for a missing
								// has_response, and optString gives an empty string for a missing
								// response.
								for(int i= 0; i < array.length(); i++ ){
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									int critic_id = jObject.optInt("critic_id");
									String image = jObject.optString("image");
									String name = jObject.optString("name");
									String datetime = jObject.optString("datetime");
									int stars = jObject.optInt("stars");
									String content = jObject.optString("content");
									boolean has_response = jObject.optBoolean("has_response");
									String response = jObject.optString("response");
									EvaluateItem item = new EvaluateItem();
									item.id = id;
									item.evaluateId = critic_id;
									item.evaluateImage = image;
									item.evaluateName = name;
									item.evaluateTime = datetime;
									item.ratingCount = stars;
									item.evaluateContent = content;
									item.hasResponse = has_response;
									item.evaluateReply = response;
									wkEvaluate.add(item);
								}
							}
							// Notifying the adapter and enabling both pull directions both happen
							// in the handler.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						fragment_class_wk_evaluate_listView.onRefreshComplete();
						fragment_class_wk_evaluate_listView.setMode(PullToRefreshBase.Mode.BOTH);
						// Steps back a failed pull-up so the next pull-up retries the same page;
						// page 1 is never lowered.
						if(page > 1){
							page--;
						}
						if(mDialog != null){
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley attaches this map when it sends the request.
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	
	private static final int REFRESH_LIST_TAG = 1;
	/**
	 * Sent after the server confirms a delete.
	 */
	private static final int WK_COMMENTS_RESPONSE_TAG = 2;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_LIST_TAG:
				evaluateAdapter.notifyDataSetChanged();
				fragment_class_wk_evaluate_listView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			// This broadcasts instead of reloading directly, and the receiver registered in
			// initBroadcast then performs the reload.
			case WK_COMMENTS_RESPONSE_TAG://评论删除成功
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.wkreplays");
                mContext.sendBroadcast(intent);
				break;
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears before fetching, so stale rows are not shown above the reloaded first
				// page.
				wkEvaluate.clear();
				evaluateAdapter.notifyDataSetChanged();
				page = 1;
				GetWkEvaluateListData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				GetWkEvaluateListData();
			}
	};


	@Override
	public void onDestroy() {
		// The receiver is unregistered from the same activity it was registered on; mContext was
		// set to that activity in onCreateView.
		if( broadcastReceiver != null){
			((Activity)mContext).unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	private RequestQueue mRequestQueue;


	@Override
	public void click(View v) {
		ToastUtils.setLog("删除按钮被点击==== ");
		 deleteCommentsResponse(v);
		
	}


	/**
	 * Chooses the endpoint from the signed-in user. A user whose role is not 1 and whose id equals
	 * the comment's critic id deletes the comment; a role-1 user whose id equals the lecture's
	 * teacherId deletes the reply on the .../response path. The role tests keep the two branches
	 * exclusive: for example, id 42 with role 2 on a comment by critic 42 takes the first branch,
	 * and id 7 with role 1 on lecture teacher 7 takes the second.
	 */
	private void deleteCommentsResponse(View v) {
		String url = null;
		if(id == wkEvaluate.get((Integer)v.getTag()).evaluateId && (role != 1)){
//			/api/v2/micro_lecture/:lecture_id/comments/:id(评论)
			url = "https://www.edu-platform.example/api/v2/micro_lecture/"+wkItem.id+"/comments/"+wkEvaluate.get((Integer)v.getTag()).id;
		}
		if(id == wkItem.teacherId && role == 1){
//			/api/v2/micro_lecture/:lecture_id/comments/:comment_id/response(回复)
			url = "https://www.edu-platform.example/api/v2/micro_lecture/"+wkItem.id+"/comments/"+wkEvaluate.get((Integer)v.getTag()).id+"/response";
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType",role == 1 ?"Teacher":"Student");
		headers.put("Accept", "application/json");
		// The JSON body repeats the lecture id and the comment id that are already in the URL.
		JSONObject json = new JSONObject();
		try {
			json.put("lecture_id", wkItem.id);
			json.put("comment_id", wkEvaluate.get((Integer)v.getTag()).id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends a DELETE with the JSON body and the same auth headers as the list request.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE,url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if(mDialog != null){
							mDialog.dismiss();
						}
						ToastUtils.setLog("微课删除评论回复接口返回 ===== "+jsonObject.toString());
						if (jsonObject != null) {
							String status = jsonObject.optString("status");
							// Success is read from the "status" field, not from the HTTP code;
							// only the value "successed" triggers the reload broadcast.
							if("successed".equals(status)){
								mHandler.sendEmptyMessage(WK_COMMENTS_RESPONSE_TAG);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(mDialog != null){
							mDialog.dismiss();
						}
						// A 200 or 201 status that arrives on the error path is still accepted
						// when its body parses to a JSON object whose status is "successed". Other
						// statuses and responses without a networkResponse show the failure toast.
						if(volleyError.networkResponse != null && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)){ // 请求成功
							byte[] bs = volleyError.networkResponse.data;
							String result = new String(bs);
							ToastUtils.setLog("微课删除评论回复接口返回 ++++  " + result);
							JSONObject jsonObject = null;
							// If the body is not valid JSON, jsonObject stays null, and then
							// neither the broadcast nor the toast happens.
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(jsonObject != null){
									String status = jsonObject.optString("status");
									if("successed".equals(status)){
										mHandler.sendEmptyMessage(WK_COMMENTS_RESPONSE_TAG);
									}else{
										ToastUtils.setToast(mContext, R.string.server_fail_txt);
									}
								
							}
						}else{
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request); // 发送请求
	}
}
