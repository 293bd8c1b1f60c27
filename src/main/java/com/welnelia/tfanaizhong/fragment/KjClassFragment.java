/*
 * Shows a paged, searchable and filterable list of courseware items. The items come from a JSON
 * web API through Volley and are drawn by KjAdapter in a pull-to-refresh list. Every full reload
 * follows the same steps: clear kjClasses, notify the adapter, set page to 1 and call
 * GetKjListData. Pull-up only increments page, so the next response is appended to the list. The
 * shared fields query, stage, subject, order and page are read each time a request URL is built,
 * and search, cancel, the filter broadcast and the pulls change them beforehand. Each response
 * fills kjClasses and posts a message whose handler refreshes the list and turns pulling on.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.ClassShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.KjClassDetailPage;
import com.welnelia.tfanaizhong.adapter.KjAdapter;
import com.welnelia.tfanaizhong.bean.KjItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源页面
 *
 */
public class KjClassFragment extends Fragment {
	private View mView;
	private EditText kj_search_et;
	private ImageView kj_search_iv, kj_search_cancel_iv;
	private PullToRefreshListView kj_listView;
	private KjAdapter kjAdapter;
	// 分页控制
	private int page = 1, pageSize;
	private static final int KJ_REFRESH_LIST_TAG = 1;
	private Context mContext;
	private List<KjItem> kjClasses = new ArrayList<KjItem>();
	private ListView listView;
	/**
	 * query holds the search text already URL-encoded and goes into the URL unchanged; token is
	 * loaded from preferences in getUserData.
	 */
	private String query = "", token;
	private int role;
	private Button shaixuan_button;
	private TextView text_kj_empty;
	private RequestQueue mRequestQueue;
	private Dialog mDialog;
	/**
	 * Defaults sent with every request until a filter broadcast or a new search replaces them.
	 */
	private String stage = "all", subject = "all", order = "latest";
	private boolean searchFlags = true;
	/**
	 * Registered on the host activity in initBroadcast and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 筛选的返回通知
			if (action.equals("com.welnelia.tfanaizhong.broadcast.kjclass")) {

				// The three extras replace the current filters and are placed straight into the
				// URL, so the filter screen has to send all of them.
				stage = intent.getStringExtra("stage");
				subject = intent.getStringExtra("subject");
				order = intent.getStringExtra("order");
				ToastUtils.setLog("课件stage   " + stage);
				ToastUtils.setLog("课件subject   " + subject);
				ToastUtils.setLog("课件order    " + order);
				// Shown only for the filter reload; the response or error callback dismisses it.
				mDialog.show();
				kjClasses.clear();
				kjAdapter.notifyDataSetChanged();
				page = 1;
				GetKjListData();
			}
			// 收藏广播
			if (action
					.equals("com.welnelia.tfanaizhong.broadcast.KJcollect")) {
				// A collection change reloads page 1 with the current query and filters, without
				// showing the loading dialog.
				kjClasses.clear();
				kjAdapter.notifyDataSetChanged();
				page = 1;
				GetKjListData();
			}

		}
	};

	/**
	 * Response parsing posts KJ_REFRESH_LIST_TAG here, so the adapter refresh and the mode change
	 * run as a separate step on the handler's thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Mode.BOTH also lifts the DISABLED mode set in initView, so pulling only works after
			// the first response or error.
			case KJ_REFRESH_LIST_TAG:
				// 更新列表数据
				kjAdapter.notifyDataSetChanged();
				// 恢复上拉，下拉功能
				kj_listView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			default:
				break;
			}

		}
	};
	// 刷新和请求更多的监听
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down starts over at page 1 and drops the items already shown.
			kjClasses.clear();
			kjAdapter.notifyDataSetChanged();
			page = 1;
			GetKjListData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up requests the next page and keeps the existing items; if the request fails,
			// the error listener steps page back.
			page++;
			GetKjListData();
		}
	};
	// 列表点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		/**
		 * position : 下标<br>
		 * 加注意：在列表第一行添加了一个view id
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			ToastUtils.setLog("课件list");
			Intent intentClassDetail = new Intent(mContext,
					KjClassDetailPage.class);
			// Positions count two header rows ahead of the data, hence the offset of 2: the first
			// KjItem is at position 2 and maps to index 0. Adding or removing a header changes
			// this offset.
			intentClassDetail.putExtra("kjItems",
					kjClasses.get(arg2 - 2));
			startActivity(intentClassDetail);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 判断mView是否为空，不为空缓存的时候就不用去再次加载视图
		if (mView == null) {
			// Inflating only while mView is null keeps the list, the data and the receiver from
			// being set up twice when the fragment's view is recreated.
			mView = inflater.inflate(R.layout.fragment_person, null);
			mContext = getActivity();
			initView();
		}
		// 判断mView添加父视图是否为空，不为空再次则移除
		if (mView.getParent() != null) {
			// A cached view may still belong to its old container; it has to be detached first
			// because a view can have only one parent.
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null) {
				p.removeView(mView);
			}
		}

		return mView;
	}

	public void initView() {
		kj_search_et = (EditText) mView.findViewById(R.id.kj_search_et);
		kj_search_iv = (ImageView) mView.findViewById(R.id.kj_search_iv);
		kj_search_cancel_iv = (ImageView) mView
				.findViewById(R.id.kj_search_cancel_iv);
		shaixuan_button = (Button) mView.findViewById(R.id.shaixuan_button);
		kj_listView = (PullToRefreshListView) mView
				.findViewById(R.id.kj_listView);
		text_kj_empty = (TextView) mView.findViewById(R.id.text_kj_empty);
		// Header views go on the inner ListView obtained here, not on the pull-to-refresh wrapper.
		listView = kj_listView.getRefreshableView();
		// 添加一行数据
		View headView = View.inflate(getActivity(), R.layout.item_kj_first,
				null);
		// Passing false for isSelectable keeps the header row from being selected.
		listView.addHeaderView(headView, null, false);
		kj_listView.setOnRefreshListener(onRefreshListener);
		kj_listView.setOnItemClickListener(onItemClickListener);
		// 设置PullToRefresh关闭上拉和下拉事件监听
		kj_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		kjAdapter = new KjAdapter(mContext, kjClasses);
		kj_listView.setAdapter(kjAdapter);
		kj_listView.setEmptyView(text_kj_empty);

		kj_search_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input only shows a toast and changes no state.
				if (TextUtils.isEmpty(kj_search_et.getText().toString())) {
					ToastUtils.setToast(mContext, R.string.search_empty_txt);
				} else {

					try {
						// The text is encoded once here, so GetKjListData can join query straight
						// into the URL; a new search also resets the filters to all and latest.
						query = URLEncoder.encode(kj_search_et.getText()
								.toString(), "UTF-8");
						stage = "all";
						subject = "all";
						order = "latest";
						ToastUtils.setLog("query == " + query);
						kj_search_cancel_iv.setVisibility(View.VISIBLE);
						// The search icon hides and the cancel icon shows; the cancel handler
						// swaps them back.
						v.setVisibility(View.INVISIBLE);
						kjClasses.clear();
						kjAdapter.notifyDataSetChanged();
						page = 1;
						mDialog.show();
						GetKjListData();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		kj_search_cancel_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消搜索恢复初始化数据
				kj_search_et.setText("");
				// Cancel clears only the query; it keeps the current stage, subject and order and
				// reloads without the dialog.
				query = "";
				kj_search_iv.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				kjClasses.clear();
				kjAdapter.notifyDataSetChanged();
				page = 1;
				GetKjListData();
			}
		});
		shaixuan_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentShaixuanDetail = new Intent(mContext,
						ClassShaixuanDetailPage.class);
				startActivity(intentShaixuanDetail);

			}
		});

		initData();
	}

	/**
	 * Order matters: the receiver may call mDialog.show, and the first request needs the queue,
	 * the token and the role, so all of these are set before GetKjListData runs.
	 */
	public void initData() {
		initBroadcast();
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getUserData();
		GetKjListData();

	}

	/**
	 * Registers on the activity, so mContext must be an Activity; onDestroy unregisters through
	 * the same cast.
	 */
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.kjclass");
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.KJcollect");
		((Activity) mContext).registerReceiver(broadcastReceiver, intentFilter);
	}

	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		// Missing values fall back to an empty token and role 0, and GetKjListData sends role 0 as
		// a Student request.
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
		ToastUtils.setLog("role ==" + role);
	}

	/**
	 * 处理返回的课件数据
	 */
	private void GetKjListData() {
		// 处理
		String url = "https://www.school-portal.example/api/v2/course_ware?query=" + query
				+ "&page=" + page + "&stage=" + stage + "&subject=" + subject
				+ "&order=" + order;
		ToastUtils.setLog(url);
		// Every call carries the stored token under SECAuthorization, plus UserType Teacher for
		// role 1 and Student for any other role.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("SECAuthorization", token);
		maps.put("UserType", role == 1 ? "Teacher" : "Student");
		maps.put("Accept", "application/json");
		// A null request body makes this a GET request.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						// Both callbacks dismiss the dialog and end the refresh animation, so
						// neither is left running however the call ends.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("课件返回数据：   " + jsonObject.toString());
						kj_listView.onRefreshComplete();

						if (jsonObject != null) {
							// optInt and optString fall back to 0 and an empty string for any key
							// that is missing, here and for each field below.
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject
									.optJSONArray("entities");
							if (array != null) {
								// Items are appended, so a pull-up page lands after the items
								// already listed; full reloads rely on the caller having cleared
								// the list first.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String content_url = jObject
											.optString("image");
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
									int is_collection = jObject
											.optInt("is_collection");
									// 处理完成将对应字段对应，展示出来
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
									kjClasses.add(item);
								}
							}
							ToastUtils.setLog("课件返回kjClasses：   "
									+ kjClasses.toString());
							// The list is refreshed only through the handler, which also turns
							// pulling on in both directions.
							mHandler.sendEmptyMessage(KJ_REFRESH_LIST_TAG);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						kj_listView.onRefreshComplete();
						// Mode.BOTH is set here too, so a failed first load can still be retried
						// by pulling.
						kj_listView.setMode(PullToRefreshBase.Mode.BOTH);
						// 改成之前的页面，减一
						if (page > 1) {
							// Undoing the pull-up increment makes the next pull ask for the same
							// page again; for example, a failed request for page 3 leaves page at
							// 2. Page 1 is never lowered.
							page--;
						}
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			// 这里设置http头的参数
			// 因为 extends Request
			// 所以需要覆盖这个方法
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley reads the request headers from this override; maps is built fresh for
				// each call.
				return maps;
			}
		};

		mRequestQueue.add(mJsonObjectRequest);

	}

	/**
	 * Removes the receiver from the activity that initBroadcast registered it on.
	 */
	@Override
	public void onDestroy() {
		// 解注册
		if (broadcastReceiver != null) {
			((Activity) mContext).unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

}
