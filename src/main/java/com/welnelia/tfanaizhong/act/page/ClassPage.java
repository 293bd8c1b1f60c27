/*
 * Lets the user pick a grade and then a class of the school given by schoolId, and returns both to
 * the caller. initDatas shows a loading dialog and fetches the grades into groupData, adding an
 * empty child list for each so childrenData stays aligned with it by index. If any grade arrived,
 * the first grade's classes are fetched before setData builds the adapter and click listeners.
 * Classes of other grades are fetched the first time their group is tapped, and mHandler orders
 * these steps through the REFRESH_* codes.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.PinnedHeaderExpandableAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.welnelia.tfanaizhong.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassPage extends BaseActPage {

	/** 自定义组件 */
	private NavigationBarView headView;
	private PinnedHeaderExpandableListView explistview;

	/** 自定义变量 */
	private static final int REFRESH_CLASS1_LIST = 0;
	/**
	 * Codes handled by mHandler: grades loaded, first grade's classes loaded, and a tapped grade's
	 * classes loaded.
	 */
	private static final int REFRESH_GRADE_LIST = 1;
	private static final int REFRESH_CLASS_LIST = 2;

	/**
	 * childrenData.get(i) holds the classes of groupData.get(i); an empty inner list means that
	 * grade's classes are not loaded yet.
	 */
	private List<List<ListItem>> childrenData = new ArrayList<List<ListItem>>();
	private List<ListItem> groupData = new ArrayList<ListItem>();

	private PinnedHeaderExpandableAdapter adapter;
	
	/**
	 * Index of the group whose classes are loading; GetClassData reads it to build the URL and
	 * again to store the reply, and REFRESH_CLASS_LIST expands it.
	 */
	private int currentPos;

	/**
	 * Index of the group marked open, or -1 when none is.
	 */
	private int expandFlag = -1;

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			finish();
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CLASS1_LIST:
				setData();
				break;
			case REFRESH_GRADE_LIST:
				// The first grade's classes are fetched, and the adapter later created, only when
				// at least one grade was added.
				if (groupData.size() > 0) {
					GetClass1Data();
				}
				break;
			case REFRESH_CLASS_LIST:
				// Closes the dialog shown by the group click that started the class request, then
				// shows the new rows by expanding that group.
				mDialog.dismiss();
				adapter.notifyDataSetChanged();
				explistview.expandGroup(currentPos);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Keeps at most one group open: tapping the open group closes it, tapping another closes the
	 * open one first, and a newly opened group is scrolled to the top; returning true stops the
	 * list's default toggle.
	 */
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			currentPos = groupPosition;
			if (expandFlag == -1) {
				// 展开被选的group
				explistview.expandGroup(groupPosition);
				// 设置被选中的group置于顶端
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			} else if (expandFlag == groupPosition) {
				explistview.collapseGroup(expandFlag);
				expandFlag = -1;
			} else {
				explistview.collapseGroup(expandFlag);
				explistview.expandGroup(groupPosition);
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			}
			return true;
		}

	}

	@Override
	public int setLayoutResId() {
		return R.layout.act_class_page;
	}

	@Override
	public void initView() {
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		explistview = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.item_expand_group_head, explistview, false);
		explistview.setHeaderView(head);
	}

	@Override
	public void initDatas() {
		// The dialog stays up through the grade request and the first grade's class request, and
		// is closed by GetClass1Data's reply or by an error.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetGradeData();
	}

	private void setData() {
		// The same list objects are passed in, and later class results are added to them before
		// notifyDataSetChanged runs in REFRESH_CLASS_LIST.
		adapter = new PinnedHeaderExpandableAdapter(childrenData, groupData,
				getApplicationContext(), explistview);
		explistview.setAdapter(adapter);
		explistview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Tapping the open group closes it; tapping any other group marks it open
						// and either expands it at once or, if its classes are not loaded yet,
						// loads them and lets REFRESH_CLASS_LIST expand it.
						if (expandFlag == groupPosition) {
							expandFlag = -1;
							explistview.collapseGroup(groupPosition);
						} else {
							expandFlag = groupPosition;
							if (childrenData.get(groupPosition).size() < 1) {
								// The empty group stays collapsed while its classes load.
								explistview.collapseGroup(groupPosition);
								mDialog.show();
								currentPos = groupPosition;
								GetClassData();
							} else {
								explistview.expandGroup(groupPosition);
							}
						}
						return true;
					}
				});

		explistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Both ListItem values go back under "grade" and "class" with result code
				// WelneLia.CLASS_CODE, so ListItem must be Serializable or Parcelable for putExtra
				// to accept it.
				Intent intent = new Intent();
				intent.putExtra("grade", groupData.get(groupPosition));
				intent.putExtra("class", childrenData.get(groupPosition).get(childPosition));
				ClassPage.this.setResult(WelneLia.CLASS_CODE, intent);
				finish();
				return false;
			}
		});
	}

	/**
	 * Fetches the classes of the grade at currentPos and adds them to that grade's child list;
	 * e.g. the grade at index 1 fills childrenData.get(1).
	 */
	private void GetClassData() {
		String url = "https://www.school-app.example/grades"
				+ "/"+ groupData.get(currentPos).id + "/klasses";
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray array) {
						ToastUtils.setLog(array.toString());
						if (array != null) {
							// Array entries that are not objects are skipped, and a missing id
							// becomes 0.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								if (obj != null) {
									int id = obj.optInt("id");
									String name = obj.optString("name");
									ListItem listItem = new ListItem();
									listItem.id = id;
									listItem.name = name;
									childrenData.get(currentPos).add(listItem);
								}
							}
							mHandler.sendEmptyMessage(REFRESH_CLASS_LIST);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils
								.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(arrayRequest);
	}

	/**
	 * Same request as GetClassData but always for groupData.get(0), filling childrenData.get(0);
	 * its reply triggers setData, so the first grade has its classes when the list first appears.
	 */
	private void GetClass1Data() {
		String url = "https://www.school-app.example/grades" + "/"
				+ groupData.get(0).id + "/klasses";
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray array) {
						// This reply ends the initial load, so it closes the dialog opened in
						// initDatas.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(array.toString());
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								if (obj != null) {
									int id = obj.optInt("id");
									String name = obj.optString("name");
									ListItem listItem = new ListItem();
									listItem.id = id;
									listItem.name = name;
									childrenData.get(0).add(listItem);
								}
							}
							mHandler.sendEmptyMessage(REFRESH_CLASS1_LIST);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils
								.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(arrayRequest);
	}

	/**
	 * Loads the grades of the school given by the inherited schoolId.
	 */
	private void GetGradeData() {
		String url = "https://www.school-app.example/schools" + "/"
				+ schoolId + "/grades";
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray array) {
						ToastUtils.setLog(array.toString());
						if (array != null) {

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								if (obj != null) {
									int id = obj.optInt("id");
									String name = obj.optString("name");
									ListItem listItem = new ListItem();
									listItem.id = id;
									listItem.name = name;
									// Each grade gets a new empty child list at the same index,
									// e.g. two grades give groupData [g0, g1] and childrenData
									// [[], []].
									groupData.add(listItem);
									childrenData.add(new ArrayList<ListItem>());
								}
							}
							mHandler.sendEmptyMessage(REFRESH_GRADE_LIST);
						}else{
							// A null array ends loading here, with the dialog closed.
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils
								.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(arrayRequest);
	}
}
