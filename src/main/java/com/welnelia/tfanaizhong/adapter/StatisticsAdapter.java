/*
 * Fills list rows with one student's attendance summary: name, arrival and leave times, days
 * attended and days late. A row is inflated and filled only the first time its position is asked
 * for; the view is then stored in a weak map by position and returned unchanged on later calls.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.StatisticsItem;

import java.util.List;
import java.util.WeakHashMap;

public class StatisticsAdapter extends BaseListAdapter<StatisticsItem> {

	private WeakHashMap<Integer, View> mHashMap=new WeakHashMap<Integer, View>();
	public StatisticsAdapter(Context context,List<StatisticsItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A stored view for this position skips all binding, so later edits to that item are not
		// shown while the map entry remains.
		View view=mHashMap.get(position);
		if (view==null) {
			view=mInflater.inflate(R.layout.item_statistic, null);
			TextView tv_studentname= ViewHolder.get(view, R.id.item_studentName); //学生姓名
			TextView tv_getToTime= ViewHolder.get(view, R.id.item_getToTime); //到校时间
			TextView tv_leaveTime= ViewHolder.get(view, R.id.item_leaveTime); //离校时间
			TextView tv_attendays= ViewHolder.get(view, R.id.item_attenDays); //出勤天数
			TextView tv_latedays=  ViewHolder.get(view, R.id.item_lateDays); //迟到天数
			
		
			StatisticsItem item=getList().get(position);
			tv_studentname.setText(item.name);
			tv_getToTime.setText(item.getToTime);
			tv_leaveTime.setText(item.leaveTime);
			tv_attendays.setText(item.attenDays+"");
			tv_latedays.setText(item.lateDays+"");
			mHashMap.put(position, view);	
		}

		return view;
	}

}
