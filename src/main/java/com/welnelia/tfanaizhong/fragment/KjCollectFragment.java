/*
 * Shows the signed-in user's collected courseware as a paged pull-to-refresh list and opens a
 * detail page for a tapped item. The view is inflated once and reused, and building it also starts
 * the first load: it reads the token and role from shared preferences, then requests page 1
 * through Volley. Each successful response appends its entities to kjClasses, the same list the
 * adapter was built on, and then posts a message so the handler redraws the list and turns on pull
 * in both directions. Pull-down clears the list and restarts at page 1; pull-up asks for the next
 * page; a failed request steps the page number back.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.KjClassDetailPage;
import com.welnelia.tfanaizhong.adapter.KjCollectAdapter;
import com.welnelia.tfanaizhong.bean.KjItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KjCollectFragment extends Fragment {
	private View mView;
	private Context mContext;
	private PullToRefreshListView kj_collect_listView;
	private KjCollectAdapter kjCollectAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * Page number sent in the query string, starting at 1; pull-up raises it before the request
	 * and a failed request lowers it again, but never below 1.
	 */
	private int page = 1;
	/**
	 * Filled from the response's total_pages field on every successful load.
	 */
	private int pageSize;
	/**
	 * The adapter holds this same list, so items added here appear only once the adapter is
	 * notified.
	 */
	private List<KjItem> kjClasses = new ArrayList<KjItem>();
	private Dialog mDialog;
	private TextView text_kj_empty;
	private String token;
	private int role;// 1老师，其他学生

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in mView, so initView and its network request run only the
		// first time the view is created, not on every later onCreateView.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_kj_collect, null);
			mContext = getActivity();
			initView();
		}
		// A cached view may still be attached to the container from an earlier pass; detaching it
		// first is needed because Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	public void initView() {
		kj_collect_listView = (PullToRefreshListView) mView
				.findViewById(R.id.kj_collect_listView);
		text_kj_empty = (TextView) mView
				.findViewById(R.id.kj_collect_empty);
		kj_collect_listView.setOnRefreshListener(onRefreshListener);
		kj_collect_listView.setOnItemClickListener(onItemClickListener);
		// Pulling stays off until the first request has finished, through either the handler after
		// a success or the error callback, so no refresh can start before any data exists.
		kj_collect_listView.setMode(Mode.DISABLED);
		kjCollectAdapter = new KjCollectAdapter(mContext, kjClasses);
		kj_collect_listView.setAdapter(kjCollectAdapter);
		// The empty-state text is shown by the list whenever the adapter has no items, including
		// while the first request is still pending.
		kj_collect_listView.setEmptyView(text_kj_empty);
		initData();
	}

	public void initData() {
		mRequestQueue = Volley.newRequestQueue(mContext);
		// Both request callbacks dismiss this dialog when the request ends, whether it succeeds or
		// fails.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getUserData();
		GetKjCollectListData();
	}

	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		// With no stored role the value is 0, and the request then sends the Student user type,
		// because only 1 maps to Teacher.
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
		// Only whether a token exists is logged, as "***" or an empty string, so the token itself
		// never reaches the log.
		ToastUtils.setLog("token =="
				+ (token == null || token.isEmpty() ? "" : "***"));
		ToastUtils.setLog("role ==" + role);
	}
    //获取课件收藏列表
	private void GetKjCollectListData() {
		String url = "https://www.edu-platform.example/api/v2/my/collect/course_ware?page=" + page;
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		// The map is captured by the getHeaders override below, so every send of this request
		// carries the token and the role-based user type.
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("课件返回数据：   " + jsonObject.toString());
						kj_collect_listView.onRefreshComplete();
						if (jsonObject != null) {
							// org.json's opt methods return 0 or an empty string for missing keys,
							// so a partial entity still becomes a KjItem with default values
							// instead of throwing.
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject.optJSONArray("entities");
							// A response without an entities array adds nothing, but the handler
							// message below is still sent and pulling is still switched on.
							if (array != null)
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String content_url = jObject
											.optString("content_url");
									String filename = jObject
											.optString("filename");
									String sharer = jObject.optString("sharer");
									int downloads = jObject
											.optInt("downloads");
									int collections = jObject
											.optInt("collections");
									int watches = jObject.optInt("watches");
									int stars = jObject.optInt("stars");
									String upload_at = jObject
											.optString("upload_at");
									int is_collection =jObject.optInt("is_collection");
									KjItem item = new KjItem();
									item.id = id;
									item.kjImage = content_url;
									item.kjTitle = filename;
									item.kjShare = sharer;
									item.downCount = downloads;
									item.storeCount = collections;
									item.browseCount = watches;
									item.scoreCount = stars;
									item.upTime = upload_at;
									item.is_collection = is_collection;
									// Items are appended, not replaced, so loading page 2 after
									// page 1 leaves both pages in the list in order.
									kjClasses.add(item);
								}
							ToastUtils.setLog("课件返回kjClasses：   "
									+ kjClasses.toString());
							mHandler.sendEmptyMessage(KJ_REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						kj_collect_listView.onRefreshComplete();
						// Pulling is switched on after a failure too, so the user can pull again
						// to retry even when the first load never succeeded.
						kj_collect_listView.setMode(Mode.BOTH);
						// Rollback example: a pull-up from page 2 sets page to 3; if that request
						// fails, page returns to 2, so the next pull-up asks for page 3 again.
						if (page > 1) {
							page--;
						}
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext,
								R.string.server_fail_txt);
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			};
		};
		mRequestQueue.add(jsonRequest);

	}

	private static final int KJ_REFRESH_LIST_TAG = 1;
	/**
	 * Posts list refreshes as messages to the thread that created the fragment; it redraws from
	 * kjClasses and enables pull-down and pull-up together.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KJ_REFRESH_LIST_TAG:
				kjCollectAdapter.notifyDataSetChanged();
				kj_collect_listView.setMode(Mode.BOTH);
				break;
			default:
				break;
			}
		}
	};

	private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The list is emptied and redrawn before the request, so the old rows disappear at
			// once and page 1 is loaded into an empty list.
			kjClasses.clear();
			kjCollectAdapter.notifyDataSetChanged();
			page = 1;
			GetKjCollectListData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			GetKjCollectListData();
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ToastUtils.setLog("课件list");
			Intent intentClassDetail = new Intent(mContext,
					KjClassDetailPage.class);
			// The click position is one ahead of the data index, so a tap reported at position 1
			// opens kjClasses.get(0).
			intentClassDetail.putExtra("kjItems", kjClasses.get(position - 1));
			startActivity(intentClassDetail);
		}
	};

}
