/*
 * Collects a feedback title and body, checks that both are non-empty, and posts them as JSON
 * through the request queue inherited from BaseActPage. A TextWatcher copies the body text into
 * info_Str on every edit, while the title is read only when OK is tapped. A reply with status 0
 * can arrive in the normal listener, or in the error listener when it carries a 200/201 body.
 * Either way it posts REFRESH_COMMIT_SUCCESS to mHandler, which shows a success toast, clears both
 * fields and closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * about us  -  feedback  意见反馈
 *
 */
public class AboutFeedbackPage extends BaseActPage{
	private static final int REFRESH_COMMIT_SUCCESS = 1;
	private Button okBtn;
	private List<String> photos = new ArrayList<>();
	private EditText infoEt;
	private EditText info_title;
	private NavigationBarView headView;
	private String info_Str;
	private String info_titleStr;
	private Dialog dialog;
	/**
	 * Created during construction on the main thread, so this Handler runs handleMessage on the UI
	 * thread; only REFRESH_COMMIT_SUCCESS is acted on and other codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMMIT_SUCCESS:
				// mDialog is assigned in the click handler before the request is queued, so it is
				// set whenever this message can arrive.
				mDialog.dismiss();
				ToastUtils.setToast(mContext, "反馈成功");
				info_title.setText("");
				infoEt.setText("");
				finish();
				break;
			}
		};
	};
	@Override
	public int setLayoutResId() {
		return R.layout.act_about_feedback_page;
	}
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		info_title = (EditText) findViewById(R.id.info_title);
		infoEt = (EditText) findViewById(R.id.info_et);
		infoEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// info_Str stays null until the first edit, which TextUtils.isEmpty treats as
				// empty, so an untouched body field blocks submission.
				info_Str = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    okBtn = (Button) findViewById(R.id.ok_btn);
	    okBtn.setOnClickListener(onClickListener);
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
			if (v == okBtn) {
				info_titleStr = info_title.getText().toString();
				// Both fields are required; a title with an empty body shows the toast and sends
				// nothing, while a body of only spaces counts as filled.
				if (TextUtils.isEmpty(info_Str) || TextUtils.isEmpty(info_titleStr)) {
					ToastUtils.setToast(mContext, "抱歉，请输入反馈信息");
				}else{
					// The loading dialog is opened before the request goes out, and both listeners
					// dismiss it when the reply arrives.
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GetCommitData();
				}
			}
		}
	};
	
	private void GetCommitData() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// Role 1 maps to Teacher; any other value is sent as Student, here and nowhere else in
		// this page.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		// Uri.encode percent-escapes the text, so non-ASCII input such as Chinese fits in a header
		// value; the JSON body below carries the raw strings.
		headers.put("title", Uri.encode(info_titleStr));
		headers.put("content", Uri.encode(info_Str));
		JSONObject json = new JSONObject();
		try {
			json.put("title", info_titleStr);
			json.put("content", info_Str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"https://www.app-server.example/feedbacks", json, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						int status;
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						if (jsonObject != null) {
							// optInt returns 0 when "status" is missing or not numeric, so a reply
							// without a status takes the success path.
							status = jsonObject.optInt("status");
							if (status == 0) {
								mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
							} 
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// An error whose network response still has code 200 or 201 is re-read
						// from its raw body; any other error, including one with no response at
						// all, gets the generic server-failure toast.
						if (volleyError.networkResponse != null
								&& (volleyError.networkResponse.statusCode == 201
								|| volleyError.networkResponse.statusCode == 200)){
							byte[] bs = volleyError.networkResponse.data;
							String result = new String(bs);
							ToastUtils.setLog("5555  " + result);
							JSONObject jsonObject = null;
							int status;
							// If the body is not valid JSON, jsonObject stays null and neither
							// branch below runs, so no toast is shown.
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null) {
								status = jsonObject.optInt("status");
								if (status == 0) {
									mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
								}else {
									ToastUtils.setToast(mContext, R.string.server_fail_txt);
								}
							}
						}else{
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}

				}) {
			// Volley sends whatever map this returns, so the auth, role and encoded title/content
			// headers built above reach the server.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		// The queue sends the request asynchronously and delivers the listener callbacks back on
		// the main thread.
		mRequestQueue.add(request);
	}
}
