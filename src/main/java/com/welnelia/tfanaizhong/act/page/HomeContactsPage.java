/*
 * Shows the address book in two swipeable tabs that stay in step with a radio group. A single GET
 * chooses its endpoint by role and fills the teachers and students lists through addContacts. The
 * handler then creates one ContactsListPage per list and adds both to the pager adapter; until
 * then the pager has no pages. The radio group and the pager drive each other: checking a button
 * selects its page, and selecting a page checks the matching button.
 */
package com.welnelia.tfanaizhong.act.page;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentActPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.fragment.ContactsListPage;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录：两个标签（1教师 2学生）。教师用户看到部门/班级分组，学生用户看到教师/同学
 */
public class HomeContactsPage extends BaseFragmentActPage {

	private static final int REFRESH_LIST_SUCCESS = 1;

	private NavigationBarView headView;
	private RadioGroup radioGroup;
	private ViewPager mPager;
	private FragmentAdapter pageAdapter;
	/**
	 * This is the same list the FragmentAdapter was built with, so adding fragments here and then
	 * notifying the adapter is what makes pages appear.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ContactsListPage teacherFragment, studentFragment;
	/**
	 * Contents of tab 1: departments for teacher users, teachers for student users.
	 */
	private ArrayList<ContactsItem> teachers = new ArrayList<ContactsItem>();
	/**
	 * Contents of tab 2: classes for teacher users, classmates for student users.
	 */
	private ArrayList<ContactsItem> students = new ArrayList<ContactsItem>();

	@Override
	public int setLayoutResId() {
		return R.layout.act_contacts_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		mPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		mPager.setAdapter(pageAdapter);
		mPager.setOnPageChangeListener(onPageChangeListener);
		mPager.setCurrentItem(0);

		radioGroup = (RadioGroup) findViewById(R.id.contactsRadio_rg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void initDatas() {
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetContactsData();
	}

	/**
	 * 获取通讯录：教师 teachers/address_books（departments、klasses），学生 students/address_books（teachers、students）
	 */
	private void GetContactsData() {
		String url;
		// Role 1 uses the teacher endpoint; any other value uses the student endpoint.
		if (role == 1) {
			url = WelneLia.CONTACTS_TEACHER_URL;
		} else {
			url = WelneLia.CONTACTS_STUDENTS_URL;
		}
		ToastUtils.setLog(url);

		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A null response returns after the dialog is dismissed, so no tabs are
						// created.
						if (jsonObject == null) {
							return;
						}
						ToastUtils.setLog(jsonObject.toString());
						if (role == 1) {
							// Both branches fill the same two lists, so what tab 1 and tab 2 hold
							// depends on role; the last argument becomes each item's flags.
							addContacts(teachers, jsonObject.optJSONArray("departments"), 1);
							addContacts(students, jsonObject.optJSONArray("klasses"), 2);
						} else {
							addContacts(teachers, jsonObject.optJSONArray("teachers"), 1);
							addContacts(students, jsonObject.optJSONArray("students"), 2);
						}
						// Sent even when both arrays are missing, so the tabs are still created,
						// only empty.
						mHandler.sendEmptyMessage(REFRESH_LIST_SUCCESS);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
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

	/**
	 * 解析一组联系人（id、realname/name、mobile、created_at、grade.name）
	 */
	private void addContacts(List<ContactsItem> contacts, JSONArray array, int flags) {
		// A missing array adds nothing and leaves the target list unchanged.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			int id = jsonObject.optInt("id");
			String name;
			// realname is used whenever the key is present, even if its value is empty; name is
			// used only when realname is absent.
			if (jsonObject.has("realname")) {
				name = jsonObject.optString("realname");
			} else {
				name = jsonObject.optString("name");
			}
			String mobile = jsonObject.optString("mobile");
			String date = jsonObject.optString("created_at");
			// Items without a grade object keep an empty grade string.
			JSONObject gradeObject = jsonObject.optJSONObject("grade");
			String grade = "";
			if (gradeObject != null) {
				grade = gradeObject.optString("name");
			}
			ContactsItem contactsItem = new ContactsItem();
			contactsItem.id = id;
			contactsItem.name = name;
			contactsItem.moblie = mobile;
			contactsItem.date = date;
			contactsItem.grade = grade;
			// 教师用户为分组(1)，学生用户为个人(2)
			contactsItem.type = role == 1 ? 1 : 2;
			// flags records the tab: 1 for the first list, 2 for the second.
			contactsItem.flags = flags;
			// Items are appended without clearing the list, so calling this twice for the same
			// list adds the entries twice.
			contacts.add(contactsItem);
		}
	}

	//列表取回后再建两个标签页，ContactsListPage 在创建时读取列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_SUCCESS:
				// Each message adds two more fragments; GetContactsData runs once from initDatas,
				// so the pair is added once.
				teacherFragment = ContactsListPage.newInstance("", 1, teachers);
				fragments.add(teacherFragment);
				studentFragment = ContactsListPage.newInstance("", 2, students);
				fragments.add(studentFragment);
				// Without this notification the ViewPager would not show fragments added to the
				// list after setAdapter.
				pageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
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

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// The two button ids map to page indexes 0 and 1.
			case R.id.contactsRadio1_rb:
				mPager.setCurrentItem(0);
				break;
			case R.id.contactsRadio2_rb:
				mPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Checks the button at the same child index, which relies on the radio group's children
		// being exactly the buttons in page order; checking it fires onCheckedChanged again, which
		// selects the page that is already current.
		@Override
		public void onPageSelected(int position) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
