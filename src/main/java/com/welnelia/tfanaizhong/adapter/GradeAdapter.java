/*
 * Shows one row per GradeItem with its title, creation date and teacher, and keeps each built row
 * in mHashMap by position.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.GradeItem;

import java.util.List;
import java.util.WeakHashMap;

public class GradeAdapter extends BaseListAdapter<GradeItem> {
	
	/**
	 * Weak keys let an entry vanish after garbage collection, and the row is then inflated again.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	private int flags;
	public GradeAdapter(Context context,List<GradeItem> mList) {
		super(context, mList);
		this.flags=flags;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// The cached row is reused, but its three texts are set again on every call, so a changed
		// item at the same position still shows current data. convertView is not used.
		View view = mHashMap.get(position);
        if (view == null) {
             view = mInflater.inflate(R.layout.item_grade_page, null);
        }
        TextView gradeTitle_tv= ViewHolder.get(view, R.id.gradeTitle_tv);
        TextView gradeTime_tv= ViewHolder.get(view, R.id.gradeTime_tv);
        TextView gradeTeacher_tv= ViewHolder.get(view, R.id.gradeTeacher_tv);
        GradeItem gradeItem=getList().get(position);
        gradeTime_tv.setText(gradeItem.creatDate);
        gradeTitle_tv.setText(gradeItem.gradeTitle);
        gradeTeacher_tv.setText(gradeItem.teacher);
        
        mHashMap.put(position, view);
		
		
		return view;
	}

}
