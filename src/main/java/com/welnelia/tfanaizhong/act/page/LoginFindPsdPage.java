/*
 * Verifies a password-reset request before moving on to the reset page. The radio group keeps
 * userType matched to the chosen identity. The next button checks the phone and code fields
 * locally, then findPsd posts mobile, code and user_type as JSON. A status of 0 opens the reset
 * page with the same three values and closes this one; any other status shows the server's
 * message.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.NavigationBarView.OnNavigationBarClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@useage 找回密码：手机号 + 验证码 + 身份（教师/学生），校验通过后进入重置密码
 */
public class LoginFindPsdPage extends BaseActPage{

	private NavigationBarView headView;
	private CustomEditText phoneEt,codeEt;
	private RadioGroup radioGroup;
	private RelativeLayout nextBtn;
	private String phone_Str,code_Str;
	/**
	 * Starts at 1 and is set again when initView checks the first button, assuming that button is
	 * radioTeacher.
	 */
	private int userType = 1;//1教师 2学生

	@Override
	public int setLayoutResId() {
		return R.layout.act_login_find_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView=(NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		phoneEt=(CustomEditText) findViewById(R.id.findPhone_et);
		codeEt=(CustomEditText) findViewById(R.id.findCode_et);

		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		//默认教师
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

		nextBtn=(RelativeLayout) findViewById(R.id.findNext_rl);
		nextBtn.setOnClickListener(onClickListener);
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioTeacher:
				userType=1;
				break;
			case R.id.radioStudent:
				userType=2;
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findNext_rl:
				// The values are kept in fields so that findPsd and the response callback use
				// exactly what was validated.
				phone_Str=phoneEt.getText().toString();
				code_Str=codeEt.getText().toString();
				// Checks run in order and stop at the first failure: an empty phone shakes its
				// field, an invalid phone shows a toast, and an empty code shakes the code field;
				// the request is sent only when all of them pass.
				if(TextUtils.isEmpty(phone_Str)){
					phoneEt.setShakeAnimation();
				}else if(ToolUtils.isPhoneInvalid(phone_Str)){
					ToastUtils.setToast(getApplicationContext(), R.string.phone_loser_txt);
				}else if(TextUtils.isEmpty(code_Str)){
					codeEt.setShakeAnimation();
				}else{
					// The dialog is created just before the request so that either callback can
					// dismiss it.
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					findPsd();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 提交手机号、验证码和身份，status为0时进入重置密码
	 */
	private void findPsd(){
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", phone_Str);
			json.put("code", code_Str);
			json.put("user_type", userType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToastUtils.setLog(WelneLia.LOGIN_FIND_PSD_URL);
		// Passing POST with a body sends the JSON object as the request body; unlike the signed-in
		// pages, no custom headers are added.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WelneLia.LOGIN_FIND_PSD_URL, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog!=null) {
							mDialog.dismiss();
						}
						// A null response only dismisses the dialog and does nothing else.
						if (null != jsonObject) {
							// A missing status field reads as 0 through optInt, and the branch
							// below treats 0 as success.
							int statusCode = jsonObject.optInt("status");
							String message = jsonObject.optString("message");
							if (statusCode!=0) {
								ToastUtils.setToastLong(mContext, message);
							}else{
								// The reset page receives the verified mobile, code and user_type
								// as extras; finish removes this page so that going back does not
								// return to it.
								startActivity(new Intent(LoginFindPsdPage.this, LoginFindSetPsdPage.class).putExtra("mobile", phone_Str)
										.putExtra("code", code_Str).putExtra("user_type", userType));
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog!=null) {
							mDialog.dismiss();
						}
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
