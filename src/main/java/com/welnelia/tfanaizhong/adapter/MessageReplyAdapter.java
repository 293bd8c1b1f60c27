/*
 * Shows a list of replies, each row with an avatar, a time, text and a name taken from one
 * MessageItem. bindView keeps one row view per position in mHashMap and rebinds every field on
 * each call, so the row shows whatever item is at that position now.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 聊天对话框
 * 
 * 
 */
public class MessageReplyAdapter extends BaseListAdapter<MessageItem> {


	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	
	public MessageReplyAdapter(Context context, List<MessageItem> list) {
		super(context, list);
	}


	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored; the row is looked up by position and inflated only when none is
		// cached for it.
		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_message_reply, null);
		}
		TextView tv_time = ViewHolder.get(itemView, R.id.replyTime_tv);
		TextView tv_info = ViewHolder.get(itemView, R.id.replyInfo_tv);
		TextView tv_name = ViewHolder.get(itemView, R.id.replyName_tv);
		CircleImageView iv_icon = ViewHolder.get(itemView, R.id.replyIcon_iv);

		MessageItem replyItem = getList().get(position);
		// The teacher icon drawable is passed as the fallback image for the avatar.
		ImageLoadingUtils.setImageCacheUrl(replyItem.icon,iv_icon, R.drawable.icon_item_teacher);
		tv_time.setText(replyItem.time);
		tv_info.setText(replyItem.info);
		tv_name.setText(replyItem.name);
		mHashMap.put(position, itemView);
		return itemView;
	}
}
