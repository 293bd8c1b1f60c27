/*
 * Shows the members of one department (teachers) or one class (students) picked on the previous
 * screen and lets the user tick some of them as message receivers. initView reads the parent
 * ContactsItem from the "contact" extra and the mode from the intent's flag bits, and GetListData
 * relies on both. The Volley response appends one ContactsItem per member to contacts, then posts
 * to mHandler, which ticks the members stored from an earlier visit and refreshes the adapter. The
 * OK button stores the ticked members in shared preferences under a mode- and parent-specific key,
 * broadcasts them and closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.NoticeContactsAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级通讯录
 */
public class MessageNoticeReceiverPage extends BaseActPage {
	
	/**
	 * Message code that mHandler receives once the response has filled contacts.
	 */
	private static final int REFRESH_LIST_SUCCESS = 0x1;
	
	/**
	 * Overwritten in initView by getIntent().getFlags(), the intent's flag bits rather than an int
	 * extra; only the value 2 selects the teacher branch, and any other value selects students.
	 */
	private  int flags = 2;	//2为部门教师通讯录，否则为班级学生通讯录
	
	private  NavigationBarView headView;
	private	PullToRefreshListView listView;
	private NoticeContactsAdapter adapter;
	
	private 	Button okBtn;
	private   ContactsItem mContactsItem;
	/**
	 * Same list instance handed to the adapter and appended to by the response; nothing clears it,
	 * so each GetListData call adds to what is already there.
	 */
	private   List<ContactsItem> contacts = new ArrayList<ContactsItem>();
	/**
	 * Refilled by getCheckList on each call; this same instance is put into the broadcast intent.
	 */
	private   ArrayList<ContactsItem> contactsCheck = new ArrayList<ContactsItem>();
	
	@Override
	public int  setLayoutResId() {
		return R.layout.act_message_notice_contacts_details_page;
	}	
	
	@Override
    public void initView() {
		// The starting intent must carry a ContactsItem under "contact", because it is
		// dereferenced on the next line and supplies the title, the URL id and the storage key.
		mContactsItem=(ContactsItem) getIntent().getSerializableExtra("contact");
		flags = getIntent().getFlags();
		ToastUtils.setLog("二级===="+mContactsItem.toString());
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setTitleText(mContactsItem.name);
	
		
		listView = (PullToRefreshListView) findViewById(R.id.contactsList);
		listView.setOnRefreshListener(onRefreshListener);
		// Pulling is disabled, so onRefreshListener is never triggered by a gesture and the list
		// is loaded once in initDatas.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new NoticeContactsAdapter(MessageNoticeReceiverPage.this, contacts);		
		listView.setAdapter(adapter);
		
		
		okBtn = (Button) findViewById(R.id.noticeOk_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The storage key is the prefix plus the parent id, e.g. department 7 gives
				// "contactsTeacher7" and class 7 gives "contactsStudent7"; the same keys are read
				// back in mHandler.
				if(flags==2){
					//1. 清除数据
					SharePreferencesUtils.clearData(mContext,"contactsTeacher"+mContactsItem.id, "");
					try {
						
						// getCheckList both refills contactsCheck and returns it, so the list
						// stored here is the list broadcast below. If serialization throws, the
						// trace is printed and the key stays cleared.
						SharePreferencesUtils.saveData(mContext, "contactsTeacher"+mContactsItem.id,SharePreferencesUtils.ListToString(getCheckList()));
						
					} catch (IOException e) {
						e.printStackTrace();
					}
		
				}else{
					//1. 清除数据
					SharePreferencesUtils.clearData(mContext,"contactsStudent"+mContactsItem.id, "");
					try {
						SharePreferencesUtils.saveData(mContext, "contactsStudent"+mContactsItem.id,SharePreferencesUtils.ListToString(getCheckList()));
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				}
				

				//广播选中的联系人
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.message.contacts");	
				// A receiver must read these keys as written: "idType" carries mContactsItem.id
				// and "id" carries mContactsItem.idType.
				intent.putExtra("contacts", contactsCheck);
				intent.putExtra("idType", mContactsItem.id);
				intent.putExtra("id", mContactsItem.idType);	
				intent.putExtra("flags", flags);
				sendBroadcast(intent);
				MessageNoticeReceiverPage.this.finish();
			}		
		  
		});
		
	}
	@Override
	public void  initDatas() {
		// The dialog kept in mDialog is dismissed in both the success and the error callback.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetListData();
		
		
	}	
	/*
	 * 设置选中列表
	 */
	private void setCheckList( String typeName){

		// Starts empty so that a missing, corrupt or undeserializable stored value leaves every
		// member unticked instead of failing.
		List<ContactsItem> savedContacts = new ArrayList<ContactsItem>();
		try {
			savedContacts = SharePreferencesUtils.StringToList((String)SharePreferencesUtils.getData(mContext, typeName, ""));
			
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// A member is ticked only when both its id and its name equal those of a stored item.
		// Members are never unticked here, so ticks already set on the list stay.
		for (int i = 0; i < savedContacts.size(); i++) {
			for (int j = 0; j < contacts.size(); j++) {
				if(savedContacts.get(i).id==contacts.get(j).id&&savedContacts.get(i).name.equals(contacts.get(j).name)){
					contacts.get(j).isCheck = true;
					ToastUtils.setLog("测试====="+contacts.get(j).toString());
				}			
			}
		}
	
		
	}	
	
	//获取网络数据
	private void  GetListData(){
		
		String url;
		// The flags mode selects the endpoint: department id 7 fetches
		// ".../departments/7/teachers" and otherwise class id 7 fetches ".../klasses/7/students".
		if(flags==2){
			url = "https://www.school-server.example/departments/" + mContactsItem.id
					+ "/teachers";
			
		}else{
			url = "https://www.school-server.example/klasses/" + mContactsItem.id
					+ "/students";
			
		}
		
		ToastUtils.setLog(url);
        final Map<String, String> headers = new HashMap<String, String>();
		// token and role come from BaseActPage; role 1 sends "Teacher" and any other role sends
		// "Student".
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(response.toString());
						if (response != null) {

							// For each array element, optInt and optString fill missing fields
							// with 0 or "". "realname" is taken whenever the key exists, even if
							// empty, and "name" is used only when it is absent.
							for (int i = 0; i < response.length(); i++) {
								JSONObject jsonObject = response
										.optJSONObject(i);
								int id = jsonObject.optInt("id");
								String name;
								if (jsonObject.has("realname")) {
									name = jsonObject.optString("realname");
								} else {
									name = jsonObject.optString("name");
								}
								String mobile = jsonObject.optString("mobile");
								String date = jsonObject.optString("created_at");
								ContactsItem contactsItem = new ContactsItem();
								contactsItem.id = id;
								contactsItem.name = name;
								contactsItem.moblie = mobile;
								contactsItem.date = date;
								// Each member gets type 2, the parent id as idType, and flags 4 in
								// teacher mode or 5 in student mode.
								contactsItem.type = 2;
								contactsItem.idType = mContactsItem.id;			
								if(flags==2){
									contactsItem.flags = 4;
								}else{
									contactsItem.flags = 5;
								}	
								contacts.add(contactsItem);	
							}
							// Ticking stored selections has to wait until all members are added,
							// so it is done in mHandler after the loop.
							mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// On failure the list stays as it was, usually empty, and only a toast is
						// shown.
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


	//刷新列表
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {  
            switch(msg.what){   
                 case REFRESH_LIST_SUCCESS: 
                	// Builds the same key that the OK button writes, so a selection saved on one
                	// visit is ticked again on the next visit for the same parent.
                	if(flags==2){
        				setCheckList("contactsTeacher"+mContactsItem.id);
                	}else{
        				setCheckList("contactsStudent"+mContactsItem.id);
                		
                	}
                	
        			 adapter.setList(contacts);
        			 adapter.notifyDataSetChanged();
                	 break; 
            }; 
        };  
    }; 

	
	    //刷新
	    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
	  
	        @Override  
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {			
	
	        }  
	  
	        @Override  
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {   
	        	
	        }  
	      
	    };

	    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
	        @Override
	        public void onRightClickListener() {
	        	// The right navigation button opens MessageNoticePage without finishing this page.
	        	Intent intent = new Intent(MessageNoticeReceiverPage.this, MessageNoticePage.class);
				startActivity(intent);
	        }
	        
	        @Override
	        public void onLeftClickListener() {
	        	MessageNoticeReceiverPage.this.finish();
	        }
	    };
	
	/** 获取选中的集合*/
	    public ArrayList<ContactsItem> getCheckList() {
	    	
	        // Scans the adapter's list in order and collects items whose isCheck is true; an empty
	        // result is returned and still stored when nothing is ticked.
	        contactsCheck.clear();
	        for (int i = 0; i < adapter.getList().size(); i++) {
	            if (adapter.getList().get(i).isCheck) {
	            	ToastUtils.setLog("二级 获取选中的集合:getCheckList()执行	       "+adapter.getList().get(i));
	            	
	            	contactsCheck.add(adapter.getList().get(i));
	            }
	        }
	        return contactsCheck;
	    }
	
}
