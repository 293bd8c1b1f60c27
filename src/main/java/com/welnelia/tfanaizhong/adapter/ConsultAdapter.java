/*
 * Fills consultation rows with the teacher's name, image, time and message, and marks unread
 * consultations with a tip. Views are cached by position. Unlike the sibling adapters that bind
 * only once, every field is set again on each call.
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
import com.welnelia.tfanaizhong.bean.ConsultItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Adapter for the list of consultations. Each row view is cached by position and bound again on
 * every call.
 */
public class ConsultAdapter extends BaseListAdapter<ConsultItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public ConsultAdapter(Context context, List<ConsultItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// Only inflation depends on the cache; the lookups and binding below run on every call.
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_my_consult, null);
		}
		ImageView my_consult_Header_iv = ViewHolder.get(view,
				R.id.my_consult_Header_iv);
		TextView my_consult_name_tv = ViewHolder.get(view,
				R.id.my_consult_name);
		TextView my_consult_time_tv = ViewHolder.get(view,
				R.id.my_consult_time);
		TextView my_consult_content_tv = ViewHolder.get(view,
				R.id.my_consult_content);
		TextView consultTip_tv = ViewHolder.get(view, R.id.consultTip_tv);

		ConsultItem consultItem = getList().get(position);

		// An unread item shows the tip. A read item hides it with INVISIBLE rather than GONE, so
		// the tip's space stays reserved and the rows keep the same layout.
		if (!consultItem.readed) {
			consultTip_tv.setVisibility(View.VISIBLE);
		} else {
			consultTip_tv.setVisibility(View.INVISIBLE);
		}
		my_consult_name_tv.setText(consultItem.consultTeacherName);
		my_consult_time_tv.setText(consultItem.consultTime);
		my_consult_content_tv.setText(consultItem.consultContent);
		// The header image comes from the fixed host plus the teacher's image path, with the
		// default account header as placeholder.
		ImageLoadingUtils.setImageCacheUrl("https://www.school.example"
				+ consultItem.consultTeacherImage, my_consult_Header_iv,
				R.drawable.icon_account_header);

		// The view is stored again on every call. When the view came from the cache, this writes
		// back the same entry.
		mHashMap.put(position, view);

		return view;

	}

}
