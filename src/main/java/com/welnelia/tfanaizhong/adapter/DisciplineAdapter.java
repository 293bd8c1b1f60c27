/*
 * Shows each DisciplineItem as a list row with its check date, class name and teacher. bindView
 * looks the row up by position in mHashMap, inflates item_discipline only when none is stored,
 * fills the three text views from the item at that position and stores the row back under that
 * position.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.DisciplineItem;

import java.util.List;
import java.util.WeakHashMap;

public class DisciplineAdapter extends BaseListAdapter<DisciplineItem>{
	
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	
	public DisciplineAdapter(Context context, List<DisciplineItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		// The row comes from the position map, so convertView is never used here.
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_discipline, null);
		}
		TextView tv_time = ViewHolder.get(view, R.id.disciplineTime_tv);
		TextView tv_teacher = ViewHolder.get(view, R.id.disciplineTeacher_tv);
		TextView tv_name = ViewHolder.get(view, R.id.disciplineName_tv);
		
		DisciplineItem item = getList().get(position);
		tv_time.setText(item.checkDate);
		tv_name.setText(item.classe);
		tv_teacher.setText(item.teacher);
		
		mHashMap.put(position, view);
		return view;
	}
}
