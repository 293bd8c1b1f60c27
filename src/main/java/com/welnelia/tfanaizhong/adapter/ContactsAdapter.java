/*
 * Builds contact or group rows by reusing the convertView that the list passes in, instead of a
 * position cache. Every call rebinds the name, which nameOf builds from grade and name. The icon
 * is chosen by the flags value given to the constructor.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ContactsItem;

import java.util.List;

public class ContactsAdapter extends BaseListAdapter<ContactsItem> {
	/**
	 * Set once for the whole adapter: 1 shows the group icon for every row, and any other value
	 * shows the person icon.
	 */
	int flags;

	public ContactsAdapter(Context context, List<ContactsItem> list, int flags) {
		super(context, list);
		this.flags = flags;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// Views are inflated only when the list has none to recycle. Because a recycled view may
		// still hold another item's data, every field below is set on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contacts,
					null);
		}
		TextView tv_name = ViewHolder.get(convertView,
				R.id.contactsName_tv);
		ImageView iv_header = ViewHolder.get(convertView,
				R.id.contactsImage_tv);
		ContactsItem contactsItem = getList().get(position);
		tv_name.setText(nameOf(contactsItem));
		if (flags == 1) {
			iv_header.setImageResource(R.drawable.icon_item_groups);
		} else {
			iv_header.setImageResource(R.drawable.icon_header);
		}

		return convertView;
	}

	/**
	 * The name as a contact or group shows it. An empty or null grade is left out, so no leading
	 * space appears. Otherwise the text reads like "grade name".
	 */
	public static String nameOf(ContactsItem contactsItem) {
		// TextUtils.isEmpty is true for both null and "", so either case returns the bare name.
		if(TextUtils.isEmpty(contactsItem.grade)){
			return contactsItem.name;
		}
		return contactsItem.grade + " " + contactsItem.name;
	}
}
