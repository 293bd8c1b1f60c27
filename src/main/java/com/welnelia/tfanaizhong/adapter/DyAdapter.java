/*
 * Builds one record row per DyItem, showing its class, check date and teacher, with an icon chosen
 * by the flags value given to the constructor. Views are cached by position but rebound on every
 * call, so item changes show up when the row is next drawn.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.DyItem;

import java.util.List;
import java.util.WeakHashMap;

public class DyAdapter extends BaseListAdapter<DyItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	/**
	 * Fixed for the adapter: 1 shows the discipline icon on every row, and any other value shows
	 * the hygiene icon.
	 */
	private int flags;

	public DyAdapter(Context context, List<DyItem> list, int flags) {
		super(context, list);
		this.flags = flags;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_dy, null);

		}
		// Lookups and binding sit outside the inflation branch, so a cached view is refreshed each
		// time.
		TextView tv_class = ViewHolder
				.get(view, R.id.dyClass_tv);
		TextView tv_time = ViewHolder
				.get(view, R.id.dylineTime_tv);
		TextView tv_teacher = ViewHolder.get(
				view, R.id.dyTeacher_tv);
		ImageView discipline_iv = ViewHolder.get(view,
				R.id.discipline_iv);
		DyItem dyItem = getList().get(position);
		tv_class.setText(dyItem.classe);
		tv_time.setText(dyItem.checkDate);
		tv_teacher.setText(dyItem.teacher);
		if (flags == 1) {
			discipline_iv.setImageResource(R.drawable.icon_discipline);
		} else {
			discipline_iv.setImageResource(R.drawable.icon_hygiene);
		}
		// Re-storing on every call is harmless for a cached view and records a newly inflated one.
		mHashMap.put(position, view);

		return view;
	}
}
