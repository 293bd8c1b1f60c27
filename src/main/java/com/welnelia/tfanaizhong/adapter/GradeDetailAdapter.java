/*
 * Shows one cell per GradeSubjectItem with its score and course name, and caches each built cell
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
import com.welnelia.tfanaizhong.bean.GradeSubjectItem;

import java.util.List;
import java.util.WeakHashMap;

public class GradeDetailAdapter extends BaseListAdapter<GradeSubjectItem> {
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	public GradeDetailAdapter(Context context,List<GradeSubjectItem> mList) {
		super(context, mList);
		
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A cached cell is reused, yet both texts are bound again on every call, so new data at a
		// known position still appears.
		View view = mHashMap.get(position);
        if (view == null) {
             view = mInflater.inflate(R.layout.item_grade_detail_gridview, null);
        }
        TextView item_grade_detail_score= ViewHolder.get(view, R.id.item_grade_detail_score);
        TextView item_grade_detail_course= ViewHolder.get(view, R.id.item_grade_detail_course);
        
        GradeSubjectItem gradeSubjectItem=getList().get(position);
        // Appending "" turns scores into a String, which setText shows as it is. A bare int would
        // be read as a string resource id.
        item_grade_detail_score.setText(gradeSubjectItem.scores+"");
        item_grade_detail_course.setText(gradeSubjectItem.name);
        
        mHashMap.put(position, view);
		
		return view;
	}

}
