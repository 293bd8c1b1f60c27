/*
 * Lists school news fetched page by page from the events endpoint. Pulling down reloads the list
 * and pulling up adds the next page. initDatas shows a loading dialog and calls GetData. Its
 * response parses the entries into NewsItem objects, adds them to the shared news list, then posts
 * a message so the handler refreshes the adapter and chooses which pull directions are allowed.
 * page and pageSize are shared by the request, its callbacks and the refresh listener. A broadcast
 * sent after a news item is added clears the list and reloads it from page 1, and tapping a row
 * opens its details page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.NewsAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.NewsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsPage extends BaseActPage{
	private NavigationBarView headView;     //页头
	private PullToRefreshListView listView;
	private NewsAdapter adapter;
	private List<NewsItem> news = new ArrayList<NewsItem>();
	/**
	 * page is the next page to request, starting at 1. pageSize holds total_pages from the last
	 * successful response.
	 */
	private int page = 1,pageSize;
	
	private static final int REFRESH_LIST_SUCCESS = 1;

	@Override
	public int setLayoutResId() {
		return R.layout.act_shcool_news_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setRole(role);
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		// Pulling stays off until the first response arrives and the handler sets a mode.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new NewsAdapter(mContext,news);
		listView.setAdapter(adapter);
		initBroadcast();
	}
	
	private void initBroadcast(){
		//添加新闻
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.news");
		// Registered here and unregistered in onDestroy, so the reload broadcast is handled only
		// while this page exists.
		mContext.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetData();
	}
	
	private void GetData(){
		String url = "https://www.school-server.example/events?page=" + page;
		final Map<String, String> headers = new HashMap<String, String>();
		// The token and role come from the base page. Role 1 is sent as Teacher and any other
		// value as Student.
		headers.put("SECAuthorization", token);
		headers.put("UserType",role==1?"Teacher":"Student");
		headers.put("Accept", "application/json");
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
				// Ends any pull-to-refresh animation before parsing, whether or not the parse then
				// succeeds.
				listView.onRefreshComplete();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject!=null){
					ToastUtils.setLog(jsonObject.toString());
					// optInt gives 0 when total_pages is missing, which makes page>=pageSize true
					// and leaves only pull-down enabled.
					pageSize = jsonObject.optInt("total_pages");
					JSONArray jsonArray = jsonObject.optJSONArray("entires");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject item = jsonArray.optJSONObject(i);
						int id = item.optInt("id");
						String title = item.optString("title");
						String description = item.optString("content");
						String date = item.optString("created_at");
						// Entries without event_attachs get an empty array, so they still become
						// NewsItems with no images.
						JSONArray jsonImages = item.optJSONArray("event_attachs")!=null?item.optJSONArray("event_attachs"):new JSONArray();
						if(jsonImages!=null){
							String images[] = new String[jsonImages.length()];
							for(int j=0;j<jsonImages.length();j++){
								JSONObject jm = jsonImages.optJSONObject(j);
								// Attachment URLs are relative to the server, so the host is put
								// in front: a url of /a.jpg becomes the host followed by /a.jpg.
								String image = "https://www.school-server.example"+jm.optJSONObject("attach").optString("url");
								images[j] = image;
							}
							NewsItem newsItem = new NewsItem();
							newsItem.id = id;
							newsItem.title = title;
							newsItem.info = description;
							newsItem.date = date;
							newsItem.imags = images;
							news.add(newsItem);
						}
						
					}
					// The list update and the mode change happen in mHandler, not inline here.
					mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
					
				}else{
					//解析返回数据失败提示
					ToastUtils.setToast(mContext, R.string.server_fail_txt);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				// Undoes the increment made by a failed pull-up, so the next pull-up asks for the
				// same page again. A page of 1 is never lowered.
				if(page>1){page--;}     //刷新页码恢复设置
				// For example, with pageSize 3 and page 2 both directions stay enabled; at page 3
				// only pull-down remains.
				listView.setMode(page>=pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
				if(mDialog!=null){
					mDialog.dismiss();
				}
				//请求服务器失败提示
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(stringRequest);
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				//刷新新闻列表
				case REFRESH_LIST_SUCCESS:
					adapter.setList(news);
					adapter.notifyDataSetChanged();
					// Once the last page has loaded, pull-up is removed so no request goes past
					// total_pages.
					if(page>=pageSize){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					break;
			}
			
		}
		
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//下拉刷新事件，其中包括清空列表，页码初始化
			news.clear();
			// The adapter learns of the cleared list at once, so no old rows show while page 1
			// loads.
			adapter.notifyDataSetChanged();
			page = 1;
			GetData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raises the page before the request; the error callback lowers it again if the
			// request fails.
			page++;
			GetData();
		}
		
	};
	
	/**headerview onclick*/
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onLeftClickListener() {
			finish();
		}

		@Override
		public void onRightClickListener() {
			Intent intent = new Intent(mContext, SchoolNewsAddPage.class);
			startActivity(intent);
		}

	};
	
	/**item onclick*/
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, SchoolNewsDetailsPage.class);
			// Subtracts one from the row position to index news. The item is passed as a
			// Serializable extra that SchoolNewsDetailsPage reads under the same "news" key.
			intent.putExtra("news", news.get(position-1));
			((Activity)mContext).startActivity(intent);
		}
	};
	
	//添加新闻后，刷新列表
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.add.news")){
				page = 1;
				// A new loading dialog is shown for the reload, and the list is emptied before the
				// fetch so the new entries start from page 1.
				mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
				news.clear();
				adapter.notifyDataSetChanged();
				GetData();
			}
		}
		
	};
	
	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
}
