/*
 * Builds one list row per address item, showing its name, phone and address, and shows the
 * default-address layout only for the default entry. Each row view is inflated and filled the
 * first time its position is requested, then kept in a position-keyed cache. Later calls for that
 * position return the cached view as it was built, and the recycled convertView is never used.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.AddressItem;

import java.util.List;
import java.util.WeakHashMap;

public class AddressAdapter extends BaseListAdapter<AddressItem> {

		/**
		 * Maps a list position to the row view already built for it; entries can be dropped by the
		 * garbage collector, after which the row is inflated and bound again.
		 */
		private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	
		public AddressAdapter(Context context, List<AddressItem> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {

			// Data is bound only inside this branch, so a cached view keeps the values of the item
			// it was first built from.
			View view = mHashMap.get(position);
			if (view == null) {
				view = mInflater.inflate(R.layout.item_address, null);
				TextView item_address_name = ViewHolder.get(view, R.id.item_address_name);
				TextView item_address_phone = ViewHolder.get(view, R.id.item_address_phone);
				RelativeLayout layout_address = ViewHolder.get(view, R.id.layout_address);
				TextView item_address = ViewHolder.get(view, R.id.item_address);
				
				
				AddressItem addressItem = getList().get(position);
				item_address_name.setText(addressItem.addressName);
				item_address_phone.setText(addressItem.addressPhone);
				item_address.setText(addressItem.address);
				// The two checks together cover both states, so the default-address layout is
				// always set explicitly to VISIBLE or GONE.
				if(addressItem.isDefault){
					layout_address.setVisibility(View.VISIBLE);
				}
				if(!addressItem.isDefault){
					layout_address.setVisibility(View.GONE);
				}
				

				mHashMap.put(position, view);
			}

			return view;
		}

	}
