/*
 * Shows the replies of one appointment. The two participants' names come from the PactItem given
 * at construction, and the avatar, time and content come from each reply. Each row is filled only
 * when it is first inflated for its position and is then served from mHashMap unchanged, so later
 * edits to an item at that position do not appear.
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
import com.welnelia.tfanaizhong.bean.PactDetailItem;
import com.welnelia.tfanaizhong.bean.PactItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 约课详情
 * 
 */
public class PactDetailReplyAdapter extends BaseListAdapter<PactDetailItem> {

	/**
	 * Shared by every row; supplies the student and teacher names.
	 */
	private PactItem pactsItem;
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public PactDetailReplyAdapter(Context context, List<PactDetailItem> list, PactItem pactsItem) {
		super(context, list);
		this.pactsItem = pactsItem;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_my_pact_details_reply, null);
			ImageView my_pact_details_header = ViewHolder.get(itemView,R.id.my_pact_details_header);
			TextView my_pact_details_replyname = ViewHolder.get(itemView,R.id.my_pact_details_replyname);
			TextView my_pact_details_replytime = ViewHolder.get(itemView,R.id.my_pact_details_replytime);
			TextView my_pact_details_replyperson = ViewHolder.get(itemView,R.id.my_pact_details_replyperson);
			TextView my_pact_details_replycontent = ViewHolder.get(itemView,R.id.my_pact_details_replycontent);
			
			PactDetailItem item = getList().get(position);
			// 判断是学生还是老师的回复
			if ("Student".equals(item.senderType)) {
				my_pact_details_replyname.setText(pactsItem.pactStudentName);
				ImageLoadingUtils.setImageCacheUrl(item.studentImage,my_pact_details_header, R.drawable.icon_account_header);
				my_pact_details_replyperson.setText(pactsItem.pactTeacherName + ": ");
			} else {
				my_pact_details_replyname.setText(pactsItem.pactTeacherName);
				ImageLoadingUtils.setImageCacheUrl(item.teacherImage,my_pact_details_header, R.drawable.icon_account_header);
				my_pact_details_replyperson.setText(pactsItem.pactStudentName + ": ");
			}
			my_pact_details_replytime.setText(item.dateTime);
			my_pact_details_replycontent.setText(item.content);
		}
		// Putting a row that is already cached back in just keeps the same entry.
		mHashMap.put(position, itemView);
		return itemView;
	}
}
