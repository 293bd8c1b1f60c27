/*
 * A list page showing contacts passed in through newInstance arguments; it loads nothing from the
 * network. role, inherited from BaseFragmentPage, chooses both the adapter and the click target.
 * Role 1 uses ContactsAdapter and opens HomeContactsSubclassPage; any other role uses
 * ContactsSearchAdapter and opens HomeContactsInfoPage. The clicked ContactsItem and mIndex are
 * passed on to whichever page opens.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.HomeContactsInfoPage;
import com.welnelia.tfanaizhong.act.page.HomeContactsSubclassPage;
import com.welnelia.tfanaizhong.adapter.ContactsAdapter;
import com.welnelia.tfanaizhong.adapter.ContactsSearchAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;

import java.io.Serializable;
import java.util.List;

public class ContactsListPage extends BaseFragmentPage {
	private static final String DATA = "page";
	private static final String INDEX = "index";

	private ListView listView;
	private ContactsAdapter adapter;
	private ContactsSearchAdapter searchAdapter;
	private List<ContactsItem> contacts;

	private String mPage;
	private int mIndex;

	public static ContactsListPage newInstance(String page, int index,
			List<ContactsItem> contacts) {
		ContactsListPage fragment = new ContactsListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, page);
		args.putSerializable(INDEX, index);
		// The cast needs a List implementation that is Serializable, such as ArrayList; any other
		// list throws ClassCastException here.
		args.putSerializable("contacts", (Serializable) contacts);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPage = getArguments().getString(DATA);
			mIndex = getArguments().getInt(INDEX);
			// An unchecked cast back to the list. contacts stays null if there are no arguments,
			// and it is handed to the adapters as is.
			contacts = (List<ContactsItem>) getArguments().getSerializable(
					"contacts");
		}
	}

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_contacts_page;
	}

	@Override
	public void initView() {
		super.initView();

		listView = (ListView) mView.findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);

		// The role read here must match the one read in onItemClickListener, since the adapter and
		// the click target are chosen separately.
		if (role == 1) {
			adapter = new ContactsAdapter(mContext, contacts, 1);
			listView.setAdapter(adapter);
		} else {
			searchAdapter = new ContactsSearchAdapter(mContext, contacts);
			listView.setAdapter(searchAdapter);
		}

	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (role == 1) {
				// arg2 indexes contacts directly because both adapters are built on that list.
				Intent intent = new Intent(mContext,
						HomeContactsSubclassPage.class);
				intent.setFlags(mIndex);
				// This branch uses the extra key "contacts", while the other branch uses
				// "contact".
				intent.putExtra("contacts", contacts.get(arg2));
				((Activity) mContext).startActivity(intent);
			} else {
				Intent intentContactsInfo = new Intent(mContext,
						HomeContactsInfoPage.class);
				intentContactsInfo.setFlags(mIndex);
				intentContactsInfo.putExtra("contact",
						contacts.get(arg2));
				// This branch starts the activity through the fragment, while the role 1 branch
				// goes through the host Activity.
				startActivity(intentContactsInfo);
			}
		}
	};
}
