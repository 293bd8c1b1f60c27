/*
 * Shows one row per ListItem with only its name, and caches each built row in mHashMap by
 * position.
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
public class ListAdapter extends BaseListAdapter<ListItem> {

	/**
	 * Weak keys mean a row may be dropped after garbage collection and inflated again.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public ListAdapter(Context context,List<ListItem> mList) {
		super(context, mList);
		
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// The cached row is reused, but the title is set on every call, so it follows the current
		// item at that position. convertView is not used.
		View view = mHashMap.get(position);
        if (view == null) {
             view = mInflater.inflate(R.layout.item_list, null);
        }
        TextView tv_title= ViewHolder.get(view, R.id.tv_title);
       
        ListItem listItem=getList().get(position);
        tv_title.setText(listItem.name);
        
        mHashMap.put(position, view);
		return view;
	}

}
