/*
 * Shows appointment rows, each with the other party's avatar, name, school, time and content, plus
 * an unread tip. role decides whose details fill a row: 1 shows the student's, and any other value
 * shows the teacher's. Row views are kept per position in mHashMap, and every field is bound again
 * on each call.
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
import com.welnelia.tfanaizhong.bean.PactItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 我的约课
 * 
 * 
 */
public class PactAdapter extends BaseListAdapter<PactItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	/**
	 * Fixed at construction and read on every bind to choose between the student and teacher
	 * fields.
	 */
	private int role;

	public PactAdapter(Context context, List<PactItem> list, int role) {
		super(context, list);
		this.role = role;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// Rows are built once per position and bound again on every call, so a changed item, such
		// as its readed flag, shows once the adapter is notified.
		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_my_pact, null);
		}
		ImageView pactDetailHeader_iv = ViewHolder.get(itemView, R.id.pactDetailHeader_iv);
		TextView my_pact_name = ViewHolder.get(itemView, R.id.my_pact_name);
		TextView my_pact_school = ViewHolder.get(itemView, R.id.my_pact_school);
		TextView pactTime_tv = ViewHolder.get(itemView, R.id.pactTime_tv);
		TextView pactContent_tv = ViewHolder.get(itemView, R.id.pactContent_tv);
		TextView pactTip_tv = ViewHolder.get(itemView, R.id.pactTip_tv);
		
		// Logs the role on every bind.
		ToastUtils.setLog("我的约课信息role===>" + role);
		PactItem pactItem = getList().get(position);
		//判断读取状态
		if (!pactItem.readed) {
			pactTip_tv.setVisibility(View.VISIBLE);
		} else {
			pactTip_tv.setVisibility(View.INVISIBLE);
		}

		if (role == 1) {
			ToastUtils.setLog("我的约课信息1111role===>" + role);
			my_pact_name.setText(pactItem.pactStudentName);
			// The school is wrapped as " (school)"; a null school shows as " (null)" through
			// string concatenation.
			my_pact_school.setText(" ("+pactItem.pactStudentSchool +")");
			pactTime_tv.setText(pactItem.pactTime);
			pactContent_tv.setText(pactItem.pactContent);
			// The stored image value is a path, appended to a fixed host prefix to form the full
			// image address.
			String url = "https://www.school-portal.example" + pactItem.pactStudentImage;
			ImageLoadingUtils.setImageCacheUrl(url,pactDetailHeader_iv, R.drawable.icon_account_header);
		} else {
			ToastUtils.setLog("我的约课信息222role===>" + role);
			my_pact_name.setText(pactItem.pactTeacherName);
			my_pact_school.setText(" ("+pactItem.pactTeacherSchool +")");
			pactTime_tv.setText(pactItem.pactTime);
			pactContent_tv.setText(pactItem.pactContent);
			String url = "https://www.school-portal.example" + pactItem.pactTeacherImage;
			ImageLoadingUtils.setImageCacheUrl(url,pactDetailHeader_iv, R.drawable.icon_account_header);
		}
		mHashMap.put(position, itemView);
		return itemView;
	}
}
