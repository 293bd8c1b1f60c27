/*
 * Shows the titles of a selectable list whose last entry is styled as the summary item. Rows are
 * cached per position and bound again on each call: the position sets the size and weight, then
 * the item's isCheck sets the selected state and the final text color.
 */
package com.welnelia.tfanaizhong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ListItem;

import java.util.List;
import java.util.WeakHashMap;

@SuppressLint("ResourceAsColor")
/**
 * 全部作业或论坛
 * 
 * 
 */
public class PieceAdapter extends BaseListAdapter<ListItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	public PieceAdapter(Context context, List<ListItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_piece, null);
		}
		TextView tv_title = ViewHolder.get(itemView, R.id.tv_title);
		ListItem item = getList().get(position);
		tv_title.setText(item.name);
		//最后一个作为所有作业
		if (position == getList().size()-1) {
			tv_title.setTextSize(24);
			tv_title.setTextColor(mContext.getResources().getColor(R.color.text_light_color));
			tv_title.getPaint().setFakeBoldText(true);// 加粗
		} else {
			tv_title.setTextSize(14);
			tv_title.getPaint().setFakeBoldText(false);// 不加粗
			tv_title.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
		}
		// This runs after the styling above, so its color always wins: checked rows are selected
		// and white, others are gray. The last row keeps only its size and bold from above.
		if (item.isCheck) {
			tv_title.setSelected(true);
			tv_title.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			tv_title.setSelected(false);
			tv_title.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
		}

		mHashMap.put(position, itemView);
		return itemView;
	}
	
	
}
