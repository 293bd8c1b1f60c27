/*
 * Lists the members of one department or class chosen in the address book. The parent ContactsItem
 * and the index taken from the intent flags build the URL: index 1 fetches that group's teachers,
 * any other value its students. The array response becomes member ContactsItems appended to
 * contacts, and the handler hands that list to the adapter created in initView. Tapping a member
 * opens the contact details page with the same index.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.ContactsAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级通讯录：部门教师（标签1）或班级学生（标签2），点击成员查看详情
 */
public class HomeContactsSubclassPage extends BaseActPage {

	private static final int REFRESH_LIST_SUCCESS = 1;

	private int mIndex;//1部门教师 2班级学生
	private NavigationBarView headView;
	private ListView listView;
	private ContactsAdapter adapter;
	private ContactsItem mContactsItem;
	/**
	 * The response callback appends to this list and item clicks read it by position; nothing here
	 * clears it.
	 */
	private List<ContactsItem> contacts = new ArrayList<ContactsItem>();

	@Override
	public int setLayoutResId() {
		return R.layout.act_contacts_subclass_page;
	}

	@Override
	public void initView() {
		super.initView();
		// Read under the key contacts (plural), while the details page reads contact.
		mContactsItem = (ContactsItem) getIntent().getSerializableExtra("contacts");
		mIndex = getIntent().getFlags();

		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The title is the parent group's name, taken through the adapter's nameOf helper.
		headView.setTitleText(ContactsAdapter.nameOf(mContactsItem));

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		// The adapter is attached to the still-empty list before the request, so the list view is
		// already set up while data loads.
		adapter = new ContactsAdapter(mContext, contacts, 2);
		listView.setAdapter(adapter);
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetListData();
	}

	//获取成员列表
	private void GetListData() {
		String url;
		if (mIndex == 1) {
			// For example, a group with id 12 and index 1 requests CONTACTS_TEACHER_T_URL +
			// "12/teachers".
			url = WelneLia.CONTACTS_TEACHER_T_URL + mContactsItem.id + "/teachers";
		} else {
			url = WelneLia.CONTACTS_TEACHER_S_URL + mContactsItem.id + "/students";
		}
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		// The endpoint returns a bare JSON array, hence JsonArrayRequest; this constructor sends a
		// GET.
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (response != null) {
							ToastUtils.setLog(response.toString());
							for (int i = 0; i < response.length(); i++) {
								JSONObject jsonObject = response.optJSONObject(i);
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
								// type 2 marks a single person, and idType stores the parent
								// group's id with each member.
								contactsItem.type = 2;
								contactsItem.idType = mContactsItem.id;
								// 与 MessageNoticeReceiverPage 一致：4教师 5学生
								if (mIndex == 1) {
									contactsItem.flags = 4;
								} else {
									contactsItem.flags = 5;
								}
								contacts.add(contactsItem);
							}
							// Posted only for a non-null response; an empty array still triggers a
							// refresh of the unchanged list.
							mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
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
		mRequestQueue.add(request);
	}

	//刷新列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_SUCCESS:
				// setList gives the adapter the same list instance before it is notified.
				adapter.setList(contacts);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intentContactsInfo = new Intent(mContext,
					HomeContactsInfoPage.class);
			// Passes on this page's index so the details page, and the message page it opens, know
			// whether the member is a teacher or a student.
			intentContactsInfo.setFlags(mIndex);
			intentContactsInfo.putExtra("contact",
					contacts.get(position));
			startActivity(intentContactsInfo);
		}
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
}
