/*
 * Loads the products of credit-shop category 3 from a JSON API with Volley and shows them in a
 * grid. onCreateView builds the view once and runs initView, which wires the adapter to the shared
 * beans list and starts the request through initData. The response appends one BeanItem per
 * product to beans and posts a handler message that hands the list to the adapter and redraws it.
 * Tapping a cell opens the product detail page with that item.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.BeanDetailsPage;
import com.welnelia.tfanaizhong.adapter.BeanAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.BeanItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseFragmentPage, whose initView this class overrides to set up the grid.
 */
public class TusFragment extends BaseFragmentPage{
	private Context mContext;
	private View mView;
	private GridView gridview;
	private BeanAdapter adapter;
	private Dialog mDialog;
	private RequestQueue mRequestQueue;
	private int page = 1;
	private int pageSize;
	private String token;
	private int role;
	/**
	 * Backing list for the grid; items are appended on each successful response and never cleared
	 * in this class.
	 */
	private List<BeanItem> beans = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_bean_item, null);
			mContext = getActivity();

			initView();
		}
		// Detaches the reused view from its previous container, since a view may have only one
		// parent.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void initView() {
		gridview = (GridView) mView.findViewById(R.id.bean_gv);
		gridview.setOnItemClickListener(onItemClickListener);
		// A transparent selector hides the grid's default highlight on pressed cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BeanAdapter(mContext, beans);
		gridview.setAdapter(adapter);

		initData();
	}

	public void initData() {
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getUserData();
		// Always requests category 3; the argument is appended to the URL as product_category_id.
		GetBeanData("3");
	}

	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (int) SharePreferencesUtils.getData(mContext, "role", 0);
		ToastUtils.setLog("role ==" + role);
	}

	private void GetBeanData(String index) {
		String url = "https://www.school-app.example/credit_shop/api/credit_shops?product_category_id=" + index;
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<>();
		headers.put("SECAuthorization", token);
		// Role 1 is sent as Teacher, anything else, including the default 0, as Student.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest request = new JsonObjectRequest(url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject != null) {
							JSONArray jsonArray = jsonObject.optJSONArray("products");
							// The grid is refreshed only when the reply contains a products array;
							// a reply without it leaves the grid as it was.
							if(jsonArray != null){
								for(int i =0; i< jsonArray.length(); i++){
									JSONObject jObject = jsonArray.optJSONObject(i);
									// Missing fields become 0 or an empty string through the opt
									// getters, so a partial product still yields an item.
									int id = jObject.optInt("id");
									String img = jObject.optString("img");
									String name = jObject.optString("name");
									int credit = jObject.optInt("credit");
									int market_price = jObject.optInt("market_price");
									int storage = jObject.optInt("storage");

									BeanItem beanItem = new BeanItem();
									beanItem.id =id;
									beanItem.image = img;
									beanItem.title = name;
									beanItem.count = credit;
									beanItem.price = market_price;
									beanItem.amount = storage;

									beans.add(beanItem);
								}
								mHandler.sendEmptyMessage(REFRESH_GRIDVIEW_TAG);
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Steps page back after a failure, but only while it is above 1.
						if (page > 1) {
							page -= 1;
						}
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
		mRequestQueue.add(request);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REFRESH_GRIDVIEW_TAG:
					// Hands the same beans list to the adapter before notifying it, so the grid
					// shows every item appended so far.
					adapter.setList(beans);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

		;
	};

	private static final int REFRESH_GRIDVIEW_TAG = 1;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, BeanDetailsPage.class);
			// The grid has no header rows, so the clicked position indexes beans directly; the
			// item goes to the detail page as the bean extra, started through the hosting
			// activity.
			intent.putExtra("bean", beans.get(position));
			((Activity) mContext).startActivity(intent);
		}
	};
}
