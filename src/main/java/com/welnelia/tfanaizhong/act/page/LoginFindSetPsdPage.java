/*
 * Takes the new password twice on the last step of password recovery and submits it together with
 * the mobile number, code and user type passed in the Intent. Text watchers copy each field into
 * psd_Str and confirmPsd_Str, and the confirm button checks these strings before setPsd posts
 * them. A response with status 0 closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.NavigationBarView.OnNavigationBarClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@useage 重置密码
 */
public class LoginFindSetPsdPage extends BaseActPage{

	private NavigationBarView headView;
	private RelativeLayout okBtn;
	private CustomEditText psdEt,psdConfirmEt;
	/**
	 * Both strings stay null until their field is first edited; TextUtils.isEmpty treats null as
	 * empty.
	 */
	private String psd_Str,confirmPsd_Str;
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_login_find_set_page;
	}
	@Override
	public void initView() {
		super.initView();
		headView=(NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		okBtn=(RelativeLayout) findViewById(R.id.findOk_rl);
		okBtn.setOnClickListener(onClickListener);
		psdEt=(CustomEditText) findViewById(R.id.findPsd_et);
		psdEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				psd_Str=s.toString();
			}
		});

		psdConfirmEt=(CustomEditText) findViewById(R.id.findOkPsd_et);
		psdConfirmEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				confirmPsd_Str=s.toString();
			}
		});
		
	}
	
	private android.view.View.OnClickListener onClickListener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findOk_rl:
				// Checks run in order: empty new password shakes the first field, empty
				// confirmation shakes the second, a mismatch shows a toast, and only when all
				// three pass does the request start.
				if(TextUtils.isEmpty(psd_Str)){
					psdEt.setShakeAnimation();
				}else if(TextUtils.isEmpty(confirmPsd_Str)){
					psdConfirmEt.setShakeAnimation();
				}else if(!psd_Str.equals(confirmPsd_Str)){
					ToastUtils.setToastLong(getApplicationContext(), "抱歉,密码设置不一致");
				}else{
					// The loading dialog is created here, and both callbacks in setPsd dismiss it.
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					setPsd();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 把新密码连同上一步的手机号、验证码和身份提交，status为0时回到登录
	 */
	private void setPsd(){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", getIntent().getStringExtra("mobile"));
			json.put("code", getIntent().getStringExtra("code"));
			// Falls back to user type 1 when the previous step did not supply one.
			json.put("user_type", getIntent().getIntExtra("user_type", 1));
			json.put("password", psd_Str);
			json.put("password_confirmation", confirmPsd_Str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WelneLia.LOGIN_FIND_PSD_URL, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog!=null) {
							mDialog.dismiss();
						}
						// The server's message is shown for every response, so a failure status
						// still gives feedback while the page stays open.
						ToastUtils.setToastLong(mContext, jsonObject.optString("message"));
						if (jsonObject.optInt("status")==0) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog!=null) {
							mDialog.dismiss();
						}
						// Network or HTTP errors leave the page open with a generic failure toast
						// so the user can retry.
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				});
		mRequestQueue.add(request);
	}

	private OnNavigationBarClickListener onNavigationBarClickListener=new OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {	}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
}
