/*
 * Renders the replies of one consultation. The shared ConsultItem passed to the constructor
 * supplies the student and teacher names for every row. Each reply's senderType picks which side's
 * name and image lead the row, and the other side's name is shown as the addressee. Rows are
 * inflated and bound once per position and cached.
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
import com.welnelia.tfanaizhong.bean.ConsultDetailItem;
import com.welnelia.tfanaizhong.bean.ConsultItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class ConsultDetailReplyAdapter extends BaseListAdapter<ConsultDetailItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	/**
	 * The same consultation backs all rows, so the names shown come from it and not from each
	 * reply item.
	 */
	private ConsultItem consultItem;

	public ConsultDetailReplyAdapter(Context context, List<ConsultDetailItem> list,
			ConsultItem consultItem) {
		super(context, list);
		this.consultItem = consultItem;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// Binding happens only on the first build for a position; a cached row keeps its original
		// content.
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_my_consult_details_reply,
					null);
			ImageView my_consult_details_header = ViewHolder.get(view,
					R.id.my_consult_details_header);
			TextView my_consult_details_replyname_tv = ViewHolder.get(view,
					R.id.my_consult_details_replyname);
			TextView my_consult_details_replytime_tv = ViewHolder.get(view,
					R.id.my_consult_details_replytime);
			TextView my_consult_details_replyperson_tv = ViewHolder.get(view,
					R.id.my_consult_details_replyperson);
			TextView my_consult_details_replycontent_tv = ViewHolder.get(view,
					R.id.my_consult_details_replycontent);

			ConsultDetailItem consultDetailItem = getList().get(position);
			// Only the value 2 selects the student as sender, with the student's name and image
			// and the teacher as addressee. Any other value, including 0 or 1, falls to the
			// teacher branch with the roles swapped.
			if (consultDetailItem.senderType == 2) {
				my_consult_details_replyname_tv
						.setText(consultItem.consultStudentName);
				ImageLoadingUtils.setImageCacheUrl("https://www.school.example"
						+ consultDetailItem.studentImage,
						my_consult_details_header,
						R.drawable.icon_account_header);
				// The addressee name ends with ": " so that it reads as a prefix to the reply
				// content.
				my_consult_details_replyperson_tv
						.setText(consultItem.consultTeacherName + ": ");
			} else {
				my_consult_details_replyname_tv
						.setText(consultItem.consultTeacherName);
				ImageLoadingUtils.setImageCacheUrl("https://www.school.example"
						+ consultDetailItem.teacherImage,
						my_consult_details_header,
						R.drawable.icon_account_header);
				my_consult_details_replyperson_tv
						.setText(consultItem.consultStudentName + ": ");
			}
			my_consult_details_replytime_tv
					.setText(consultDetailItem.dateTime);
			my_consult_details_replycontent_tv
					.setText(consultDetailItem.content);
		}

		// This runs on every call, outside the inflation branch, and re-stores the cached view
		// unchanged on a cache hit.
		mHashMap.put(position, view);
		return view;
	}

}
