/*
 * Lists the messages the signed-in user has received, one server page at a time, and opens a
 * detail page for a tapped message. initDatas shows a loading dialog and fetches page 1; each
 * response appends MessageItem objects to messages and posts to mHandler, which refreshes the
 * adapter and sets the pull mode. Pull-down clears the list and reloads page 1, pull-up fetches
 * the next page, and a failed fetch steps page back. page and pageSize are shared by the request
 * callbacks, mHandler and the refresh listener.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.MessageAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生端收到的短信
 */
public class MessageStudentPage extends BaseActPage {
  
	/**
	 * Message code that mHandler receives after a response has been parsed.
	 */
	private static final int REFRESH_LIST_TAG = 0x1;
	
	private  int flags;
	private  NavigationBarView headView;
	private  PullToRefreshListView listView;
	private  MessageAdapter adapter;
	/**
	 * 1-based number of the page last requested; pageSize holds "total_pages" from the last
	 * response and stays 0 until one arrives.
	 */
	private	int page = 1;
	private int  pageSize;
	private  List<MessageItem> messages = new ArrayList<MessageItem>();
	@Override
	public int  setLayoutResId() {
		return R.layout.act_home_jxhd_page;
	}	
	
	@Override
	public void initView() {
		super.initView();	
		flags = getIntent().getIntExtra("flags",0);
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);	
		headView.setTitleText(getIntent().getStringExtra("title"));
		
		//清除首页“小红点”提示
		SharePreferencesUtils.saveData(this, "tips", false);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		// Pulling stays disabled until the first response or error sets the mode.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new MessageAdapter(mContext, messages, screenWidth,flags);		
		listView.setAdapter(adapter);
	}
	
	@Override
	public void initDatas() {

		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetReceivedData();	
		
	}
	//获取收到的短信
	private void GetReceivedData(){
		
		// The date filters are sent empty and only page varies, e.g. page 3 ends the URL with
		// "&page=3".
		String url ="https://www.school-server.example/message_texts/received_sms?start_date=&end_date=&page=" + page;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog("学生端收到的短信：  "+response.toString());
				// Stops the refresh indicator before parsing so that it is not left spinning.
				listView.onRefreshComplete();
				if (response != null) {
					// A missing "total_pages" gives 0, so page >= pageSize holds and only
					// pull-down is enabled afterwards.
					pageSize = response.optInt("total_pages");
					// The key is read exactly as spelled; if it is missing, nothing is added but
					// mHandler is still notified, so the mode is still updated.
					JSONArray array = response.optJSONArray("entires");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.optJSONObject(i);
							int id = jObject.optInt("id");
							int school_id = jObject.optInt("school_id");
							String updated_at = jObject.optString("updated_at");
							String creatDate = jObject.optString("created_at");
							int messageId = jObject.optInt("message_text_id");
							int receiver_id = jObject.optInt("receiver_id");
							String receiver_type = jObject.optString("receiver_type");
							String sender_type = jObject.optString("sender_type");
							
							// Without a sender object the name and icon stay "" and senderId stays
							// 0; the icon URL is built only when a cover exists, by prefixing the
							// server host to its relative "url".
							JSONObject senderObject = jObject.optJSONObject("sender");
							String senderName = "";
							int senderId = 0;
							String icon = "";
							if(senderObject != null) {
								senderName = senderObject.optString("realname");
								senderId = senderObject.optInt("id");
								JSONObject cover = senderObject.optJSONObject("cover");
								if(cover != null) {
									icon = "https://www.school-server.example" + cover.optString("url"); 
								}
								ToastUtils.setLog(icon);
							}
							
							JSONObject receiverObject = jObject.optJSONObject("receiver");
							if(receiverObject != null) {
								String receiverName = receiverObject.optString("realname");
							}
							String message = "";
							JSONObject messageObject = jObject.optJSONObject("message_text");
							List<String> images = new ArrayList<String>();
							String voice = null;
							if(messageObject != null) {
								message = messageObject.optString("content");
								int id2 = messageObject.optInt("id");
								JSONArray imagesArray = messageObject.optJSONArray("message_attachs");
							
								// attach_type 1 adds an image URL; any other type sets voice, so
								// the last non-image attachment wins. Entries without an "attach"
								// object are skipped.
								if(imagesArray != null && !imagesArray.equals("")) {
									for (int j = 0; j < imagesArray.length(); j++) {
										JSONObject object = imagesArray.optJSONObject(j);
										JSONObject object2 = object.optJSONObject("attach");
										int type = object.optInt("attach_type");
										if(object2 == null || object2.optString("url") == null) {
											continue;
										}
										if(type == 1) {
											images.add("https://www.school-server.example" + object2.optString("url"));
										}else {
											voice="https://www.school-server.example" + object2.optString("url");
										}
										
										
									}
								}
							}
							
							// Each parsed message is appended, so pages accumulate in arrival
							// order until a pull-down clears the list.
							MessageItem messageItem = new MessageItem();
							messageItem.id = id;
							messageItem.icon = icon;
							messageItem.name = senderName;
							messageItem.time = creatDate;
							messageItem.info = message;
							messageItem.infoId = messageId;
							messageItem.senderId = senderId;
							messageItem.images = images;
							messageItem.voice= voice;
							messages.add(messageItem);
			
						}
					}
					mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
				}
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				// Undoes the increment made by pull-up, e.g. a failed request for page 3 returns
				// page to 2, so the next pull-up asks for page 3 again. page never drops below 1.
				if(page>1) {
					page--;
					
				}
				// Uses the pageSize from the last successful response, or 0 if none has arrived,
				// which allows only pull-down.
				listView.setMode(page>=pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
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
		// Gives each attempt 10 seconds with the default retry count; the multiplier 1.0 keeps the
		// timeout the same on each retry.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		mRequestQueue.add(request);
		
	}

	
     //刷新列表
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {  
            switch(msg.what){   
                 case REFRESH_LIST_TAG :  	   
            
					adapter.setList(messages);
					adapter.notifyDataSetChanged();
					// With page 2 of 2, only pull-down is allowed; with page 1 of 3, pull-up is
					// also enabled to load page 2.
					if(page>=pageSize) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
                 	break;   
          


			}
        }  
    };  
    
    //刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
  
        @Override  
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {			
			// The list is cleared and the adapter notified before refetching, so old rows
			// disappear while page 1 reloads.
			messages.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			GetReceivedData();
  
        }  
  
        @Override  
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// The next page is appended to the existing messages; the error callback decrements
        	// page again if this fetch fails.
        	page = page + 1;
        	GetReceivedData();
        }  
      
    };
    /**
     * The right navigation button does nothing on this page; the left one closes it.
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
			
        }
        
        @Override
        public void onLeftClickListener() {
        	MessageStudentPage.this.finish();
        }
    };  
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent intent = new Intent(mContext, MessageDetailsPage.class);
			// Subtracts one from position so that it indexes into messages, which assumes a single
			// header row ahead of the first message.
			intent.putExtra("message", messages.get(position - 1));
			((Activity) mContext).startActivity(intent);
			
		}
    	
    };
 
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
		
		}
	};	
	
	@Override
	public void finish() {
		super.finish();
	}
}
