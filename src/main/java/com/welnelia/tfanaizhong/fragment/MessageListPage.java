/*
 * Shows one page of private messages in a pull-to-refresh list: the received list when mIndex is 1
 * and the sent list otherwise. The index comes from the fragment arguments set by newInstance and
 * picks which loader runs. Each loader sends a paged request with the token and user-type headers
 * and turns the JSON entries into MessageItem objects. It appends them to the shared messages
 * list, then posts REFRESH_LIST_TAG so the handler redraws the adapter and decides whether pull-up
 * paging stays enabled. Pull-down, and the add-message broadcast on the page with index 2, reset
 * to page 1; pull-up loads the next page.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.welnelia.tfanaizhong.act.page.MessageDetailsPage;
import com.welnelia.tfanaizhong.adapter.MessageAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表页
 */
public class MessageListPage extends BaseFragmentPage {
	
	/**
	 * Argument keys that newInstance writes and onCreate reads back.
	 */
	private static final String DATA = "page";
	private static final String INDEX = "index";
	/**
	 * Handler message code the network callbacks send after appending parsed items.
	 */
	private static final int REFRESH_LIST_TAG = 1;
	//data
	private String mPage;
	/**
	 * 1 selects the received list; any other value selects the sent list, and only 2 also reloads
	 * on the add-message broadcast.
	 */
	private int mIndex;
	//page
	private int page = 1;
	/**
	 * Total page count from the last response's total_pages, 0 when the field is missing; the
	 * handler compares page against it.
	 */
	private int pageSize;
	//list
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	/**
	 * Shared list that both loaders append to and the adapter displays; it is only cleared right
	 * before a reload from page 1.
	 */
	private List<MessageItem> messages = new ArrayList<MessageItem>();

	public static MessageListPage newInstance(String mPage, int index) {
		MessageListPage fragment = new MessageListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, mPage);
		args.putSerializable(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPage = getArguments().getString(DATA);
			mIndex = getArguments().getInt(INDEX);
		}
	}

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_message_page;
	}

	@Override
	public void initView() {
		super.initView();
			
		this.listView = (PullToRefreshListView)mView.findViewById(R.id.listView);
		this.listView.setOnRefreshListener(onRefreshListener);
		this.listView.setOnItemClickListener(onItemClickListener);
		// Only pull-down is allowed until a response shows there are more pages.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// The adapter gets this same messages list, so notifyDataSetChanged after clearing or
		// appending shows the change.
		adapter = new MessageAdapter(mContext, messages, screenWidth, mIndex);
		listView.setAdapter(adapter);
		
		initBroadcast();
	}
	
	/**
	 * The receiver is registered on the hosting Activity, and onDestroy unregisters it there.
	 */
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.message");
		
		((Activity)mContext).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only the page with index 2 reacts, refetching the sent list from page 1.
			if (intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.add.message") && mIndex == 2) {
				if (mDialog != null) {
					mDialog.show();
				}
				// Clearing first keeps the new first page from being appended after stale items.
				messages.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				GetSendData();
			}
		}
	};

	@Override
	public void initDatas() {
		
		// Creates the loading dialog that the request callbacks and the receiver dismiss or show;
		// it is not shown here.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		
		if (mIndex == 1) {
			GetReceivedData();
		} else {
			GetSendData();
		}
	}
	
	/**
	 * 获取收到的私信
	 * @Title: GetReceivedData
	 */
	private void GetReceivedData() {
		
		// Start and end dates are sent empty, so only the page number changes between requests.
		String url = "https://www.school-server.example/message_texts/received_sms?start_date=&end_date=&page="+page;
		
		ToastUtils.setLog("4444  "+url);
		
		final Map<String, String> headers = new HashMap<String, String>();
		// role 1 sends the Teacher user type; every other role value sends Student.
		headers.put("SECAuthorization", token);
		headers.put("UserType", (role == 1)? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		
		// With a null request body this JsonObjectRequest is sent as a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				
				if (mDialog != null) {
					mDialog.dismiss();
				}
				
				ToastUtils.setLog(arg0.toString());
				
				listView.onRefreshComplete();
				
				if (arg0 != null) {
					// optInt gives 0 when total_pages is absent, which leaves pull-up disabled
					// once the handler runs.
					pageSize = arg0.optInt("total_pages");
					
					JSONArray array = arg0.optJSONArray("entires");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.optJSONObject(i);
							int id = jObject.optInt("id");
							int schoolId = jObject.optInt("school_id");
							String updateDate = jObject.optString("updated_at");
							String creatDate = jObject.optString("created_at");
							int messageId = jObject.optInt("message_text_id");
							int receiverId = jObject.optInt("receiver_id");
							String receiverType = jObject.optString("receiver_type");
							String senderType = jObject.optString("sender_type");
							
							// Sender name, icon and id stay empty or 0 when the sender object is
							// missing.
							JSONObject senderObject = jObject.optJSONObject("sender");
							String senderName = "";
							String senderIcon = "";
							int senderId = 0;
							if (senderObject != null) {
								senderName = senderObject.optString("realname");
								senderId = senderObject.optInt("id");
								if (senderObject.optJSONObject("cover") != null) {
									senderIcon = senderObject.optJSONObject("cover").optString("url");
									// The cover URL is a server path, so the host is put in front;
									// without a cover the icon stays empty.
									senderIcon = "https://www.school-server.example" + senderIcon;
								}
								ToastUtils.setLog(senderIcon);
							}
							
							String receiverName = "";
							JSONObject receiverObject = jObject.optJSONObject("receiver");
							if (receiverObject != null) {
								receiverName = receiverObject.optString("realname");
							}
							
							String message = "";
							String voice = null;
							List<String> images = new ArrayList<String>();
							
							JSONObject messageObject = jObject.optJSONObject("message_text");
							if (messageObject != null) {
								message = messageObject.optString("content");
								int infoId = messageObject.optInt("id");
								JSONArray imagesArray= messageObject.optJSONArray("message_attachs");
								
								if (imagesArray != null && !imagesArray.equals("")) {
									for (int j = 0; j < imagesArray.length(); j++) {
										JSONObject object = imagesArray.optJSONObject(j);
										JSONObject object2 = object.optJSONObject("attach");
										// attach_type 1 is an image and any other type is taken as
										// the voice clip; each such attachment overwrites voice,
										// so with two audio attachments only the second is kept.
										int type = object.optInt("attach_type");
										
										if (object2 != null && object2.optString("url") != null) {
											if (type == 1) {
												images.add("https://www.school-server.example"+object2.optString("url"));
											} else {
												voice = "https://www.school-server.example"+object2.optString("url");
											}
										}
									}
								}
							}
							
							MessageItem messageItem = new MessageItem();
							messageItem.id = id;
							messageItem.icon = senderIcon;
							messageItem.name = senderName;
							messageItem.time = creatDate;
							messageItem.info = message;
							// infoId takes message_text_id here, while the sent list reuses the
							// entry id.
							messageItem.infoId = messageId;
							messageItem.senderId = senderId;
							messageItem.images = images;
							messageItem.voice = voice;
							messages.add(messageItem);
						}
					}
					
					mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				listView.onRefreshComplete();
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// page never drops below 1.
				if (page > 1) {
					page--;
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		// 10 second timeout, one retry, backoff multiplier 1.0 so the retry keeps the same
		// timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(10*1000, 1, 1.0f));
		mRequestQueue.add(request);
	}
	
	/**
	 * 获取发送的私信
	 * @Title: GetSendData
	 */
	private void GetSendData() {
		
		// Same paging and headers as the received list, but the sent endpoint puts attachments,
		// content and the target directly on each entry.
		String url = "https://www.school-server.example/message_texts/sent?start_date=&end_date=&page="+page;
		
		ToastUtils.setLog(url);
		
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", (role == 1)? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(arg0.toString());
				listView.onRefreshComplete();
				
				if (arg0 != null) {
					pageSize = arg0.optInt("total_pages");
					
					JSONArray array = arg0.optJSONArray("entires");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.optJSONObject(i);
							int id = jObject.optInt("id");
							int schoolId = jObject.optInt("school_id");
							String updateDate = jObject.optString("updated_at");
							String creatDate = jObject.optString("created_at");
							String senderIcon = "";
							// The author shown for a sent message comes from the teacher object;
							// name and icon stay empty without it.
							JSONObject teacherObject = jObject.optJSONObject("teacher");
							String userName = "";
							if (teacherObject != null) {
								userName = teacherObject.optString("realname");
								int userId = teacherObject.optInt("id");
								if (teacherObject.optJSONObject("cover") != null) {
									senderIcon = teacherObject.optJSONObject("cover").optString("url");
									senderIcon = "https://www.school-server.example" + senderIcon;
								}
								ToastUtils.setLog(senderIcon);
							}
							
							List<String> images = new ArrayList<String>();
							String voice = null;
							
							// Unlike the received list, attachments sit on the entry itself, not
							// inside a nested message_text object.
							JSONArray imagesArray= jObject.optJSONArray("message_attachs");
								if (imagesArray != null && !imagesArray.equals("")) {
									for (int j = 0; j < imagesArray.length(); j++) {
										JSONObject object = imagesArray.optJSONObject(j);
										JSONObject object2 = object.optJSONObject("attach");
										int type = object.optInt("attach_type");
										//1为图片，其余按音频处理
										if (object2 != null && object2.optString("url") != null) {
											if (type == 1) {
												images.add("https://www.school-server.example"+object2.optString("url"));
											} else {
												voice = "https://www.school-server.example"+object2.optString("url");
											}
										}
									}
								}
							
							String message = jObject.optString("content");
							
							MessageItem messageItem = new MessageItem();
							messageItem.id = id;
							messageItem.icon = senderIcon;
							messageItem.name = userName;
							messageItem.time = creatDate;
							messageItem.receiverName = jObject.optString("target");
							messageItem.info = message;
							// The entry id serves as both id and infoId for sent messages.
							messageItem.infoId = id;
							messageItem.images = images;
							messageItem.voice = voice;
							messages.add(messageItem);
						}
					}
					
					mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				listView.onRefreshComplete();
				if (page > 1) {
					page--;
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		// No retry policy is set, so this request keeps Volley's default.
		mRequestQueue.add(request);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				// Rebinds the adapter to messages and redraws it after each successful load.
				adapter.setList(messages);
				adapter.notifyDataSetChanged();
				
				// Example: total_pages 3 and page 1 gives BOTH, so pull-up can fetch page 2; at
				// page 3 only pull-down remains.
				if (page >= pageSize) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 刷新列表
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
			// Clears and redraws at once so old rows disappear while the first page reloads.
			messages.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			if (mIndex == 1) {
				GetReceivedData();
			} else {
				GetSendData();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
			// New results are appended because messages is not cleared; a failed request steps
			// page back down.
			page++;
			if (mIndex == 1) {
				GetReceivedData();
			} else {
				GetSendData();
			}
		}
	};
	
	/**
	 * 条目点击跳转
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Intent intent = new Intent(mContext, MessageDetailsPage.class);
			// The page index is handed to the detail page through the intent flags.
			intent.setFlags(mIndex);
			// The click position is one more than the index into messages, so position 1 opens the
			// first message.
			intent.putExtra("message", messages.get(position-1));
			((Activity)mContext).startActivity(intent);
		}
	};
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver that initView registered on the same Activity before the base
		// teardown runs.
		if (broadcastReceiver != null) {
			((Activity)mContext).unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
