/*
 * Shows point records with a time, a reason, and a line combining the reason and the credit. Each
 * position's row is built and filled once, then returned from mHashMap as it is on later calls.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.RecordItem;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 积分记录
 * 
 * 
 */
public class RecordAdapter extends BaseListAdapter<RecordItem> {
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	public int screenWidth;
	public RecordAdapter(Context context, List<RecordItem> list) {
		super(context, list);
		this.screenWidth = screenWidth;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// A cached row is returned without binding it again, so it keeps the values of the item
		// first bound at that position.
		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_bean_record, null);
			TextView timeTv = ViewHolder.get(itemView, R.id.recordTime_tv);
			TextView nameTv = ViewHolder.get(itemView, R.id.recordName_tv);
			TextView infoTv = ViewHolder.get(itemView, R.id.recordInfo_tv);

			RecordItem recordItem = getList().get(position);
			timeTv.setText(recordItem.time);
			nameTv.setText(recordItem.matter);
			// Joins matter and credit with one space, e.g. matter "sign-in" and credit 5 give
			// "sign-in 5".
			infoTv.setText(recordItem.matter + " " + recordItem.credit);

			mHashMap.put(position, itemView);
		}
		return itemView;
	}

}
