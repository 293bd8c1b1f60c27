/*
 * Loads the list of lottery activities and shows it; tapping an entry opens its details page with
 * the chosen ActivityItem. initDatas shows a loading dialog and sends an authenticated GET. The
 * response callback refills the activities list and asks the handler to bind a new adapter. On an
 * error the page only dismisses the dialog and shows a toast.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.AllActivityAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ActivityItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部活动：活动列表，点一项进入活动详情参与抽奖
 */
public class AllActivityPage extends BaseActPage {
	private static final int REFRESH_LIST_TAG = 1;
	private NavigationBarView headView;
	private ListView listView;
	/**
	 * The response callback refills this list, and the item click listener reads it by position.
	 */
	private List<ActivityItem> activities = new ArrayList<ActivityItem>();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				// AllActivityAdapter caches rows by position, so each load gets a new adapter.
				listView.setAdapter(new AllActivityAdapter(mContext, activities));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_bean_all_activity;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		listView = (ListView) findViewById(R.id.allactivity_listView);
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetActivityData();
	}

	/**
	 * 获取活动列表
	 */
	private void GetActivityData() {
		String url = WelneLia.ALLACTIVITY_URL;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		// A null body makes this a GET request.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						// If the activities key is missing, nothing is cleared and no rebind
						// happens, so the previous list stays on screen.
						JSONArray array = jsonObject.optJSONArray("activities");
						if (array != null) {
							activities.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jObject = array.optJSONObject(i);
								ActivityItem item = new ActivityItem();
								item.id = jObject.optInt("id");
								JSONArray imgs = jObject.optJSONArray("imgs");
								// Only the first image is used: a missing imgs array gives an
								// empty string, and an empty array also gives an empty string
								// because optString returns "" for an index out of range.
								item.image = imgs == null ? "" : imgs.optString(0);
								item.title = jObject.optString("title");
								item.subTitle = jObject.optString("desc");
								//每次抽奖的积分
								item.count = jObject.optInt("credit");
								//参与人数
								item.num = jObject.optInt("count");
								activities.add(item);
							}
							// The message is sent inside the null check, so only a response that
							// carries the array refreshes the view.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A failed request leaves the current list as it was.
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, ActivityDetailsPage.class);
			// The position from the list view indexes directly into activities, which is the list
			// the adapter was built from.
			intent.putExtra("activity", activities.get(position));
			startActivity(intent);
		}
	};

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			// The back arrow closes the page; the right button does nothing here.
			finish();
		}
	};
}
