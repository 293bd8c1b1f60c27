/*
 * Shows a paged, pull-to-refresh list of discipline check records when mIndex is 1 and hygiene
 * check records otherwise. The records are fetched as JSON through Volley and parsed into DyItem
 * objects kept in dyItems, which the adapter shows. Pull-down, a picked date and the add broadcast
 * each clear dyItems, reset page to 1 and refetch; pull-up raises page and appends the next page
 * to the same list. After each successful parse, a Handler message refreshes the adapter and
 * leaves pull-up enabled only while page is below total_pages. Tapping a row opens the detail page
 * with that DyItem.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.DyItemsDetailsPage;
import com.welnelia.tfanaizhong.adapter.DyAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.DyItem;
import com.welnelia.tfanaizhong.dialog.CustomDateDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.TimeUtils;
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
 * Description: 纪律页面或卫生页面
 *
 */
public class DyListPage extends BaseFragmentPage {

	/**
	 * Message what value posted to mHandler once a response has been parsed into dyItems.
	 */
	private static final int REFRESH_LIST_TAG = 1;
	/**
	 * Argument keys read back in onCreate: INDEX fills mIndex and DATA fills mPage.
	 */
	public static final String INDEX = "index";
	private static final String DATA = "page";
	private String mPage;
	/**
	 * 1 selects the discipline endpoint; any other value selects hygiene. The value is also passed
	 * to the adapter and, as the "flags" extra, to the detail page.
	 */
	public int mIndex;
	private PullToRefreshListView listView;
	private DyAdapter adapter;
	private ImageView dateBtn;
	private TextView dateTv, weekTv;
	/**
	 * Sent as the check_date query value. It is set only when a date is picked in the date dialog,
	 * even though dateTv shows today's date from initView.
	 */
	private String initDateTime = "";
	// 纪录信息
	private List<DyItem> dyItems = new ArrayList<DyItem>();
	/**
	 * page is the 1-based page last requested; pageSize holds total_pages from the latest response
	 * and decides in mHandler whether pull-up stays enabled.
	 */
	private int page = 1, pageSize;

	/**
	 * Description: 广播接收中心
	 * 
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in initBroadcast is handled: the list is emptied and
			// reloaded from page 1 with the current date filter.
			if (intent.getAction().equals(
					"com.welnelia.tfanaizhong.broadcast.add.dishyg")) {
				// mDialog is created only in initDatas, so a broadcast that arrives before then
				// skips the loading dialog.
				if (mDialog != null)
					mDialog.show();
				dyItems.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				if (mIndex == 1)
					GetDisciplineData();
				else
					GetHygieneData();
			}
		}
	};

	/**
	 * 
	 * Description:创建DyListPage新实例
	 * 
	 */
	public static DyListPage newInstance(String page, int index) {
		// Both values are stored with putSerializable and read back in onCreate with getString and
		// getInt, which works because the stored objects are a String and an Integer.
		DyListPage fragment = new DyListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, page);
		args.putSerializable(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	public DyListPage() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mIndex stays 0, so the hygiene list is loaded.
		if (getArguments() != null) {
			mPage = getArguments().getString(DATA);
			mIndex = getArguments().getInt(INDEX);
		}
	}

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_dy_page;
	}

	@Override
	public void initView() {
		super.initView();
		listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		// The adapter holds the dyItems list itself, so later add and clear calls only need
		// notifyDataSetChanged to show up.
		adapter = new DyAdapter(mContext, dyItems, mIndex);
		listView.setAdapter(adapter);
		dateBtn = (ImageView) mView.findViewById(R.id.dyImage_iv);
		dateBtn.setOnClickListener(clickListener);
		dateTv = (TextView) mView.findViewById(R.id.dyTime_tv);
		weekTv = (TextView) mView.findViewById(R.id.dyWeek_tv);
		// The header shows today's date and weekday, but the query filter initDateTime is left as
		// it was.
		String currentDateTime = TimeUtils.getCurrentDate();
		dateTv.setText(currentDateTime);
		weekTv.setText(TimeUtils.getWeek(currentDateTime)); // 星期几
		// The receiver is registered on the host activity, so onDestroy must unregister it from
		// that same activity.
		initBroadcast();
	}

	/**
	 * Creates the loading dialog that the response and error listeners dismiss, then loads page 1
	 * of the selected list.
	 */
	@Override
	public void initDatas() {
		// 显示加载
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		// 获取数据
		if (mIndex == 1)
			GetDisciplineData();
		else
			GetHygieneData();
	}

	/**
	 * 
	 * Description: 注册广播
	 * 
	 */
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.dishyg");
		((Activity) mContext).registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 
	 * Description: 获取纪律数据
	 * 
	 */
	private void GetDisciplineData() {
		// check_date and page are appended as they are; for example, page 2 ends the query with
		// &page=2.
		String url = "https://www.schoolapp.example/discipline_checks?check_date="
				+ initDateTime + "&page=" + page;
		ToastUtils.setLog("获取纪律信息:  " + url);
		// 接口文档要求的请求头部参数 各种状态
		final Map<String, String> headers = new HashMap<String, String>();
		// SECAuthorization carries token, and UserType is Teacher when role is 1 and Student for
		// any other role.
		headers.put("SECAuthorization", token); // token字段
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // role字段，判断身份
		headers.put("Accept", "application/json");
		// 生成 JsonObjectRequest对象
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {

						// Both the loading dialog and the pull-to-refresh spinner are stopped
						// before parsing, so they close even when the body holds no entries.
						if (mDialog != null)
							mDialog.dismiss(); // 取消加载
						ToastUtils.setLog("获取纪律信息:  " + jsonObject.toString());
						listView.onRefreshComplete(); // 取消加载
						if (jsonObject != null) {
							// A missing total_pages gives 0, which makes page >= pageSize true and
							// disables pull-up in mHandler.
							pageSize = jsonObject.optInt("total_pages"); // 总页数
							// Records sit under the "entires" key; if it is absent nothing is
							// added, but the refresh message is still sent.
							JSONArray array = jsonObject.optJSONArray("entires");
							if (array != null) {
								JSONObject jObject;
								// Parsed items are appended, so a pull-up page adds to the rows
								// earlier pages loaded; paths that start over clear dyItems first.
								for (int i = 0; i < array.length(); i++) {
									jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String description = jObject.optString(
											"description").toString();
									int typeId = jObject.optInt("check_type");
									String type = jObject.optString(
											"check_type_name").toString();
									jObject.optInt("school_id");
									jObject.optInt("klass_id");
									jObject.optInt("grade_id");
									String date = jObject.optString(
											"check_date").toString();
									String creatDate = jObject.optString(
											"created_at").toString();
									// 获取老师、班级、负责人、年级
									String teacher = jObject.optJSONObject(
											"teacher").optString("realname")
											.toString();
									String classe = jObject.optJSONObject(
											"klass").optString("name")
											.toString();
									String realname = jObject.optJSONObject(
											"duty").optString("realname")
											.toString();
									String grade = jObject.optJSONObject(
											"grade").optString("name")
											.toString();
									// Each attachment's attach.url is made absolute by prefixing
									// the site host, giving one images entry per attachment.
									JSONArray attachs = jObject.optJSONArray("discipline_check_attachs");
									String[] images = new String[attachs.length()];
									for (int j = 0; j < attachs.length(); j++)
										images[j] = "https://www.schoolapp.example" + attachs.optJSONObject(j).optJSONObject("attach").optString("url");

									// 封装对象
									DyItem disciplineItem = new DyItem();
									disciplineItem.id = id;
									disciplineItem.type = type;
									disciplineItem.typeId = typeId;
									disciplineItem.checkDate = date;
									disciplineItem.creatDate = creatDate;
									// Grade name and class name are joined with no separator; for
									// example, "Grade 1" and "Class 2" give "Grade 1Class 2".
									disciplineItem.classe = grade + classe;
									disciplineItem.teacher = teacher;
									disciplineItem.dutyName = realname;
									disciplineItem.description = description;
									disciplineItem.images = images;
									dyItems.add(disciplineItem);
								}
							}
							// The adapter refresh and the pull-mode update run through mHandler,
							// not inline here.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// page is stepped back after a failed load so the next pull-up asks for
						// the same page again; a failed page 3 leaves page at 2, and page 1 is
						// never lowered.
						listView.onRefreshComplete(); // 取消加载
						if (page > 1)
							page--;
						if (mDialog != null)
							mDialog.dismiss(); // 取消加载
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			// 重写 请求头部参数
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley calls getHeaders when it sends the request and receives the map built
				// above.
				return headers;
			}
		};
		// 超时参数设置
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		// 添加到mRequestQueue对列
		mRequestQueue.add(request);
	}

	/**
	 * 
	 * Description: 获取卫生数据
	 * 
	 */
	private void GetHygieneData() {
		// Follows the same flow as GetDisciplineData against health_checks. The differences are
		// the responsible person under "duty_person" and pictures under health_check_pictures,
		// with each URL in "image".
		String url = "https://www.schoolapp.example/health_checks?check_date="
				+ initDateTime + "&page=" + page;
		ToastUtils.setLog("获取卫生信息:  " + url);
		// 接口文档要求的请求头部参数 各种状态
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token); // token字段
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // role字段，判断身份
		headers.put("Accept", "application/json");
		// 生成 JsonObjectRequest对象
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {

						if (mDialog != null)
							mDialog.dismiss(); // 取消加载
						ToastUtils.setLog("获取卫生信息:  " + jsonObject.toString());
						listView.onRefreshComplete(); // 取消加载
						if (jsonObject != null) {
							pageSize = jsonObject.optInt("total_pages"); // 总页数
							JSONArray array = jsonObject.optJSONArray("entires");
							if (array != null) {
								JSONObject jObject;
								for (int i = 0; i < array.length(); i++) {
									jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String description = jObject.optString(
											"description").toString();
									int typeId = jObject.optInt("check_type");
									String type = jObject.optString(
											"check_type_name").toString();
									jObject.optInt("school_id");
									jObject.optInt("klass_id");
									jObject.optInt("grade_id");
									String date = jObject.optString(
											"check_date").toString();
									String creatDate = jObject.optString(
											"created_at").toString();
									// 获取老师、班级、负责人、年级
									String teacher = jObject.optJSONObject(
											"teacher").optString("realname")
											.toString();
									String classe = jObject.optJSONObject(
											"klass").optString("name")
											.toString();
									String grade = jObject.optJSONObject(
											"grade").optString("name")
											.toString();
									String realname = jObject.optJSONObject(
											"duty_person").optString("realname")
											.toString();
									JSONArray pictures = jObject.optJSONArray("health_check_pictures");
									String[] images = new String[pictures.length()];
									for (int j = 0; j < pictures.length(); j++)
										images[j] = "https://www.schoolapp.example" + pictures.optJSONObject(j).optJSONObject("image").optString("url");

									// 封装对象
									DyItem hygieneItem = new DyItem();
									hygieneItem.id = id;
									hygieneItem.type = type;
									hygieneItem.typeId = typeId;
									hygieneItem.checkDate = date;
									hygieneItem.creatDate = creatDate;
									hygieneItem.classe = grade + classe;
									hygieneItem.teacher = teacher;
									hygieneItem.dutyName = realname;
									hygieneItem.description = description;
									hygieneItem.images = images;
									dyItems.add(hygieneItem);
								}
							}
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.onRefreshComplete(); // 取消加载
						if (page > 1)
							page--;
						if (mDialog != null)
							mDialog.dismiss(); // 取消加载
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			// 重写 请求头部参数
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		// 添加到mRequestQueue对列
		mRequestQueue.add(request);
	}

	// 刷新列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				adapter.notifyDataSetChanged();
				// Pull-up stays enabled only while more pages remain: with total_pages 3, pages 1
				// and 2 allow BOTH, and page 3 allows only pull-down.
				if (page >= pageSize)
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Description: 刷新监听
	 * 
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down empties the list and restarts from page 1, so the refetched first page is
			// not appended after the old rows.
			dyItems.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			if (mIndex == 1)
				GetDisciplineData();
			else
				GetHygieneData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is raised before the request, and the error listener lowers it again if the
			// load fails.
			page++;
			if (mIndex == 1)
				GetDisciplineData();
			else
				GetHygieneData();
		}
	};

	/**
	 * Description: 详情页面
	 * 
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, DyItemsDetailsPage.class);
			// The list view reports positions one higher than the dyItems index, so position - 1
			// picks the tapped item.
			intent.putExtra("dyItems", dyItems.get(position - 1));
			intent.putExtra("flags", mIndex);
			((Activity) mContext).startActivity(intent);
		}
	};

	/**
	 * Description: 点击事件
	 * 
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.dyImage_iv:
				// The dialog starts from initDateTime and is handed dateTv; the chosen date comes
				// back through getDateTime.
				CustomDateDialog customDateDialog = new CustomDateDialog(
						(Activity) mContext, initDateTime, screenWidth);
				customDateDialog.dateTimePickDialog(dateTv);
				customDateDialog
						.setOnRefreshDateTime(new CustomDateDialog.OnRefreshDateTime() {
							public void getDateTime(String curDateTime) {
								// A new date becomes the query filter, and loading restarts from
								// page 1 with an empty list.
								initDateTime = curDateTime;
								// 显示加载
								mDialog.show();
								// 清空
								dyItems.clear();
								adapter.notifyDataSetChanged();
								page = 1;
								// 设置
								weekTv.setText(TimeUtils.getWeek(initDateTime)); // 星期几
								// 获取信息
								if (mIndex == 1)
									GetDisciplineData();
								else
									GetHygieneData();
							}
						});
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Mirrors initBroadcast by unregistering from the same activity before the fragment is
		// destroyed.
		if (broadcastReceiver != null)
			((Activity) mContext).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
