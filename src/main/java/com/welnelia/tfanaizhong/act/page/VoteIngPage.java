/*
 * Shows one vote passed in as a serialized VoteItem and lets the user cast a ballot.
 * addOptionsView builds a checkbox row per option, and the row listeners keep pos, the list of
 * selected row indexes, within the single- or multiple-choice limit. commit() turns those indexes
 * into option ids, and GETCommitData() posts them with the stored token and role. On success the
 * handler updates the local counts, opens VoteResultPage with the updated item and finishes. Once
 * flags is set, finish() also returns the item as the page result.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.VoteItem;
import com.welnelia.tfanaizhong.bean.VoteOptionsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteIngPage extends BaseActPage{
	private LinearLayout contentView;
	private TextView titleTv,infoTv,numTv;
	private Button okBtn;
	private NavigationBarView headView;
	private VoteItem voteItem;
	/**
	 * Selected row indexes in click order; index 0 is the oldest, which multiple choice replaces
	 * first.
	 */
	private List<Integer> pos = new ArrayList<Integer>();
	/**
	 * One checkbox per option, in the same order as options, so one row index addresses both
	 * lists.
	 */
	private List<CheckBox> boxs = new ArrayList<CheckBox>();
	private List<VoteOptionsItem> options = new ArrayList<VoteOptionsItem>();
	/**
	 * type 0 means single choice; otherwise it holds voteItem.max. flags becomes 1 only after a
	 * successful vote.
	 */
	private int type = 0,flags = 0,role;//type: 0 单选，多选时为最多可选数
	private Dialog mDialog;
	private String token;
	private RequestQueue mRequestQueue;
	/**
	 * Option ids of the selected rows, rebuilt by each commit() and read by GETCommitData().
	 */
	private int[] checksId;
	private static final int REFRESH_COMMIT_SUCCESS = 1;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){			
			case REFRESH_COMMIT_SUCCESS:
				ToastUtils.setToastLong(mContext, "投票成功");
				okBtn.setVisibility(View.GONE);
				// Marks each selected option and adds one to its count; for example, pos [2] takes
				// option 2 from 4 votes to 5. The vote total then rises by one.
				for(int i=0;i<options.size();i++){
					for(int j=0;j<pos.size();j++){
						if(i == pos.get(j)){
							options.get(i).isCheck = true;
							options.get(i).count = options.get(i).count+1;
						}
					}
				}
				voteItem.count = voteItem.count + 1;
				voteItem.isVote = true;
				voteItem.options = options;
				// Set before finish() so the overridden finish() puts the updated item into the
				// result.
				flags = 1;
				Intent intent = new Intent(mContext,VoteResultPage.class);
				intent.putExtra("vote", voteItem);
				startActivity(intent);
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
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == okBtn){
				commit();
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_vote_ing_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		voteItem = (VoteItem) getIntent().getSerializableExtra("vote");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		titleTv = (TextView) findViewById(R.id.voteTitle_tv);
		titleTv.setText(voteItem.title);
		infoTv = (TextView) findViewById(R.id.voteInfo_tv);
		infoTv.setText(voteItem.creater+"发起投票");
		numTv = (TextView) findViewById(R.id.voteNum_tv);
		if(voteItem.isChoice){
			// isChoice means multiple choice, so the limit is voteItem.max, and the label shows
			// it.
			type = voteItem.max;
			numTv.setText("最多选择"+voteItem.max+"项");	
		}else{
			type = 0;
			numTv.setText("单选");
		}
	
		
		contentView = (LinearLayout) findViewById(R.id.voteContent_line);
		okBtn = (Button) findViewById(R.id.voteOk_btn);
		okBtn.setOnClickListener(onClickListener);
		// The vote button is hidden when the item is already marked as voted.
		okBtn.setVisibility(voteItem.isVote? View.GONE:View.VISIBLE);
		// options now refers to the item's own list, so the handler's changes to it are visible
		// through voteItem as well.
		options = voteItem.options;
		
		mRequestQueue = Volley.newRequestQueue(mContext);
		addOptionsView();
		// token and role are read here once and used by every later submit.
		getUserData();
	}
	
	protected void commit() {
		// At least one selection is required. Example: option ids 7, 9 and 12 in rows 0 to 2, with
		// pos [2,0], give checksId [12,7].
		if(pos.size()>0){
			checksId = new int[pos.size()];
			for(int i=0;i< checksId.length;i++){
				checksId[i] = boxs.get(pos.get(i)).getId();
			}
			// The dialog is shown before the request, and both callbacks dismiss it.
			mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
			GETCommitData();
		}else{
			ToastUtils.setToastLong(mContext,"抱歉,请选择您要投的选项");
		}
	}

	private void setSingleSelection(int position){
		// Checks only the given row; unchecking the other rows fires their listeners.
		for(int i=0;i<boxs.size();i++){
			if(position == i){
				boxs.get(i).setChecked(true);
			}else{
				boxs.get(i).setChecked(false);
			}
		}
	}
	
	private void setMoreSelection(){
		// Syncs every box with pos, so a row just dropped from pos is unchecked; the second loop
		// then checks each selected box again.
		for(int i=0;i<boxs.size();i++){
			boxs.get(i).setChecked(pos.contains(i));
		}
		for(int j=0;j<pos.size();j++){
			boxs.get(pos.get(j)).setChecked(true);
		}
	}
	
	private void addOptionsView(){
		// Clears old rows before building one row per option.
		contentView.removeAllViews();
		for(int i=0;i<options.size();i++){
			final int position = i; 
			View mView = LayoutInflater.from(this).inflate(R.layout.item_vote_options, null);
			TextView titleTv = (TextView) mView.findViewById(R.id.optionsName_tv),
					numTv = (TextView) mView.findViewById(R.id.optionsNum_tv);
			CheckBox checkBox = (CheckBox) mView.findViewById(R.id.options_cb);
			LinearLayout bg = (LinearLayout) mView.findViewById(R.id.optionsBg_line);
			VoteOptionsItem item = options.get(i);
			numTv.setText(""+(i+1));
			titleTv.setText(item.title);
			boxs.add(checkBox);
			// The option id becomes the checkbox id, which commit() reads back to send the
			// choices.
			checkBox.setId(item.id);
			// This is set before the listener is attached, so restoring a saved check adds nothing
			// to pos.
			checkBox.setChecked(item.isCheck);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						//添加
						if(type == 0){//单选
							// pos is cleared before setSingleSelection, so the uncheck callbacks
							// it triggers on other rows find nothing to remove; then this row is
							// recorded.
							pos.clear();
							setSingleSelection(position);
							pos.add(position);
						}else{//多选
							// Below the limit the row is added; at the limit the oldest is
							// dropped. Example: with max 2 and pos [0,1], checking row 3 gives pos
							// [1,3] and unchecks row 0.
							if(voteItem.max>pos.size()){
								pos.add(position);
							}else{//新增的项替换前面的项
								pos.remove(0);
								pos.add(position);
								setMoreSelection();
							}
						}
						
					}else{//取消
						// Unchecking removes this row's index from pos.
						for(int j=0;j<pos.size();j++){
							if(pos.get(j) == position){
								pos.remove(j);
							}
						}
					}
				}
			});
			Random random = new Random();
			// nextInt gives n from 0 to 0xFFFFFF, and -(n+1) runs from -1 down to -0x1000000,
			// whose hex forms run from ffffffff down to ff000000. The result is an opaque colour
			// with random RGB; n = 0 gives "ffffffff", which is white.
			String s = Integer.toHexString(-(random.nextInt(0x1000000)+1)); // 得到一个FF000000到FFFFFFFF的数
			bg.setBackgroundColor(Color.parseColor("#"+s));
			contentView.addView(mView);
		}
	}
	

	private void getUserData(){
		// Defaults apply when nothing is stored, so a missing role is sent as Student.
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);//0学生 1老师
	}
	
	private void GETCommitData(){
		// The vote id goes into the path.
		String url = "https://vote-server.example/question_texts/"+voteItem.id+"/vote";
		ToastUtils.setLog(url);
		final JSONArray array = new JSONArray();		
		for(int s = 0;s < checksId.length;s++){
			array.put(checksId[s]);
		}
		
		final JSONObject jsonObject = new JSONObject();
		try {
			// The body has the form {"choices":[option ids]}.
			jsonObject.put("choices", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		
		final Map<String, String> headers = new HashMap<String, String>();			
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		ToastUtils.setLog(headers.toString());
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						// optInt returns 0 when status is missing, so a body without a status also
						// counts as success; a non-zero status leads to nothing further.
						if(jsonObject!=null){
							if(jsonObject.optInt("status") == 0){//success
								mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
							}
						}else{
							ToastUtils.setToast(mContext,R.string.server_fail_txt);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// Without a response body, only the failure toast is shown.
						if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
							ToastUtils.setToast(mContext,R.string.server_fail_txt);
							return;
						}
						
						byte[] htmlBodyBytes = volleyError.networkResponse.data;
		        		try {
		        			 // The error body is decoded as UTF-8 JSON. A status of 0 there still
		        			 // counts as success, while a missing status defaults to -1 and does
		        			 // not; parse failures are only printed.
		        			 String result = new String(htmlBodyBytes, "UTF-8");    
		        			 JSONObject json = new JSONObject(result);
		        			 if(json.optInt("status", -1) == 0){//success
		        				 ToastUtils.setLog("返回数据错误");
		        				 mHandler.sendEmptyMessage(REFRESH_COMMIT_SUCCESS);
		        			 }
		        						        			 
		        		} catch (UnsupportedEncodingException e) {
		        			e.printStackTrace();
		        		} catch (JSONException e) {
		        			e.printStackTrace();
		        		}
						
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				// The same header map is returned each time the request is sent.
				return headers;
			}
		};
		mRequestQueue.add(request);
	
	}
	
	@Override
	public void finish() {
		// Only after a successful vote are the updated item and flags returned with VOTE_CODE;
		// otherwise the page closes without setting a result.
		if(flags == 1){
			Intent intent = new Intent();
			intent.putExtra("vote", voteItem);
			intent.putExtra("flags", flags);
			setResult(WelneLia.VOTE_CODE,intent);
		}
		super.finish();
	}
}
