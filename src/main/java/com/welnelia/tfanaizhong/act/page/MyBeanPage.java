/*
 * Shows the user's credit balance and two record lists, switched by a radio group. initDatas opens
 * one loading dialog and starts two separate GETs, one for the balance and one for the records.
 * The records are split into lottery records (tp 9) and exchange records (everything else). Each
 * response posts its own handler message, so the balance and the list update separately, in
 * whatever order the responses arrive. radioFlags decides which list showList binds, both when a
 * tab is checked and when records arrive.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.RecordAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.RecordItem;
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
 * 我的学分：当前学分值，积分商城和全部活动的入口，以及兑换(tp 8)和抽奖(tp 9)两类记录
 */
public class MyBeanPage extends BaseActPage {
	/**
	 * Separate codes let each request refresh only its own view.
	 */
	private static final int REFRESH_CREDIT_TAG = 1;
	private static final int REFRESH_LIST_TAG = 2;
	private NavigationBarView headView;
	//学分值
	private TextView creditTv;
	/**
	 * Written by the balance callback and read by the handler to fill creditTv.
	 */
	private int credit;
	private RadioGroup radioGroup;
	private ListView listView;
	private RecordAdapter adapter;
	//兑换记录
	private List<RecordItem> exchangeRecords = new ArrayList<RecordItem>();
	//抽奖记录
	private List<RecordItem> luckRecords = new ArrayList<RecordItem>();
	//0兑换 1抽奖
	private int radioFlags;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CREDIT_TAG:
				// Appending an empty string turns the int into text; passing the int alone to
				// setText would be treated as a string resource id.
				creditTv.setText(credit + "");
				break;
			case REFRESH_LIST_TAG:
				showList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_mybean;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		creditTv = (TextView) findViewById(R.id.bean_credit);
		findViewById(R.id.shopping_layout).setOnClickListener(onClickListener);
		findViewById(R.id.luck_layout).setOnClickListener(onClickListener);
		listView = (ListView) findViewById(R.id.listView);
		radioGroup = (RadioGroup) findViewById(R.id.mybeanRadio_rg);
		// The listener is set before the first button is checked, so showList runs once right away
		// with the still-empty exchange list.
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		// Both requests share the single mDialog, so the first response to arrive dismisses it.
		GetCreditData();
		GetRecordData();
	}

	/**
	 * RecordAdapter caches rows by position, so each switch gets a new adapter.
	 */
	private void showList() {
		// Called on tab changes and when records load, so switching tabs never needs a new
		// request.
		adapter = new RecordAdapter(mContext, radioFlags == 0 ? exchangeRecords : luckRecords);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取学分值
	 */
	private void GetCreditData() {
		String url = WelneLia.BEAN_MY;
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
							// A missing credit field shows as 0.
							credit = jsonObject.optInt("credit");
							mHandler.sendEmptyMessage(REFRESH_CREDIT_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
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

	/**
	 * 获取兑换记录，按 tp 分到两个列表
	 */
	private void GetRecordData() {
		String url = WelneLia.BEAN_RECORD;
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
							JSONArray array = jsonObject.optJSONArray("credits");
							if (array != null) {
								// Both lists are cleared only when the credits array exists;
								// otherwise the old records stay, but a rebind still happens.
								exchangeRecords.clear();
								luckRecords.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									RecordItem item = new RecordItem();
									item.id = jObject.optInt("id");
									item.time = jObject.optString("created_at");
									item.matter = jObject.optString("matter");
									item.credit = jObject.optInt("credit");
									// Only tp 9 goes to the lottery list; any other value,
									// including a missing tp read as 0, counts as an exchange
									// record.
									if (jObject.optInt("tp") == 9) {
										luckRecords.add(item);
									} else {
										exchangeRecords.add(item);
									}
								}
							}
							// Posted for any non-null response, even one without a credits array.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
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

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			finish();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shop and activities entries each open their own page; any other view matches no
			// case and does nothing.
			switch (v.getId()) {
			case R.id.shopping_layout:
				startActivity(new Intent(mContext, BeanMallPage.class));
				break;
			case R.id.luck_layout:
				startActivity(new Intent(mContext, AllActivityPage.class));
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.mybeanRadio1_rb:
				// Switching tabs only rebinds one of the lists already loaded.
				radioFlags = 0;
				showList();
				break;
			case R.id.mybeanRadio2_rb:
				radioFlags = 1;
				showList();
				break;
			}
		}
	};
}
