/*
 * Fills rows for leave requests: creation date, applicant name with the leave type, reviewer name,
 * and an approval icon with a label. Row views are kept in a weak map by position, and every field
 * is rebound on each call.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.VacateItem;

import java.util.List;
import java.util.WeakHashMap;

public class VacateLaunchAdapter extends BaseListAdapter<VacateItem> {
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public VacateLaunchAdapter(Context context, List<VacateItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_vacate_launch, null);
		}
		TextView tv_time = ViewHolder.get(view, R.id.vacateTime_tv);
		TextView tv_name = ViewHolder.get(view, R.id.vacateApplyName_tv);
		TextView tv_verifier = ViewHolder.get(view, R.id.vacateCheck_tv);
		ImageView vacate_result_iv = ViewHolder.get(view,R.id.vacate_result_iv);
		TextView vacate_result_tv = ViewHolder.get(view, R.id.vacate_result_tv);
		VacateItem item = getList().get(position);
		tv_verifier.setText("审核人： " + item.auditTeacherName);
		// Keeps only the text before the first space, so a date followed by a time shows only the
		// date. A value without a space is shown whole.
		tv_time.setText(item.createData.split(" ")[0]);
		// Type 1 is labeled as a personal leave request, 2 as a sick leave request, and any other
		// value as an other request.
		if (item.type == 1) {
			tv_name.setText(item.teacher + "事假申请");
		} else if (item.type == 2) {
			tv_name.setText(item.teacher + "病假申请");
		} else {
			tv_name.setText(item.teacher + "其他申请");
		}
		// Status 1 shows the approved icon and label, 2 the rejected ones, and any other value the
		// pending icon with a custom text color.
		if (item.status == 1) {
			vacate_result_iv.setImageResource(R.drawable.icon_agree);
			vacate_result_tv.setText("通过");
		} else if(item.status == 2){
			vacate_result_iv.setImageResource(R.drawable.icon_disagree);
			vacate_result_tv.setText("拒绝");
		}else {
			vacate_result_iv.setImageResource(R.drawable.icon_ing);
			vacate_result_tv.setTextColor(Color.rgb(251,175,40));
			vacate_result_tv.setText("审批中");
		}
		mHashMap.put(position, view);
		return view;
	}

}
