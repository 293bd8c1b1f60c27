/*
 * Shows the user's shipping addresses, loaded from the address endpoint. initDatas shows a loading
 * dialog and sends the GET. The response callback rebuilds the shared addresses list and posts a
 * message, and the handler then binds a fresh adapter. A broadcast receiver registered in initView
 * repeats the same load whenever the address broadcast arrives, and onDestroy unregisters it.
 * Tapping a row hands that AddressItem to the details page, and the add button opens the editor
 * with no extras.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.AddressAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.AddressItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收货地址列表：点击进入编辑，添加按钮新增，保存后收到广播重新加载
 */
public class AccountAboutAddress extends BaseActPage {
	/**
	 * Message code for the handler; any other code is ignored.
	 */
	private static final int REFRESH_LIST_TAG = 1;
	private NavigationBarView headView;
	private ListView listView;
	private Button addBtn;
	private AddressAdapter adapter;
	/**
	 * The response callback clears and refills this list in place, and item clicks read it by the
	 * clicked position.
	 */
	private List<AddressItem> addresses = new ArrayList<AddressItem>();
	/**
	 * Built during field initialisation with the no-argument constructor, so it uses the looper of
	 * the thread that creates the activity, and list view updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				// AddressAdapter caches rows by position, so a reload needs a new adapter.
				adapter = new AddressAdapter(mContext, addresses);
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_account_about_address;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		listView = (ListView) findViewById(R.id.address_listView);
		listView.setOnItemClickListener(onItemClickListener);
		addBtn = (Button) findViewById(R.id.add_address);
		addBtn.setOnClickListener(onClickListener);
		// Registered here so the receiver is active for the page's whole life; onDestroy must
		// unregister this same instance.
		initBroadcast();
	}

	@Override
	public void initDatas() {
		// The dialog is stored in mDialog so that both the success and the error callbacks can
		// dismiss it.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetAddressData();
	}

	/**
	 * 编辑、添加、删除地址后刷新列表
	 */
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WelneLia.BROADCAST_ADDRESS_TAG);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WelneLia.BROADCAST_ADDRESS_TAG)) {
				// Each matching broadcast shows a new loading dialog and reloads the whole list
				// rather than updating a single row.
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				GetAddressData();
			}
		}
	};

	/**
	 * 获取收货地址列表，默认地址存入 userAddress/userName/userPhone 供学分兑换下单使用
	 */
	private void GetAddressData() {
		String url = WelneLia.ADDRESS_URL;
		ToastUtils.setLog(url);
		// Every request in this page carries the session token, a role name (role 1 becomes
		// Teacher, any other value Student) and a JSON Accept header.
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		// A null body with this constructor makes Volley send a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("收货地址 ===== " + jsonObject.toString());
						if (jsonObject != null) {
							// The list is cleared before parsing, so a response without the
							// entires array empties the list and still triggers a rebind.
							addresses.clear();
							JSONArray array = jsonObject.optJSONArray("entires");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									AddressItem item = new AddressItem();
									item.id = jObject.optInt("id");
									item.addressName = jObject.optString("recipient_name");
									item.addressPhone = jObject.optString("mobile");
									item.postalcode = jObject.optString("zip_code");
									item.addressArea = jObject.optString("area");
									item.address = jObject.optString("address");
									item.recipientType = jObject.optString("recipient_type");
									item.isDefault = jObject.optBoolean("default");
									// Each default entry overwrites the three stored values, so if
									// several entries are flagged the last one in the array wins;
									// if none is flagged, the earlier stored values stay.
									if (item.isDefault) {
										// Area and street are joined with no separator, so area
										// "A" and address "B" are stored as "AB".
										SharePreferencesUtils.saveData(mContext, "userAddress", item.addressArea + item.address);
										SharePreferencesUtils.saveData(mContext, "userName", item.addressName);
										SharePreferencesUtils.saveData(mContext, "userPhone", item.addressPhone);
									}
									addresses.add(item);
								}
							}
							// The rebind goes through the handler so that one code path always
							// replaces the adapter.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// On failure the list keeps whatever it last held.
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley gets its custom headers by overriding getHeaders; the map is built once
				// per call and captured as final.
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

	/**
	 * 添加新地址
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The check stops any view other than the add button from opening the editor through
			// this listener.
			if (v == addBtn) {
				Intent intent = new Intent(mContext, AccountAboutEditAddress.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 编辑、删除已有地址
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, AddressDetailsPage.class);
			// The selected item is passed as an intent extra, so AddressItem must be serializable
			// or parcelable.
			intent.putExtra("addresses", addresses.get(position));
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		// This pairs with the registration in initView; without it the receiver would outlive the
		// activity that registered it.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
