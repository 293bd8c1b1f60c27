/*
 * Builds a timetable row for each CourseTableItem, with its number and five course-and-teacher
 * pairs set into fixed slots One through Five. Each position's view is inflated and bound once,
 * then cached by position. Later calls return it unchanged, so edits to an item after its first
 * display are not shown.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.CourseTableItem;

import java.util.List;
import java.util.WeakHashMap;

public class CourseTableAdapter extends BaseListAdapter<CourseTableItem> {

	/**
	 * Position-to-view cache; an entry dropped by the garbage collector causes that row to be
	 * inflated and filled again.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public CourseTableAdapter(Context context, List<CourseTableItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_course_table, null);
			// Slot names match field names one to one; a slot with no course or teacher simply
			// shows the field as it is.
			TextView course_numberTv = ViewHolder.get(view, R.id.course_number);
			TextView courseNameOneTv = ViewHolder.get(view, R.id.courseNameOne);
			TextView teacherNameOneTv = ViewHolder.get(view,
					R.id.teacherNameOne);
			TextView courseNameTwoTv = ViewHolder.get(view, R.id.courseNameTwo);
			TextView teacherNameTwoTv = ViewHolder.get(view,
					R.id.teacherNameTwo);
			TextView courseNameThreeTv = ViewHolder.get(view,
					R.id.courseNameThree);
			TextView teacherNameThreeTv = ViewHolder.get(view,
					R.id.teacherNameThree);
			TextView courseNameFourTv = ViewHolder.get(view, R.id.courseNameFour);
			TextView teacherNameFourTv = ViewHolder.get(view,
					R.id.teacherNameFour);
			TextView courseNameFiveTv = ViewHolder.get(view, R.id.courseNameFive);
			TextView teacherNameFiveTv = ViewHolder.get(view,
					R.id.teacherNameFive);

			CourseTableItem CourseTableItem = getList().get(position);
			// The row number is concatenated with "" so that setText shows it as text instead of
			// resolving it as a resource id. A course_number of 3 displays as "3".
			course_numberTv.setText(CourseTableItem.course_number + "");
			courseNameOneTv.setText(CourseTableItem.courseNameOne);
			teacherNameOneTv.setText(CourseTableItem.teacherNameOne);
			courseNameTwoTv.setText(CourseTableItem.courseNameTwo);
			teacherNameTwoTv.setText(CourseTableItem.teacherNameTwo);
			courseNameThreeTv.setText(CourseTableItem.courseNameThree);
			teacherNameThreeTv.setText(CourseTableItem.teacherNameThree);
			courseNameFourTv.setText(CourseTableItem.courseNameFour);
			teacherNameFourTv.setText(CourseTableItem.teacherNameFour);
			courseNameFiveTv.setText(CourseTableItem.courseNameFive);
			teacherNameFiveTv.setText(CourseTableItem.teacherNameFive);

			mHashMap.put(position, view);
		}

		return view;
	}
}
