/*
 * Shows one day's hygiene-check records in a pull-to-refresh list and loads them page by page from
 * the server for the date in initDateTime. Each fetch starts from GetListData, which appends
 * parsed DisciplineItem objects to the shared disciplineItems list and then posts REFRESH_LIST_TAG
 * so mHandler rebinds the adapter and sets the pull modes. Any path that restarts from page 1 (a
 * returning add page, pull-down, or a new date) first clears disciplineItems, so pages only
 * accumulate while pulling up. Tapping a row opens the detail page with that item, and the right
 * navigation button opens the add page for a result.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.DisciplineAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.DisciplineItem;
import com.welnelia.tfanaizhong.dialog.CustomDateDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.TimeUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.NavigationBarView.OnNavigationBarClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@useage 每日卫生清扫
 */
public class HygienePage extends BaseActPage{

	/**
	 * Navigation bar; its right button opens the add page and its left button closes this page.
	 */
	private NavigationBarView headView;
	private static final int REFRESH_LIST_TAG=1;
	private PullToRefreshListView listView;
	private DisciplineAdapter adapter;
	/**
	 * Shared with the adapter and the item-click handler; responses append to it, and reload paths
	 * clear it.
	 */
	private List<DisciplineItem> disciplineItems=new ArrayList<DisciplineItem>();
	private ImageView dateBtn;
	private TextView dateTv,weekTv;
	/**
	 * Selected check date sent as check_date; starts as today's date and changes only through the
	 * date dialog.
	 */
	private String initDateTime="";
	/**
	 * page is the next page to request (1-based), and pageSize holds the server's total_pages from
	 * the latest response.
	 */
	private int page=1,pageSize;
	
	
	/**
	 * Runs on the main thread to push the accumulated list into the adapter after a response.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
	           ToastUtils.setLog(disciplineItems.size()+"");
				adapter.setList(disciplineItems);
				adapter.notifyDataSetChanged();
				// Stops pull-up once the last page is loaded. Example: with total_pages 3, page 3
				// allows only pull-down, while page 2 allows both directions.
				if(page>=pageSize){
					listView.setMode(Mode.PULL_FROM_START);
				}else{
					listView.setMode(Mode.BOTH);
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public int setLayoutResId() {
		return R.layout.act_hygiene_page;
	}
	
	@Override
	public void initView() {
		super.initView();
		headView=(NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The role is passed to the navigation bar; the request also uses it to send the UserType
		// header.
		headView.setRole(role);
		listView=(PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(onRefreshListener);
		adapter=new DisciplineAdapter(mContext, disciplineItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		dateBtn=(ImageView) findViewById(R.id.hygieneTime_iv);
		dateBtn.setOnClickListener(clickListener);
		dateTv=(TextView) findViewById(R.id.hygieneTime_tv);
		weekTv=(TextView) findViewById(R.id.hygieneWeek_tv);
		
		// The date labels are set before the first load, so the initial request uses today's date.
		initDateTime=TimeUtils.getCurrentDate();
		dateTv.setText(initDateTime);
		weekTv.setText(TimeUtils.getWeek(initDateTime));
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result for the add request that carries data triggers a reload; the list is
		// cleared first so page 1 is not appended to old rows.
		if (requestCode==WelneLia.HYGIENE_CODE&&data!=null) {
		    disciplineItems.clear();
		    adapter.notifyDataSetChanged();
			initData();
		}
	}
	
	private void initData() {
		// A full reload always restarts at page 1 and shows the loading dialog that the response
		// or error callback dismisses.
		page=1;
		mDialog=CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetListData();
	}
	
	private void GetListData() {
		// The page number is read when the URL is built, so callers must set page before calling.
		final String url="https://www.school.example/health_checks"+"?check_date="+initDateTime+"&page="+page;
		ToastUtils.setLog("卫生地址====="+url);
		final Map<String, String> headers=new HashMap<String, String>();
		headers.put("SECAuthorization",token);
		// A role of 1 is sent as a teacher, and any other value is sent as a student.
		headers.put("UserType", role==1?"Teacher":"Student");
		headers.put("Accept", "application/json");
		// Volley delivers both callbacks on the main thread.
		JsonObjectRequest request=new JsonObjectRequest(Method.GET, url, new JSONObject(headers), new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
				listView.onRefreshComplete();
				//解析
				ToastUtils.setLog("卫生返回====="+response.toString());
				if(response!=null){
					// A missing total_pages becomes 0, so the handler treats the current page as
					// the last.
					pageSize=response.optInt("total_pages");
					JSONArray jsonArray=response.optJSONArray("entires");
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject=jsonArray.optJSONObject(i);
							int id=jObject.optInt("id");
							String description=jObject.optString("description");
							int typeId=jObject.optInt("check_type");
							String type=jObject.optString("check_type_name");
							jObject.optInt("school_id");
							jObject.optInt("klass_id");
							jObject.optInt("grade_id");
							String date=jObject.optString("check_date");
							String creatDate=jObject.optString("created_at");
							// Nested person, class and grade objects are read directly for their
							// display names.
							String dutyName=jObject.optJSONObject("duty_person").optString("realname");
							String teacher=jObject.optJSONObject("teacher").optString("realname");
							String classe=jObject.optJSONObject("klass").optString("name");
							String grade=jObject.optJSONObject("grade").optString("name");
							JSONArray jsonArray2=jObject.optJSONArray("health_check_pictures");
							String[] images=new String[jsonArray2.length()];
							for (int j = 0; j < jsonArray2.length(); j++) {
								// Image paths from the server are prefixed with the site host to
								// form full URLs.
								String image="https://www.school.example"+jsonArray2.optJSONObject(j).optJSONObject("image").optString("url");
								images[j]=image;
							}
							DisciplineItem item=new DisciplineItem();
							item.id=id;
							item.type=type;
							item.typeId=typeId;
							item.checkDate=date;
							item.creatDate=creatDate;
							// The display class is the grade name followed by the class name,
							// joined with no separator.
							item.classe=grade+classe;
							item.teacher=teacher;
							item.dutyName=dutyName;
							item.images=images;
							item.description=description;
							// Appended rather than replaced, so a pull-up adds the next page below
							// the earlier ones.
							disciplineItems.add(item);
						}
					}
					
					mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				// Undoes the page++ from a failed pull-up so the same page is requested again, but
				// never drops below 1.
				if(page>1){
					page--;
				}
				if(mDialog!=null){
					mDialog.dismiss();
				}
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}){
			  @Override
			  public Map<String, String> getHeaders() throws AuthFailureError{
			        return headers;
			    };
			};

		mRequestQueue.add(request);
	}
	
	private OnRefreshListener2<ListView> onRefreshListener=new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down discards loaded rows and restarts at page 1, and re-enables pull-up until
			// the response sets the mode again.
			disciplineItems.clear();
			adapter.notifyDataSetChanged();
			listView.setMode(Mode.BOTH);
			page=1;
			GetListData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances to the next page before fetching; the error callback reverts this if the
			// request fails.
			page++;
			GetListData();
		}
	};
	
	private OnNavigationBarClickListener onNavigationBarClickListener = new OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
			//添加卫生检查
					Intent intent=new Intent(mContext, HygieneAddPage.class);
					// Uses HYGIENE_CODE so onActivityResult can reload the list after an add.
					startActivityForResult(intent, WelneLia.HYGIENE_CODE);
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent=new Intent(mContext, HygieneDetailsPage.class);
			// The position is shifted down by one before indexing disciplineItems, so the first
			// data row must arrive as position 1.
			intent.putExtra("hygiene", disciplineItems.get(position-1));
			startActivity(intent);
		}
	};
	private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==dateBtn){
				CustomDateDialog customDateDialog=new CustomDateDialog(HygienePage.this, initDateTime);
				customDateDialog.dateTimePickDialog(dateTv);
				customDateDialog.setOnRefreshDateTime(new CustomDateDialog.OnRefreshDateTime() {
					
					@Override
					public void getDateTime(String dateTime) {
						// Choosing the same date again does nothing; a new date updates the
						// weekday label and restarts from page 1 of that date.
						if(!initDateTime.equals(dateTime)){
							mDialog.show();
							initDateTime=dateTime;
							weekTv.setText(TimeUtils.getWeek(initDateTime));
							disciplineItems.clear();
							adapter.notifyDataSetChanged();
							page=1;
							GetListData();
						}
					}
				});
			}
		}
	};
}
