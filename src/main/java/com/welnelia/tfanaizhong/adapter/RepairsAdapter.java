/*
 * Shows records with a location, a teacher and one date, where flags picks which date is shown.
 * Rows are cached per position and bound again on every call.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.RepairsItem;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 教务管理
 * 
 * 
 */
public class RepairsAdapter extends BaseListAdapter<RepairsItem> {
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	/** 1-显示创建日期,其他-显示检查日期 */
	private int flags;

	public RepairsAdapter(Context context, List<RepairsItem> list, int flags) {
		super(context, list);
		this.flags = flags;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_discipline, null);
		}
		TextView disciplineLocation_tv = ViewHolder.get(itemView, R.id.disciplineLocation_tv);
		TextView disciplineTime_tv = ViewHolder.get(itemView, R.id.disciplineTime_tv);
		TextView disciplineTeacher_tv = ViewHolder.get(itemView, R.id.disciplineTeacher_tv);

		RepairsItem repairsItem = getList().get(position);
		// Keeps only the text before the first space of the chosen date. With flags 1 creatDate is
		// used, otherwise checkDate, and the chosen date must be non-null.
		disciplineTime_tv.setText(flags == 1 ? repairsItem.creatDate.split(" ")[0] : repairsItem.checkDate.split(" ")[0]);
		disciplineLocation_tv.setText(repairsItem.location);
		disciplineTeacher_tv.setText(repairsItem.teacher);
		
		mHashMap.put(position, itemView);
		return itemView;
	}
}
