/*
 * Builds a new vote from user input and posts it to the server as JSON. Text watchers copy the
 * title, max-choice and option fields into string fields. The two radio groups set the
 * single/multiple flag and the audience type. The add button appends the typed option to a list
 * and inflates a row for it. On OK the inputs are checked in order, and commit() sends a POST
 * through the base page's request queue; on success a handler shows a toast, sends a vote
 * broadcast and closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteAddPage extends BaseActPage{
	private LinearLayout optionsNumLine,contentLine,nextLine;
	private CustomEditText numEt,titleEt,optionsEt;
	private RadioGroup radioGroup,radioGroup1;
	/**
	 * True means single choice, which hides the max-choice row and leaves max_choice out of the
	 * request.
	 */
	private boolean isSingle = true;
	/**
	 * Audience value sent as user_range: radioTeacher sets 0 and radioPatriarch sets 1; it stays 1
	 * until a radio button in that group is checked.
	 */
	private int type = 1;
	private NavigationBarView headView;
	/**
	 * Option texts in the order they were added; a row's index in contentLine matches its list
	 * index, and the delete handler relies on that.
	 */
	private List<String> options = new ArrayList<String>();
	private ImageView addBtn;
	/**
	 * Kept current by the text watchers set in initView, so each stays null until the user types
	 * into its field.
	 */
	private String title_Str,num_Str,options_Str;
	
	private static final int REFRESH_COMMIT_SUCCESS = 1;
	private Dialog mDialog;
	private Button okBtn,nextBtn;
	/**
	 * Bound to the looper of the thread that builds the page, so the success steps run there even
	 * when posted from a network callback.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){			
			case REFRESH_COMMIT_SUCCESS:
				ToastUtils.setToast(mContext, "创建成功");
				// Announces the new vote with this broadcast action before the page closes.
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.vote");
				sendBroadcast(intent);
				finish();
				break;
			}
        };
	};
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
			
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId){
			case R.id.radioSingle:	
				isSingle = true;
				// Single choice needs no maximum, so the row is hidden.
				optionsNumLine.setVisibility(View.GONE);
				break;
			case R.id.radioMore:
				isSingle = false;
				optionsNumLine.setVisibility(View.VISIBLE);
				break;
			}	
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener1 = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId){
			case R.id.radioTeacher:	
				type = 0;
				break;
			case R.id.radioPatriarch:
				type = 1;
				break;
			}	
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run in order: options, then title, then the maximum only for multiple choice;
			// the first failure shows a toast and stops. Example: a typed title with no options
			// gives only the add-options toast.
			if(v==okBtn){
				if(options.size() == 0){
					ToastUtils.setToast(mContext, "抱歉,请添加选项");
					return;
				}else if(TextUtils.isEmpty(title_Str)){
					ToastUtils.setToast(mContext, "抱歉,请输入标题");
					return;
				}else if(!isSingle && TextUtils.isEmpty(num_Str)){
					ToastUtils.setToast(mContext,"抱歉,请输入最多选择几项");
					return;
				}else{
					commit();
				}
			}
			if(v==nextBtn){
				// The next button only hides nextLine.
				nextLine.setVisibility(View.GONE);
			}
			if(v==addBtn){
				// An empty or never-typed option is rejected; otherwise the text is stored, the
				// input is cleared and a row is added for the last list entry.
				if(TextUtils.isEmpty(options_Str)){
					ToastUtils.setToast(mContext, "抱歉,请先输入选项");
				}else{
					options.add(options_Str);
					// Clearing the field fires its watcher and resets options_Str to empty, so
					// pressing add again shows the prompt instead of adding the same text twice.
					optionsEt.setText("");
					addOptionsView();
				}
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_vote_add_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(onCheckedChangeListener1);
		numEt = (CustomEditText) findViewById(R.id.vateMoreNum_ed);
		numEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				num_Str = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		titleEt = (CustomEditText) findViewById(R.id.title_et);
		titleEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				title_Str = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		optionsEt = (CustomEditText) findViewById(R.id.options_et);
		optionsEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				options_Str = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		contentLine = (LinearLayout) findViewById(R.id.voteOptionsContent_line);
		optionsNumLine = (LinearLayout) findViewById(R.id.voteMore_line);
		nextLine = (LinearLayout) findViewById(R.id.nextLine);
		addBtn = (ImageView) findViewById(R.id.vateOptionsAdd_btn);
		addBtn.setOnClickListener(onClickListener);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(onClickListener);
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Inflates a row for the newest option, labelled with the list size, so the third option added
	 * reads "3、" followed by its text.
	 */
	private void addOptionsView(){
		final View mView = LayoutInflater.from(this).inflate(R.layout.item_vote_add_options, null);
		TextView titleTv = (TextView) mView.findViewById(R.id.optionsName_tv);
		titleTv.setText(options.size()+"、"+options.get(options.size()-1));
		ImageView clearOptions = (ImageView) mView.findViewById(R.id.optionsClear_iv);
		clearOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the row's current position in contentLine as the list index, so deleting
				// any row removes the matching entry and keeps the list and the rows aligned.
				options.remove(contentLine.indexOfChild(mView));
				contentLine.removeView(mView);
			}
		});
		contentLine.addView(mView);
	}
	
	private void commit(){
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		final String[] ops = new String[options.size()];
		final JSONArray array = new JSONArray();
		
		// Copies the options into the JSON array in list order.
		for(int s = 0;s < ops.length;s++){
			array.put(options.get(s));
			ops[s] = options.get(s);
		}
		
		final JSONObject question = new JSONObject();
		final JSONObject map= new JSONObject();
		try {
			question.put("title", title_Str);
			// The flag is the inverse of isSingle: single choice sends "0", multiple sends "1".
			question.put("is_allow_multi_choice", isSingle?"0":"1");
			if(!isSingle){
				// The maximum is sent as the typed string, and only for multiple choice.
				question.put("max_choice", num_Str);
			}
			
			// The audience goes as a string, "0" or "1".
			map.put("user_range", type+"");//受众 老师，家长
			map.put("question_text",question);
			map.put("options",array);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		final Map<String, String> headers = new HashMap<String, String>();
		// Only role 1 is sent as "Teacher"; any other value is sent as "Student".
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, "https://vote-server.example/question_texts/", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The loading dialog is dismissed on both the success and the error path
						// before the outcome is reported.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());						
						// Any parsed response counts as success; its body is only logged.
						mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A 201 status that arrives through the error listener is treated as a
						// created vote; every other error shows the server-failure string.
						if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 201){//SUCCESS
							mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
						}else{
							ToastUtils.setToast(mContext,R.string.server_fail_txt);
						}
						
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
