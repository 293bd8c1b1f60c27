/*
 * Shows each GradeSubjectItem as a list row with its score, subject name and a background
 * resource. bindView reuses the row stored for that position in mHashMap or inflates
 * item_grade_subject, fills it from the item at that position and stores it back.
 */
package com.welnelia.tfanaizhong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.GradeSubjectItem;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 成绩科目
 */
@SuppressLint("ResourceAsColor")
public class GradeSubjectAdapter extends BaseListAdapter<GradeSubjectItem>{
	
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	
	public GradeSubjectAdapter(Context context, List<GradeSubjectItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_grade_subject, null);
		}
		TextView tv_scores = ViewHolder.get(view, R.id.subjectScores_tv);
		TextView tv_title = ViewHolder.get(view, R.id.subjectName_tv);
		LinearLayout bg = ViewHolder.get(view, R.id.subjectline);
		
		GradeSubjectItem item = getList().get(position);
		// Concatenation turns the score into text, so an int score is shown as digits rather than
		// taken as a string resource id by setText(int).
		tv_scores.setText(item.scores+"");
		tv_title.setText(item.name);
		// resId must be 0, which clears the background, or an existing drawable or color resource.
		bg.setBackgroundResource(item.resId);
		
		mHashMap.put(position, view);
		return view;
	}
}
