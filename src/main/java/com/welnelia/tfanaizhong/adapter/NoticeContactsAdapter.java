/*
 * Shows contacts as checkable rows with a delete icon, keeping each item's isCheck flag in step
 * with its checkbox. bindView reuses a cached row per position, binds the text and checked state
 * again, hides the delete icon for certain items, and attaches a new listener that writes user
 * changes back to the item. This way the checked state survives scrolling and rebinding.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ContactsItem;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 通讯录
 * 
 * 
 */
public class NoticeContactsAdapter extends BaseListAdapter<ContactsItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	
	public NoticeContactsAdapter(Context context, List<ContactsItem> list) {
		super(context, list);
	}


	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_notice_contacts, null);
		}
		TextView view = ViewHolder.get(itemView, R.id.contactsName_tv);
		final CheckBox tv_check = ViewHolder.get(itemView, R.id.contactsCheckbox_tv);
		ImageView contacts_iv = ViewHolder.get(itemView, R.id.contacts_iv);
		
		// The checkbox's view id is replaced by the row position.
		tv_check.setId(position);
		final ContactsItem contactsItem = getList().get(position);
		// Three leading spaces pad the name away from the box.
		tv_check.setText("   "+contactsItem.name);
		tv_check.setOnCheckedChangeListener(null);
		tv_check.setChecked(contactsItem.isCheck);
		// The icon is reset to visible first, so a cached row bound again for another item does
		// not keep an icon hidden for an earlier item.
		contacts_iv.setVisibility(View.VISIBLE);
		//特定账号(id为10000001且flags为3)不能删除
		if (contactsItem.id==10000001 && contactsItem.flags==3) {
			// Besides hiding the icon, this also stops it from taking clicks.
			contacts_iv.setClickable(false);
			contacts_iv.setVisibility(View.INVISIBLE);
		}
		//type为2时不显示删除
		if (contactsItem.type==2) {
			// Type 2 only hides the icon; unlike the case above, clickability is left as it was.
			contacts_iv.setVisibility(View.INVISIBLE);
		}
		// Set after setChecked so binding does not echo the restored state back; a cached row's
		// previous listener is removed before setChecked and replaced here.
		tv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written on the item itself, and setChecked reads it on the next
				// bind.
				if (isChecked) {
					contactsItem.isCheck=true;
				} else {
					contactsItem.isCheck=false;
				}
			}
		});
		mHashMap.put(position, itemView);
		return itemView;
	}
}
