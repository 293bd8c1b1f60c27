/*
 * Logs a user in by phone number and password, then stores the returned profile and opens
 * HomePage. Text watchers keep phone_Str and password_Str in step with the two fields. The login
 * click checks these values in order before posting them with device details. On a zero status the
 * reply is copied into a UserItem, and mHandler's message 1 saves it, switches pages, queues the
 * push alias setup and closes this page. The alias callback retries a timed-out upload after a
 * delay.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.application.FAZapplication;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.UserItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.NetworkUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginPage extends BaseActPage{

	private CustomEditText phoneEt,psdEt;
	private RelativeLayout loginBtn;
	private TextView findPsdBtn;
	private String phone_Str,password_Str;
	private UserItem userItem;
	//极光
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	//极光
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SharePreferencesUtils.saveUser(mContext, userItem);
				ToolUtils.gotoIntent(LoginPage.this, HomePage.class);
				// The device ID becomes the push alias. The message is queued before finish and
				// runs after the current message completes.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,ToolUtils.getDeviceID(mContext)));
				LoginPage.this.finish();
				break;
			//极光
			case MSG_SET_ALIAS:
                ToastUtils.setLog(ToolUtils.getDeviceID(getApplicationContext()));
            	JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
            	break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_login_page;
	}

	@Override
	public void initView() {
		super.initView();

		phoneEt = (CustomEditText) findViewById(R.id.account_et);
		// Seeded from whatever text the field already holds, so the string is set before any
		// typing.
		phone_Str=phoneEt.getText().toString();
		phoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				phone_Str = s.toString();
			}
		});
		
		psdEt = (CustomEditText) findViewById(R.id.password_et);
		password_Str=psdEt.getText().toString();
		psdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 	}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				password_Str = s.toString();
			}
		});
		

        psdEt.setText(password_Str);

		
		loginBtn = (RelativeLayout) findViewById(R.id.login_rl);
		loginBtn.setOnClickListener(onClickListener);
		
		findPsdBtn = (TextView) findViewById(R.id.forget_password);
		findPsdBtn.setOnClickListener(onClickListener);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_rl:
				// The checks run in order and stop at the first failure. An empty phone shakes
				// that field, an invalid number shows a toast, and an empty password shakes its
				// field; only when all pass is the dialog shown and login started.
				if(TextUtils.isEmpty(phone_Str)){
					phoneEt.setShakeAnimation(); // 抖动动画
				}else if(ToolUtils.isPhoneInvalid(phone_Str)){
					ToastUtils.setToast(getApplicationContext(), R.string.phone_loser_txt);
				}else if(TextUtils.isEmpty(password_Str)){
					psdEt.setShakeAnimation(); //抖动动画
				}else{
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "加载中...");
					mDialog.show();
					login();
				}
				break;
			case R.id.forget_password:
				ToolUtils.gotoIntent(LoginPage.this, LoginFindPsdPage.class);
				break;
			}
		}
	};
	
	private void login() {		
		
		// The account is saved before the request, so it is kept even when login fails.
		SharePreferencesUtils.saveData(mContext, "loginAccount", phone_Str);

		Map<String, String> params = new HashMap<String, String>(); 
		params.put("mobile", phone_Str);
		params.put("password", password_Str);
		params.put("device_token", ToolUtils.getDeviceID(mContext));
		// device_platform is fixed at "1" in both the body and the headers.
		params.put("device_platform", "1");
		params.put("systemVersion", android.os.Build.VERSION.RELEASE);
		params.put("appVersion", FAZapplication.localVersionName);
		// The parameter map becomes the JSON body, and every value is sent as a string.
		JSONObject object = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"https://www.edu-portal.example/app_user_sessions",object,
         new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            	if (mDialog!=null) {
					mDialog.dismiss();
				}
				if (null != jsonObject) {
					int statusCode = jsonObject.optInt("status");
					String message = jsonObject.optString("message");
					// Status 0 means success; any other value shows the server's message as a long
					// toast and leaves the page as it is.
					if (statusCode!=0) {
						ToastUtils.setToastLong(mContext, message);
					}else{
						String token = jsonObject.optString("auth_token");
						int role = jsonObject.optInt("user_type");
						// A success reply must contain a "user" object that holds a nested
						// "school" object, and their fields feed the UserItem.
						JSONObject userJ = jsonObject.optJSONObject("user");
						int id = userJ.optInt("id");
						String user_name = userJ.optString("login_name");
						String user_realname = userJ.optString("name");
						String phone = userJ.optString("mobile");
						int type = userJ.optInt("role");
						//school
						JSONObject schoolJ = userJ.optJSONObject("school");
						int schoolid = schoolJ.optInt("id");
						String school = schoolJ.optString("name");
						String studentNumber = schoolJ.optString("student_number");
						//将参数封装成object保存
						userItem = new UserItem();
						userItem.id = id;
						userItem.token = token;
						userItem.role = role;
						userItem.type = type;
						userItem.name = user_realname;
						userItem.phone = phone;
						userItem.school = school;
						userItem.schoolId = schoolid;
						userItem.studentNumber = studentNumber;
						//跳转界面
						mHandler.sendEmptyMessage(1);
					}
				}else{
					// A null reply and any network error both end with the same "抱歉,登录失败" toast.
					ToastUtils.setToast(mContext, "抱歉,登录失败");
				}
            }
         },
         new Response.ErrorListener() {
         	@Override
         	public void onErrorResponse(VolleyError volleyError) {
         		if (mDialog!=null) {
    				mDialog.dismiss();
    			}
         		ToastUtils.setToast(mContext, "抱歉,登录失败");
         	}
         	}) {
		 	@Override  
	        public Map<String, String> getHeaders() throws AuthFailureError {  
	            Map<String, String> headers = new HashMap<String, String>();  
				headers.put("device_token", ToolUtils.getDeviceID(mContext));
				headers.put("device_platform", "1");
	            headers.put("Content-Type", "application/json");  
	            return headers;  
	        }
        };
		mRequestQueue.add(request);	
	}

	/*
	 * 极光推
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 is success and is only logged. Code 6002, a timeout according to the log
			// text, re-queues MSG_SET_ALIAS with the same alias after 1000 * 10 = 10 000 ms when a
			// network is available. Any other code is only logged.
			switch (code) {
			case 0:
				logs = "alias上传成功";
				ToastUtils.setLog(logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				ToastUtils.setLog(logs);

				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 10);
				} else {
					ToastUtils.setLog("No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				ToastUtils.setLog(logs);
			}
		}
	};
	/**
	 * Back opens the home screen instead of finishing, so the user leaves the app while this page
	 * stays in place.
	 */
	@Override
	public void onBackPressed() {
		 Intent intent= new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    startActivity(intent);
	}
}
