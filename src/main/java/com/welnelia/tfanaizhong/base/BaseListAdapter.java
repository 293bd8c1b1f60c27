/*
 * Generic BaseAdapter that reads its count and items straight from the caller's list, holding it
 * by reference, so changes to that list appear once the caller calls notifyDataSetChanged.
 * Subclasses build each row in bindView, and getView forwards to it unchanged.
 */
package com.welnelia.tfanaizhong.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用者传入的列表（不复制），getView 交给子类的 bindView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<T> mList;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * 只替换列表，刷新由调用者 notifyDataSetChanged
	 */
	public void setList(List<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

}
