/*
 * Builds contact search result rows from recycled views, showing only the contact's name and the
 * person icon. Unlike ContactsAdapter it shows no grade and offers no group icon, and it rebinds
 * both fields on every call.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ContactsItem;

import java.util.List;

public class ContactsSearchAdapter extends BaseListAdapter<ContactsItem> {

	public ContactsSearchAdapter(Context context, List<ContactsItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no recycled view is supplied. The name and icon are
		// always reset, so stale content from another position never stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contacts_search,
					null);
		}
		TextView tv_name = ViewHolder.get(convertView,
				R.id.contactsName_tv);
		ImageView iv_header = ViewHolder.get(convertView,
				R.id.contactsImage_tv);
		ContactsItem contactsItem = getList().get(position);

		tv_name.setText(contactsItem.name);
		iv_header.setImageResource(R.drawable.icon_header);
		return convertView;
	}
}
