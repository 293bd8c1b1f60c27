/*
 * Fills list rows with one student's attendance for a day: date, name, arrival time and leave
 * time. Each position's view is inflated and filled once, stored in a weak map by position, and
 * returned unchanged afterwards. A late arrival or an early leave is shown in red with a suffix.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.StudentAttStatisticsItem;

import java.util.List;
import java.util.WeakHashMap;

public class StudentStatisticsAdapter extends BaseListAdapter<StudentAttStatisticsItem>{

	private WeakHashMap<Integer, View> mHashMap=new WeakHashMap<Integer, View>();
	
	public StudentStatisticsAdapter(Context context, List<StudentAttStatisticsItem> data) {
		super(context, data);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view=mHashMap.get(position);
		
		if (view==null) {
			view=mInflater.inflate(R.layout.item_studentstatistics, null);
			TextView tv_dataTime=ViewHolder.get(view, R.id.dateTime_tv);
			TextView tv_studentname=ViewHolder.get(view, R.id.studentName);
			TextView tv_reachTime=ViewHolder.get(view, R.id.reachTime_tv);
			TextView tv_leaveTime=ViewHolder.get(view, R.id.leaveTime_tv);
			
			
			StudentAttStatisticsItem item=getList().get(position);
			tv_dataTime.setText(item.dateTime);
			tv_studentname.setText(item.studentName);
			// The red color and the late-arrival suffix are set only in this branch. Otherwise a
			// new view keeps the layout's own color, which holds because binding happens right
			// after inflation.
			if (item.isReachTimeLated) {
				tv_reachTime.setTextColor(Color.RED);
				tv_reachTime.setText(item.reachTime+"(迟到)");
			}else {
				tv_reachTime.setText(item.reachTime);
			}
			// The same rule applies to leaving early, with the early-leave suffix.
			if (item.isLeaveTimeLated) {
				tv_leaveTime.setTextColor(Color.RED);
				tv_leaveTime.setText(item.leaveTime+"(早退)");
			}else {
				tv_leaveTime.setText(item.leaveTime);
			}
			mHashMap.put(position, view);
		}
		
		return view;
	}

	
}
