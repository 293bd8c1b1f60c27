/*
 * One page of a tabbed product grid. mIndex chooses the source: 1 fetches every product, while 2,
 * 3 and 4 fetch category "1", "2" and "3". Each request goes through the Volley queue inherited
 * from BaseFragmentPage, together with token, role, mDialog, mContext and mView. Response items
 * are parsed into BeanItem objects and appended to beans, then a Handler message pushes the list
 * to the grid adapter. Tapping a cell opens BeanDetailsPage with that item and mIndex. The adapter
 * built in initView must exist before any response arrives.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.BeanDetailsPage;
import com.welnelia.tfanaizhong.adapter.BeanAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.BeanItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanListPage extends BaseFragmentPage {
	/**
	 * Bundle keys under which newInstance stores the arguments that onCreate reads back.
	 */
	private static final String DATA = "page";
	private static final String INDEX = "index";
	/**
	 * The message code that response listeners post and mHandler handles to refresh the grid.
	 */
	private static final int REFRESH_GRIDVIEW_TAG = 1;

	private GridView gridview;
	private BeanAdapter adapter;

	private int pageSize;
	private int page = 1;
	/**
	 * The adapter is built on this same list and the grid positions index into it, so it is both
	 * the display data and the click lookup.
	 */
	private List<BeanItem> beans = new ArrayList<BeanItem>();
	private String mPage;
	private int mIndex;

	/**
	 * index chooses the data source in initDatas, and the arguments Bundle keeps it if the
	 * fragment is recreated.
	 */
	public static BeanListPage newInstance(String page, int index) {
		BeanListPage fragment = new BeanListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, page);
		args.putSerializable(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, mIndex stays 0 and initDatas starts no request.
		if (getArguments() != null) {
			mPage = getArguments().getString(DATA);
			mIndex = getArguments().getInt(INDEX);
		}
	}

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_bean_item;
	}

	@Override
	public void initView() {
		super.initView();
		gridview = (GridView) mView.findViewById(R.id.bean_gv);
		gridview.setOnItemClickListener(onItemClickListener);
		// A transparent selector hides the grid's default press highlight.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BeanAdapter(mContext, beans);
		gridview.setAdapter(adapter);
	}

	@Override
	public void initDatas() {
		// The loading dialog is shown before the request, and both the success and error listeners
		// dismiss it.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		// The category id is the tab index minus one, so mIndex 3 requests category "2".
		if (mIndex == 1) {
			GetAllBeanData();
		} else if (mIndex == 2) {
			GetBeanData("1");
		} else if (mIndex == 3) {
			GetBeanData("2");
		} else if (mIndex == 4) {
			GetBeanData("3");
		}
	}

	/**
	 * 获取全部数据产品列表Type
	 */
	private void GetAllBeanData() {
		// The unfiltered product list; the parsing is the same as in GetBeanData.
		final String url = "https://shop.example/credit_shop/api/credit_shops";
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		// token goes in the auth header, and role 1 is sent as Teacher while any other value is
		// sent as Student.
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		// A null body with this constructor makes the request a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// Volley delivers this on the main thread, and the dialog is dismissed
						// first so it closes even when no products follow.
						if (mDialog != null)
							mDialog.dismiss();
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject == null) {
							return;
						} else {
							JSONArray array = jsonObject
									.optJSONArray("products");
							// If "products" is missing or is not an array, the method returns
							// without refreshing the grid.
							if (array == null) {
								return;
							}
							for (int i = 0; i < array.length(); i++) {
								// optInt gives 0 and optString gives "" for absent fields, so an
								// entry with no "storage" gets amount 0.
								JSONObject jObject = array.optJSONObject(i);
								int id = jObject.optInt("id");
								String img = jObject.optString("img");
								String name = jObject.optString("name");
								int credit = jObject.optInt("credit");
								int market_price = jObject
										.optInt("market_price");
								int storage = jObject.optInt("storage");

								BeanItem beanItem = new BeanItem();
								// Mapping: credit becomes count, market_price becomes price, and
								// storage becomes amount.
								beanItem.id = id;
								beanItem.image = img;
								beanItem.title = name;
								beanItem.count = credit;
								beanItem.price = market_price;
								beanItem.amount = storage;

								// Items are appended without clearing, so a second load on the
								// same page adds them after the existing ones.
								beans.add(beanItem);
							}
							mHandler.sendEmptyMessage(REFRESH_GRIDVIEW_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure, beans is left unchanged, so the grid keeps showing its
						// current items and a server-failure toast appears.
						if (page > 1) {
							page--;
						}
						if (mDialog != null)
							mDialog.dismiss();
						ToastUtils.setToast(mContext,
								R.string.server_fail_txt);
					}
				}) {
			// Volley asks for headers when it sends the request, and gets back the map built
			// above.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};

		// Enqueuing is asynchronous, so the method returns before any data arrives.
		mRequestQueue.add(request);
	}

	/**
	 * 获取数据产品列表Type
	 */
	private void GetBeanData(String index) {
		// The category id is passed as a query parameter, so index "1" ends in
		// "?product_category_id=1".
		final String url = "https://shop.example/credit_shop/api/credit_shops"
				+ "?product_category_id=" + index;
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null)
							mDialog.dismiss();
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject == null) {
							return;
						} else {
							JSONArray array = jsonObject
									.optJSONArray("products");
							if (array == null) {
								return;
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject jObject = array.optJSONObject(i);
								int id = jObject.optInt("id");
								String img = jObject.optString("img");
								String name = jObject.optString("name");
								int credit = jObject.optInt("credit");
								int market_price = jObject
										.optInt("market_price");
								int storage = jObject.optInt("storage");

								BeanItem beanItem = new BeanItem();
								beanItem.id = id;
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
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (page > 1) {
							page--;
						}
						if (mDialog != null)
							mDialog.dismiss();
						ToastUtils.setToast(mContext,
								R.string.server_fail_txt);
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
	 * Created without a Looper, it posts to the thread that constructs the fragment, where the
	 * adapter is updated.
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

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(mContext, BeanDetailsPage.class);
			// The tab index travels in the Intent's flags word rather than in an extra.
			intent.setFlags(mIndex);
			// arg2 is the clicked position, which matches the beans index because the adapter is
			// built on that list.
			intent.putExtra("bean", beans.get(arg2));
			((Activity) mContext).startActivity(intent);
		}
	};
}
