/*
 * Shows one tab of message-notice contacts for picking recipients, and the tab's index decides
 * where the contacts come from. Index 1 loads a contact list saved as a string in shared
 * preferences, index 2 requests the school's departments, and index 3 requests the school's
 * receiver list with each name prefixed by its grade. All three sources fill the contacts list,
 * which the adapter displays. Tapping an unchecked item of type 1 checks it and opens the receiver
 * page, and tapping a checked item clears its check. The hosting screen can read the checked items
 * through getCheckList. The token, role, school id, request queue, dialog, context and root view
 * come from BaseFragmentPage.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.welnelia.tfanaizhong.act.page.MessageNoticeReceiverPage;
import com.welnelia.tfanaizhong.adapter.NoticeContactsAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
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

public class NoticeContactsListPage extends BaseFragmentPage {
	/**
	 * Argument keys under which newInstance stores the page string and the tab index, which
	 * decides the data source.
	 */
	private static final String DATA = "page";
	private static final String INDEX = "index";
	private String mPage;
	private int mIndex;
	private PullToRefreshListView listView;
	private NoticeContactsAdapter adapter;

	private List<ContactsItem> contacts = new ArrayList<ContactsItem>();

	/**
	 * Refilled on each getCheckList call, so every caller receives this same list object, whose
	 * contents the next call replaces.
	 */
	private List<ContactsItem> contactsCheck = new ArrayList<ContactsItem>();

	private View line;

	/**
	 * Stores both values as serializables; onCreate reads them back with getString and getInt,
	 * which return the stored String and Integer.
	 */
	public static NoticeContactsListPage newInstance(String page, int index) {
		NoticeContactsListPage fragment = new NoticeContactsListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, page);
		args.putSerializable(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	public NoticeContactsListPage() {
	}

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_message_page;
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
	public void initView() {
		listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		// Pull-to-refresh is disabled here and the refresh listener bodies are empty, so the list
		// loads only through initDatas.
		listView.setMode(Mode.DISABLED);
		// The adapter is built on the contacts list, and initDatas calls it, so initView has to
		// run before initDatas.
		adapter = new NoticeContactsAdapter(mContext, contacts);
		listView.setAdapter(adapter);
	}

	@Override
	public void initDatas() {
		// Only indexes 1, 2 and 3 load anything; any other index leaves the list empty.
		if (mIndex == 1) {
			try {
				// If reading or parsing the stored string throws, the exception is printed and no
				// items are added, but the adapter is still notified.
				contacts.addAll(SharePreferencesUtils
						.StringToList((String) SharePreferencesUtils.getData(
								mContext, "contacts", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
		if (mIndex == 2) {
			GetTeacherData();
		}
		if (mIndex == 3) {
			GetStudentData();
		}
	}

	private void GetTeacherData() {
		String url = "https://www.edu-platform.example/schools/" + schoolId
				+ "/departments";
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
				(new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray array) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(array.toString());
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								int id = jsonObject.optInt("id");
								String name;
								// A realname key wins over name whenever the key is present;
								// otherwise the name field is used.
								if (jsonObject.has("realname")) {
									name = jsonObject.optString("realname");
								} else {
									name = jsonObject.optString("name");
								}
								String mobile = jsonObject.optString("mobile");
								String date = jsonObject
										.optString("created_at");
								ContactsItem contactsItem = new ContactsItem();
								contactsItem.id = id;
								contactsItem.name = name;
								contactsItem.moblie = mobile;
								contactsItem.date = date;
								// Type 1 is the only type the click handler checks and opens, and
								// flags 2 marks items from this department list.
								contactsItem.type = 1;
								contactsItem.flags = 2;
								contacts.add(contactsItem);
							}
							ToastUtils.setLog(contacts.toString());
							// The handler redraws on the thread that created the fragment; results
							// are appended to contacts, so loading again adds the same items
							// again.
							mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
						}
					}
				}), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			};
		};
		mRequestQueue.add(jsonRequest);
	}

	private static final int REFRESH_LIST_SUCCESS = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_SUCCESS:
				// Hands the adapter the contacts list again before notifying, so it shows this
				// list.
				adapter.setList(contacts);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void GetStudentData() {
		String url = "https://www.edu-platform.example/schools/" + schoolId
				+ "/app_receiver";
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
				(new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray array) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(array.toString());

						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								int id = jsonObject.optInt("id");
								String name;
								if (jsonObject.has("realname")) {
									name = jsonObject.optString("realname");
								} else {
									name = jsonObject.optString("name");
								}

								String mobile = jsonObject.optString("mobile");
								String date = jsonObject
										.optString("created_at");
								// A missing or non-object grade leaves the prefix empty, so the
								// name stays as it came.
								JSONObject gradeObject = jsonObject
										.optJSONObject("grade");
								String grade = "";
								if (gradeObject != null) {
									grade = gradeObject.optString("name");
								}
								ContactsItem contactsItem = new ContactsItem();
								contactsItem.id = id;
								// Grade and name are joined with no separator: a grade named
								// "Class A" and the name "Lee" give "Class ALee".
								contactsItem.name = grade + name;
								contactsItem.moblie = mobile;
								contactsItem.date = date;
								contactsItem.type = 1;
								// Flags 3 marks items from the receiver list; the index 1 click
								// path forwards this value.
								contactsItem.flags = 3;
								contacts.add(contactsItem);
							}
							ToastUtils.setLog(contacts.toString());
							mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
						}
					}
				}), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			};
		};
		mRequestQueue.add(jsonRequest);
	}

	public List<ContactsItem> getCheckList() {
		// The check state is read from the adapter's list, which setList keeps pointing at
		// contacts, and a missing adapter yields an empty result.
		contactsCheck.clear();
		if (adapter != null && adapter.getList() != null) {
			for (int i = 0; i < adapter.getList().size(); i++) {
				if (adapter.getList().get(i).isCheck) {
					ToastUtils.setLog("一级 获取选中的集合:getCheckList()执行       "
							+ adapter.getList().get(i));
					contactsCheck.add(adapter.getList().get(i));
				}
			}

		}
		return contactsCheck;
	}

	/**
	 * Returns the live backing list, so changes a caller makes also show in the adapter after the
	 * next notify.
	 */
	public List<ContactsItem> getList() {
		return contacts;
	}

	private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first tap on a type-1 item checks it and opens the receiver page, and a second
			// tap only clears the check without opening anything.
			if (contacts.get(position - 1).isCheck) {
				contacts.get(position - 1).isCheck = false;
				adapter.notifyDataSetChanged();
			} else if (contacts.get(position - 1).type == 1) {
				contacts.get(position - 1).isCheck = true;
				adapter.setList(contacts);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(mContext,
						MessageNoticeReceiverPage.class);
				intent.putExtra("contact", contacts.get(position - 1));
				// Intent flags carry the source to the receiver page: cached contacts pass their
				// own stored flags, and the other tabs pass their index, 2 or 3, which matches the
				// flags their loaders assign.
				if (mIndex == 1) {
					intent.setFlags(contacts.get(position - 1).flags);
				} else {
					intent.setFlags(mIndex);
				}
				((Activity) mContext).startActivity(intent);
			}
		}
	};

}
