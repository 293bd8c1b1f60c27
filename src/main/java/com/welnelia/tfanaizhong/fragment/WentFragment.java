/*
 * Shows the credit-shop products of category "2" in a grid and opens a product's detail page when
 * it is tapped. onCreateView inflates and wires the grid once, then initData reads the token and
 * role from preferences and sends a single request. The response maps each product to a BeanItem
 * and appends it to beans, which the adapter shares, then posts REFRESH_GRIDVIEW_TAG so mHandler
 * refreshes the grid.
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
import android.os.Message;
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

public class WentFragment extends BaseFragmentPage {
	private GridView gridview;
	private String token;
	private int role;
	private int page = 1;
	private int pageSize;
	private Context mContext;
	private BeanAdapter adapter;
	/**
	 * Responses append to this list and nothing here clears it; the adapter and the click listener
	 * read the same list.
	 */
	private List<BeanItem> beans = new ArrayList<BeanItem>();
	private Dialog mDialog;
	private View mView;
	private static final int REFRESH_GRIDVIEW_TAG = 1;
	private RequestQueue mRequestQueue;

	/**
	 * The grid's adapter is refreshed from this message queue once a response has been parsed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_GRIDVIEW_TAG:
				adapter.setList(beans);
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused; it is detached from any previous parent so it can be
		// returned again without being added twice.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_bean_item, null);
			mContext = getActivity();
			initView();
		}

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
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BeanAdapter(mContext, beans);
		gridview.setAdapter(adapter);
		initData();
	}

	/**
	 * The queue and the dialog must exist before the request, because its callbacks dismiss the
	 * dialog; user data is read next because the headers need it.
	 */
	public void initData() {
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getUserData();
		GetBeanData("2");
	}

	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
		// Logs only whether a token is present, not its value.
		ToastUtils.setLog("token set ==" + (token != null && token.length() > 0));
		ToastUtils.setLog("role ==" + role);
	}

	/**
	 * The argument is sent as product_category_id, and the same headers as the vote requests are
	 * attached.
	 */
	private void GetBeanData(String index) {
		String url = "https://www.school-service.example"
				+ "/credit_shop/api/credit_shops?product_category_id=" + index;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject != null) {
							JSONArray array = jsonObject
									.optJSONArray("products");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String img = jObject.optString("img");
									String name = jObject.optString("name");
									int credit = jObject.optInt("credit");
									int market_price = jObject.optInt("market_price");
									int storage = jObject.optInt("storage");
									BeanItem beanItem = new BeanItem();
									beanItem.id = id;
									beanItem.image = img;
									beanItem.title = name;
									// Credit becomes count, market_price becomes price and storage
									// becomes amount on the item.
									beanItem.count = credit;
									beanItem.price = market_price;
									beanItem.amount = storage;
									beans.add(beanItem);
								}
							} else
								return;
							mHandler.sendEmptyMessage(REFRESH_GRIDVIEW_TAG);
						}
					}
				}, new Response.ErrorListener() {

					// A failure dismisses the dialog and shows the server-failure toast, leaving
					// beans unchanged.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (page > 1) {
							page = page - 1;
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

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position indexes beans directly, because this grid has no header row, and the
			// tapped item goes to the detail page as the "bean" extra.
			Intent intent = new Intent(mContext, BeanDetailsPage.class);
			intent.putExtra("bean", beans.get(arg2));
			((Activity) mContext).startActivity(intent);
		}
	};
}
