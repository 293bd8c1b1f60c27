/*
 * Lets the user fill in a delivery address and saves it with a POST when the right navigation-bar
 * button is tapped. The fields are name, phone, postcode, province/city/area and detail. The area
 * field is filled from a picker dialog, and the toggle sets isDefault. Validation runs before
 * saveAddressData builds the JSON body. A reply with status 201, from either the normal or the
 * error listener, shows the server's message and posts REFRESH_UPLOAD_SUCCESS, and the handler
 * then sends an address broadcast and closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.ChangeAddressDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  编辑并保存收货地址
 *
 */
public class AccountAboutEditAddress extends BaseActPage{
	private static final int REFRESH_UPLOAD_SUCCESS = 1;
	private NavigationBarView headView;
	private EditText editName;
	private EditText editPhone;
	private EditText editPostcode;
	private EditText editDetail;
	private EditText editSsqu;
	private String result;
	/**
	 * Starts at 0 and follows the toggle, so an untouched toggle saves a non-default address.
	 */
	private int isDefault;      //默认地址
	private ToggleButton defaultAddress_btn;
	/**
	 * Handler made on the main thread; sendBroadcast runs before finish, so receivers of this
	 * action hear of the save even though the page then closes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UPLOAD_SUCCESS:     
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.address");  
				sendBroadcast(intent);
				finish();                                          
				break;
			}
		};
	}; 
	@Override
	public int setLayoutResId() {
		return R.layout.act_account_about_editaddress;
	}
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		editName = (EditText) findViewById(R.id.editName);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editPostcode = (EditText) findViewById(R.id.editPostcode);
		editSsqu = (EditText) findViewById(R.id.editSsqu);
		editDetail = (EditText) findViewById(R.id.editDetail);
		defaultAddress_btn = (ToggleButton) findViewById(R.id.defaultAddress_btn);
		defaultAddress_btn.setOnCheckedChangeListener(checkedChangeListener);
		editSsqu.setOnClickListener(onClickListener);
	}
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
			// All five fields must be non-empty before any format check runs; one empty field
			// shows a single generic toast.
			if (TextUtils.isEmpty(editName.getText().toString()) 
					|| TextUtils.isEmpty(editPhone.getText().toString())
					|| TextUtils.isEmpty(editPostcode.getText().toString())
					|| TextUtils.isEmpty(editSsqu.getText().toString())
					|| TextUtils.isEmpty(editDetail.getText().toString())) {
				ToastUtils.setToast(getApplicationContext(), R.string.loser_txt);
			}else{  
				// Phone is checked before postcode, so with both wrong only the phone toast
				// appears; the request is built only once both pass.
				if (ToolUtils.isPhoneInvalid(editPhone.getText().toString())) {
					ToastUtils.setToast(getApplicationContext(), R.string.phone_loser_txt);
				}else if (!ToolUtils.isPostcodeOK(editPostcode.getText().toString())) {
					ToastUtils.setToast(getApplicationContext(), R.string.postcode_loser_txt);
				}else{
					saveAddressData();
				}
			}
		}
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Maps the toggle to the 0/1 value sent as "default" in the request body.
			if(isChecked){
				 isDefault = 1;
			 }else{
				 isDefault = 0;
			 }
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.editSsqu: //省市区
				// The picker opens preset to a fixed province, city and area, and each
				// confirmation overwrites editSsqu.
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(AccountAboutEditAddress.this);
				mChangeAddressDialog.setAddress("广东", "深圳", "南山区");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city, String area) {
						// For example "广东", "深圳", "南山区" becomes "广东省深圳市南山区"; the area gets no
						// suffix, unlike province and city.
						result = province + "省"+ city +"市" + area;
						editSsqu.setText(result);
					}
				});
				break;
			}
		}
	};
	private void saveAddressData(){
		String url = "https://www.app-server.example/addresses";
		Map<String, String> headers = new HashMap<>();
		headers.put("SECAuthorization", token);
		// Role 1 is sent as Teacher and anything else as Student; recipient_type below follows the
		// same rule.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JSONObject json = new JSONObject();
		try {
			json.put("recipient_name", editName.getText().toString());
			json.put("mobile", editPhone.getText().toString());
			json.put("zip_code", editPostcode.getText().toString());
			json.put("area", editSsqu.getText().toString());
			json.put("address", editDetail.getText().toString());
			// recipient_id comes from the inherited id field and pairs with recipient_type to tie
			// the address to the current user.
			json.put("recipient_id", id);
			if (role == 1) {
				json.put("recipient_type", "Teacher");
			}else{
				json.put("recipient_type", "Student");
			}
			// Sent as a number 0 or 1, not as a boolean.
			json.put("default", isDefault);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToastUtils.setLog("保存编辑的地址json对象返回 ===== " + json.toString());
		// This page does not assign mDialog itself, so both listeners check it for null before
		// dismissing.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				url, json,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						int status;
						String message;
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("保存编辑的地址接口返回 ===== " + jsonObject.toString());
						if (jsonObject != null) {
							status = jsonObject.optInt("status");
							message = jsonObject.optString("message");
							// Here success is status 201 in the body, unlike the feedback page's
							// 0; a missing status reads as 0, so nothing happens and no toast is
							// shown.
							if (status == 201) {
								 ToastUtils.setToast(mContext, message);
								 mHandler.sendEmptyMessage(REFRESH_UPLOAD_SUCCESS);
							} 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// An error whose response still has code 200 or 201 is parsed from its raw
						// bytes; any other error, or none at all, shows the generic server-failure
						// toast.
						if (volleyError.networkResponse != null
								&& (volleyError.networkResponse.statusCode == 201
								|| volleyError.networkResponse.statusCode == 200)){
							byte[] bs = volleyError.networkResponse.data;
							String result = new String(bs);
							ToastUtils.setLog("保存编辑的地址接口返回 ++++  " + result);
							JSONObject jsonObject = null;
							int status;
							String message;
							try {
								// If the body is not JSON, jsonObject stays null and the page
								// stays open with no toast.
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null) {
								status = jsonObject.optInt("status");
								message = jsonObject.optString("message");
								if (status == 201) {
									 ToastUtils.setToast(mContext, message);
									 mHandler.sendEmptyMessage(REFRESH_UPLOAD_SUCCESS);
								}else {
									ToastUtils.setToast(mContext, R.string.server_fail_txt);
								}
							}
						}else{
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		// Sent asynchronously, and the page stays open until a 201 reply triggers the handler.
		mRequestQueue.add(request);
	}
}
