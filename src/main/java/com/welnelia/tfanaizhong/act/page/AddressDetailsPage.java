/*
 * Edits or deletes one saved delivery address. initView fills the form from the serialized
 * "addresses" extra. The right navigation button validates the form and sends it as a PUT, the
 * delete row sends a DELETE, and the area row opens a picker that writes a combined province, city
 * and area string. When either request returns status 201, it shows the server message and posts
 * REFRESH_ADDRESS_TAG. The handler for that message sends the
 * "com.welnelia.tfanaizhong.broadcast.address" broadcast and then finishes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.AddressItem;
import com.welnelia.tfanaizhong.dialog.ChangeAddressDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDetailsPage extends BaseActPage {
	
	private NavigationBarView headView;
	private EditText detail_address_name, detail_address_phone, detail_address_postcode, detail_address_particular;
	private TextView detail_address_area;
	private ToggleButton detail_defaultAddress_btn;
	private RelativeLayout detail_address_layout;
	/**
	 * Holds the last area picked in the dialog, the same text written into detail_address_area.
	 */
	private String result;
	private AddressItem addressItem;
	private static final int REFRESH_ADDRESS_TAG = 0x01;
	
	/**
	 * Runs on the thread that created the page; it sends the address broadcast before closing the
	 * page.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ADDRESS_TAG:
				Intent mIntent = new Intent("com.welnelia.tfanaizhong.broadcast.address");
				sendBroadcast(mIntent);
				finish();
				break;
			}
		};
	};
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
			// All five fields, including the picked area, must be non-empty, or loser_txt is
			// shown. After that, a true isPhoneInvalid or a false isPostcodeOK shows its own
			// error, so saveAddressData runs only when both checks pass.
			if (!TextUtils.isEmpty(detail_address_name.getText().toString()) && !TextUtils.isEmpty(detail_address_phone.getText().toString())
					&& !TextUtils.isEmpty(detail_address_postcode.getText().toString()) && !TextUtils.isEmpty(detail_address_particular.getText().toString())
					&& !TextUtils.isEmpty(detail_address_area.getText().toString())) {
				if (ToolUtils.isPhoneInvalid(detail_address_phone.getText().toString())) {
					ToastUtils.setToast(getApplicationContext(), R.string.phone_loser_txt);
				} else if (!ToolUtils.isPostcodeOK(detail_address_postcode.getText().toString())) {
					ToastUtils.setToast(getApplicationContext(), R.string.postcode_loser_txt);
				} else {
					saveAddressData();
				}
			} else {
				ToastUtils.setToast(getApplicationContext(), R.string.loser_txt);
			}
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.detail_address_area:
					// The picker is preset to 广东/深圳/南山区. Choosing those values stores "广东省深圳市南山区",
					// because 省 and 市 are appended to the province and city.
					ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(AddressDetailsPage.this);
					mChangeAddressDialog.setAddress("广东", "深圳", "南山区");
					mChangeAddressDialog.show();
					mChangeAddressDialog.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {

						@Override
						public void onClick(String province, String city, String area) {
							result = province + "省" + city + "市" + area;
							detail_address_area.setText(result);
						}
					});
					break;
				case R.id.detail_address_layout:
					// Tapping the row sends the DELETE at once.
					deleteAddressData();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_account_detail_address;
	}

	@Override
	public void initView() {
		// The caller must put an AddressItem under "addresses"; its fields are read immediately to
		// fill the form.
		addressItem = (AddressItem) getIntent().getSerializableExtra("addresses");
		headView = (NavigationBarView) findViewById(R.id.detail_address_navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		detail_address_name = (EditText) findViewById(R.id.detail_address_name);
		detail_address_phone = (EditText) findViewById(R.id.detail_address_phone);
		detail_address_postcode = (EditText) findViewById(R.id.detail_address_postcode);
		detail_address_area = (TextView) findViewById(R.id.detail_address_area);
		detail_address_particular = (EditText) findViewById(R.id.detail_address_particular);
		detail_defaultAddress_btn = (ToggleButton) findViewById(R.id.detail_defaultAddress_btn);
		detail_address_layout = (RelativeLayout) findViewById(R.id.detail_address_layout);
		detail_address_name.setText(addressItem.addressName);
		detail_address_phone.setText(addressItem.addressPhone);
		detail_address_postcode.setText(addressItem.postalcode);
		detail_address_area.setText(addressItem.addressArea);
		detail_address_particular.setText(addressItem.address);
		detail_address_area.setOnClickListener(onClickListener);
		detail_address_layout.setOnClickListener(onClickListener);
		// For the default address, the delete row is hidden and the toggle is checked; otherwise
		// the toggle keeps its layout state.
		if (addressItem.isDefault) {
			detail_address_layout.setVisibility(View.GONE);
			detail_defaultAddress_btn.setChecked(true);
		}
	}
	
	
	/**
	 * 删除收货地址
	 */
	private void deleteAddressData(){
		// The address id is the last path segment. The same URL is used for saving, and the HTTP
		// method tells the two apart.
		String url = "https://www.school.example/addresses/"+addressItem.id;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token); // 存储token
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // 用户类型
		headers.put("Accept", "application/json"); // 解析json 数据固定值
		// Casting null to JSONObject selects the constructor that takes a JSONObject body.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog("删除收货地址接口返回 ===== "+jsonObject.toString());
				if (jsonObject != null) {
					int status = jsonObject.optInt("status");
					String message = jsonObject.optString("message");
					// Only status 201 counts as success; any other status leaves the page open
					// with no message.
					if (status == 201) {
						ToastUtils.setToast(mContext, message);
						mHandler.sendEmptyMessage(REFRESH_ADDRESS_TAG);
					}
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
	 * 保存编辑的地址
	 */
	private void saveAddressData(){
		String url = "https://www.school.example/addresses/"+addressItem.id;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token); // 存储token
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // 用户类型
		headers.put("Accept", "application/json"); // 解析json 数据固定值
		JSONObject json = new JSONObject();
		try {
			json.put("recipient_name", detail_address_name.getText().toString());
			json.put("mobile", detail_address_phone.getText().toString());
			json.put("zip_code", detail_address_postcode.getText().toString());
			json.put("area", detail_address_area.getText().toString());
			json.put("address", detail_address_particular.getText().toString());
			// id is not declared in this class, so it comes from BaseActPage; it is separate from
			// the address id in the URL.
			json.put("recipient_id", id);
			// Follows the same rule as the UserType header: role 1 is Teacher, any other value is
			// Student.
			if (role == 1) {
				json.put("recipient_type", "Teacher");
			} else {
				json.put("recipient_type", "Student");
			}
			json.put("default", detail_defaultAddress_btn.isChecked());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToastUtils.setLog("详情保存编辑的地址接口===== "+json);
		// PUT to the same URL that delete uses, with the form fields as the JSON body.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog("详情保存编辑的地址接口===== "+jsonObject.toString());
				if (jsonObject != null) {
					int status = jsonObject.optInt("status");
					String message = jsonObject.optString("message");
					// Success follows the same 201 rule as delete and ends in the same
					// broadcast-and-finish step.
					if (status == 201) {
						ToastUtils.setToast(mContext, message);
						mHandler.sendEmptyMessage(REFRESH_ADDRESS_TAG);
					}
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
}
