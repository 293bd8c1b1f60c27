/*
 * Lists discipline checks for one chosen date, fetched page by page from the server and shown in a
 * pull-to-refresh list. initView starts the list with pulling disabled and the date set to today,
 * and initDatas resets to page 1 and fetches. Each fetch appends parsed items to disciplineItems,
 * then posts REFRESH_LIST_TAG so the handler rebinds the adapter and allows pull-up only while
 * more pages remain. Pull-down, a new date from the picker, or a result from the add page restarts
 * at page 1; pull-up fetches the next page, and tapping a row opens its details page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *纪律列表页
 * */
public class DisciplinePage extends BaseActPage{

	private static final int REFRESH_LIST_TAG=1;
	private NavigationBarView headView;
	private ImageView dateBtn;
	private PullToRefreshListView listView;
	private DisciplineAdapter adapter;
	private List<DisciplineItem> disciplineItems=new ArrayList<>();
	private TextView dateTv,weekTv;
	
	/**
	 * Date sent as check_date; it starts as today and changes only when the picker returns a
	 * different date.
	 */
	private String initDateTime = "";
	/**
	 * page is the last page requested; pageSize is total_pages from the latest response and stays
	 * 0 until one arrives.
	 */
	private int page = 1,pageSize;
	private Handler mHandler = new Handler() {
		// Rebinds the list and sets the pull mode from the page count: with total_pages 3, pages 1
		// and 2 allow both directions and page 3 allows only pull-down. A missing total_pages
		// reads as 0, so page 1 already counts as the last.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				adapter.setList(disciplineItems);
				adapter.notifyDataSetChanged();
				if(page>=pageSize){
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			}
		}
	};
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_discipline_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView=(NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setRole(role);
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		listView.setOnRefreshListener(onRefreshListener);
		// Pulling stays off until the first response sets a mode.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter=new DisciplineAdapter(mContext, disciplineItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		dateBtn=(ImageView)findViewById(R.id.disciplineImage_iv);
		dateBtn.setOnClickListener(clickListener);
		dateTv=(TextView)findViewById(R.id.disciplineTime_tv);
		weekTv=(TextView)findViewById(R.id.disciplineWeek_tv);
		initDateTime=TimeUtils.getCurrentDate();
		dateTv.setText(initDateTime);
		weekTv.setText(TimeUtils.getWeek(initDateTime));		
	}
	/**
	 * Clears the list and starts from page 1, so the reload replaces the items instead of
	 * appending to them.
	 */
	@Override
	public void initDatas() {
		page = 1;
		disciplineItems.clear();
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext,"");
		GetDisciplineData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the add page comes back with result data under this request code.
		if(requestCode==WelneLia.DISCIPLINE_CODE && data!=null){
			initDatas();
		}
	}
	
	/**
	 * Sends a GET with no body for the current date and page, with the token and a role header
	 * (Teacher when role is 1, Student otherwise) returned from getHeaders. Parsed items are
	 * appended, so a caller wanting a fresh list must clear disciplineItems and reset page first.
	 */
	private void GetDisciplineData(){
		String url = "https://www.school-portal.example/discipline_checks"+"?"+"check_date="+initDateTime+"&"+"page="+page;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role==1?"Teacher":"Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if(mDialog!=null)
					mDialog.dismiss();
				ToastUtils.setLog(jsonObject.toString());
				// Ends the pull animation before parsing, whatever the response holds.
				listView.onRefreshComplete();
				if(jsonObject!=null){
					pageSize=jsonObject.optInt("total_pages");
					JSONArray array=jsonObject.optJSONArray("entires");
					if(array!=null){
						for(int i=0;i<array.length();i++){
							JSONObject jObject=array.optJSONObject(i);
							int id=jObject.optInt("id");
							String description=jObject.optString("description");
							int typeId=jObject.optInt("check_type");
							String type=jObject.optString("check_type_name");
							int schoolId=jObject.optInt("school_id");
							int classId=jObject.optInt("klass_id");
							int gradeId=jObject.optInt("grade_id");
							String date=jObject.optString("check_date");
							String creatDate=jObject.optString("created_at");
							JSONObject teacherJsonObject=jObject.optJSONObject("teacher");
							String teacher=teacherJsonObject.optString("realname");
							JSONObject classJsonObject=jObject.optJSONObject("klass");
							String classe=classJsonObject.optString("name");
							JSONObject gradeJsonObject=jObject.optJSONObject("grade");
							String grade=gradeJsonObject.optString("name");
							JSONArray jsonArray=jObject.optJSONArray("discipline_check_attachs");
							// Each attachment's url is appended to the server base address to form
							// an absolute image URL.
							String[] images=new String[jsonArray.length()];
							for(int j=0;j<jsonArray.length();j++){
								JSONObject imageJsonObject=jsonArray.optJSONObject(j);
								JSONObject imgItemJsonObject=imageJsonObject.optJSONObject("attach");					
								String image = "https://www.school-portal.example"+imgItemJsonObject.optString("url");
								images[j]=image;															
							}
							DisciplineItem disciplineItem=new DisciplineItem();
							disciplineItem.id=id;
							disciplineItem.type=type;
							disciplineItem.typeId=typeId;
							disciplineItem.checkDate=date;
							disciplineItem.creatDate=creatDate;
							// Grade name and class name are joined with no separator.
							disciplineItem.classe=grade+classe;
							disciplineItem.teacher=teacher;
							disciplineItem.images=images;
							disciplineItem.description=description;							
							disciplineItems.add(disciplineItem);
						}
					}
					// The handler runs even when no entries array came back, so the pull mode is
					// still updated.
					mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				listView.onRefreshComplete();
				// Steps back after a failed pull-up so the next pull-up asks for the same page
				// again; for example, page 2 failing returns to 1, and with pageSize 3 both
				// directions stay enabled.
				if (page > 1)
					page--;
				listView.setMode(page>=pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
				if(mDialog!=null)
					mDialog.dismiss();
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
	/**
	 * 刷新监听
	 * */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Empties the visible list at once, then refetches page 1; both directions stay open
			// until the response sets the mode.
			disciplineItems.clear();
			adapter.notifyDataSetChanged();
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			page = 1;	
			GetDisciplineData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances first, so the request carries the new page number; the error handler rolls
			// it back on failure.
			page++;
			GetDisciplineData();
		}
	};
	/**
	 * 顶部监听
	 * */
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
			Intent intent=new Intent(mContext,DisciplineAddPage.class);
			// Started for a result so that onActivityResult can reload the list after a record is
			// added.
			startActivityForResult(intent, WelneLia.DISCIPLINE_CODE);
		}
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	/**
	 * 列表监听
	 * */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// the list header shifts positions by one
			Intent intent=new Intent(mContext,DisciplineDetailsPage.class);
			// Passes the item under the "discipline" key that DisciplineDetailsPage reads.
			intent.putExtra("discipline",disciplineItems.get(position-1));
			startActivity(intent);
		}
	};
	/**
	 * 点击监听
	 * */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==dateBtn){
				// The dialog opens at the current date and is given dateTv to show the choice.
				CustomDateDialog customDateDialog=new CustomDateDialog(DisciplinePage.this,initDateTime);
				customDateDialog.dateTimePickDialog(dateTv);
				customDateDialog.setOnRefreshDateTime(new CustomDateDialog.OnRefreshDateTime() {
					@Override
					public void getDateTime(String time) {
						// Picking the same date does nothing; a new date clears the list, resets
						// to page 1, updates the weekday and fetches again.
						if(!initDateTime.equals(time)){
							// Relies on mDialog having been created by initDatas.
							mDialog.show();
							disciplineItems.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							initDateTime=time;
							weekTv.setText(TimeUtils.getWeek(initDateTime));
							GetDisciplineData();
						}
					}
				});
			}
		}
	};
}
