/*
 * Shows the signed-in user's collected micro-lectures in a pull-to-refresh list and opens a detail
 * page when a row is tapped. onCreateView inflates the layout once and reuses it. initView wires
 * the listeners and the adapter, then initData reads the stored token and role and fetches page 1.
 * Each response appends parsed WkItem objects to wkClasses, the list the adapter reads, then posts
 * a message so the handler refreshes the adapter and enables pulling in both directions. Pull-down
 * clears the list and restarts from page 1; pull-up advances page and appends the next page.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.WkClassDetailPage;
import com.welnelia.tfanaizhong.adapter.WkAdapter;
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
import org.json.JSONObject;

public class WkCollectFragment extends Fragment {
	private RequestQueue mRequestQueue;
	/**
	 * Page number sent in the query, starting at 1. Pull-down resets it to 1, pull-up increments
	 * it, and a failed request steps it back when it is above 1.
	 */
	private int page = 1;
	private Context mContext;
	/**
	 * Cached root view, so a second onCreateView returns the same hierarchy with its loaded rows
	 * instead of inflating and fetching again.
	 */
	private View view;
	private WkAdapter wkAdapter;
	private PullToRefreshListView wk_collect_listView;
	private Dialog mDialog;
	/**
	 * Backing list shared with wkAdapter. Responses append to it and pull-down clears it, so it
	 * holds every page loaded since the last reset.
	 */
	private List<WkItem> wkClasses = new ArrayList<WkItem>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the first call inflates and initializes, so returning to this fragment does not
		// send another initial request.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_wk_collect, null);
			mContext = getActivity();
			initView(view);
		}
		// A reused view can still be attached to the previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView(View view) {
		wk_collect_listView = (PullToRefreshListView) view.findViewById(R.id.wk_collect_listView);
		wk_collect_listView.setOnRefreshListener(onRefreshListener);
		wk_collect_listView.setOnItemClickListener(onItemClickListener);
		// Pulling stays disabled until the first request finishes. Both the success and the error
		// path then switch the mode to BOTH, so no refresh can overlap the initial load.
		wk_collect_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		wkAdapter = new WkAdapter(mContext,wkClasses);
		wk_collect_listView.setAdapter(wkAdapter);
		initData();
	}

	private void initData() {
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext,"");
		// getUserData must run before the fetch, because the request headers are built from token
		// and role.
		getUserData();
		GetWkCollectListData();
	}
	private String token;
	private int role;
	private void getUserData(){
		// When nothing is stored the token is empty and the role is 0, and role 0 is sent as
		// Student.
		token = (String) SharePreferencesUtils.getData(mContext,"token","");
		role = (Integer)SharePreferencesUtils.getData(mContext, "role", 0);
		
	}
	
	private int pageSize;
	/**
	 * 获取课程数据
	 */
	private void GetWkCollectListData(){
		String url = "https://www.edu-platform.example/api/v2/my/collect/micro_lecture?page=" + page;
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// Role 1 is sent as Teacher and every other value as Student.
		headers.put("UserType", role == 1 ?"Teacher":"Student");
		headers.put("Accept", "application/json");
		// With a null body this JsonObjectRequest constructor issues a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if(mDialog != null){
							mDialog.dismiss();
						}
						ToastUtils.setLog("微课返回数据：  "+ jsonObject.toString());
						// Ends the pull animation on every response so the list can be pulled
						// again.
						wk_collect_listView.onRefreshComplete();
						if(jsonObject != null){
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject.optJSONArray("entities");
							if(array != null){
								// Items are appended in response order, so page 2 rows follow page
								// 1 rows. The optX getters return 0 or an empty string for missing
								// keys instead of throwing.
								for(int i= 0; i < array.length(); i++ ){
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String image = jObject.optString("image");
									String filename = jObject.optString("filename");
									String suitable = jObject.optString("suitable");
									String sharer = jObject.optString("sharer");
									int watches = jObject.optInt("watches");
									int collections = jObject.optInt("collections");
									int comment_count = jObject.optInt("comment_count");
									int stars = jObject.optInt("stars");
									int is_collection = jObject.optInt("is_collection");

									String course_introduce = jObject.optString("course_introduce");
									String teacher_image = jObject.optString("teacher_image");
									String teacher_name = jObject.optString("teacher_name");
									String teacher_title = jObject.optString("teacher_title");
									String teacher_introduce = jObject.optString("teacher_introduce");
									int sharer_id = jObject.optInt("sharer_id");
									WkItem item = new WkItem();
									item.id = id;
									item.wkImage = image;
									item.wkTitle = filename;
									item.wkObject = suitable;
									item.wkUp = sharer;//分享者
									item.browseCount = watches;//浏览人数
									item.storeCount = collections;//收藏人数
									item.evaluateCount = comment_count;
									item.scoreCount = stars;
									item.is_collection = is_collection;

									item.courseIntroduce = course_introduce;
									item.teacherImage = teacher_image;
									item.teacherName = teacher_name;
									item.teacherTitle = teacher_title;
									item.teacherIntroduce = teacher_introduce;
									item.teacherId = sharer_id;
									item.videoUrl = jObject.optString("url");
									item.appointmentId = jObject.optInt("appointment_id");

									wkClasses.add(item);
								}
							}
							// The adapter is not notified here directly; the handler does that and
							// also enables both pull directions.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						wk_collect_listView.onRefreshComplete();
						// Pulling is re-enabled even after a failed first load, so the user can
						// retry by pulling.
						wk_collect_listView.setMode(PullToRefreshBase.Mode.BOTH);
						// Undoes the increment from onPullUpToRefresh so the next pull-up asks for
						// the same page again: a failed page 3 sets page to 2, and the next
						// pull-up requests 3. Page 1 is never lowered.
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
				// Volley calls getHeaders when it sends the request, which attaches the auth
				// headers built above.
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	
	private static final int REFRESH_LIST_TAG = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_LIST_TAG:
				wkAdapter.notifyDataSetChanged();
				wk_collect_listView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing and notifying before the request keeps old rows from showing above the
			// reloaded first page.
			wkClasses.clear();
			wkAdapter.notifyDataSetChanged();
			page = 1;
			GetWkCollectListData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			GetWkCollectListData();
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ToastUtils.setLog("微课详情");
			Intent intentWkClassDetail = new Intent(mContext,WkClassDetailPage.class);
			// Subtracts 1 because PullToRefreshListView puts its loading header at position 0, so
			// the first data row arrives as position 1. The WkItem is passed as an extra, which
			// the detail fragment reads back with getSerializable.
			intentWkClassDetail.putExtra("wkItems", wkClasses.get(position-1));
			startActivity(intentWkClassDetail);
		}
		
	};
	
	
	
	private TextView text_kj_empty;
}
