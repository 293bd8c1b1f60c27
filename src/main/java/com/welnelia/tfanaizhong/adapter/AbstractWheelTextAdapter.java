/*
 * Builds each wheel item by inflating itemResourceId, writing getItemText into its TextView and
 * setting the text size: maxsize for the index given at construction, minsize for all others. Each
 * distinct TextView it fills is remembered, so callers can resize them all through getTextViews
 * when the selection moves.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮文字适配器：条目由布局 itemResource 生成，文字写进其中的 TextView；
 * 初始选中项用大字号，其余用小字号。子类提供 getItemsCount 和 getItemText
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/** 条目布局 */
	protected int itemResourceId;
	/** 条目布局中显示文字的 TextView 的 id，0 表示条目本身就是 TextView */
	protected int itemTextResourceId;

	/** 初始选中项 */
	private int currentIndex;
	/** 选中项字号 */
	private int maxsize;
	/** 其余项字号 */
	private int minsize;
	/** 生成过的所有文字控件 */
	private ArrayList<View> textViews = new ArrayList<View>();
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource, int currentIndex, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	/**
	 * 设置条目布局中显示文字的 TextView 的 id
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 已生成的文字控件，供外部按选中项调整字号
	 */
	public ArrayList<View> getTextViews() {
		return textViews;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A recycled view may still carry the size from its previous index; the setTextSize call
		// below resets it.
		View view = cachedView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		// When itemTextResourceId is 0, the whole inflated view must be a TextView, or the cast
		// fails.
		TextView textView = itemTextResourceId == 0 ? (TextView) view
				: (TextView) view.findViewById(itemTextResourceId);
		// contains is a linear scan that stores each reused view only once, so the list grows only
		// with the number of distinct views the wheel creates.
		if (!textViews.contains(textView)) {
			textViews.add(textView);
		}
		textView.setText(getItemText(index));
		// Example: built with currentIndex 3, maxsize 24 and minsize 14, item 3 gets size 24 and
		// items 2 and 4 get size 14.
		textView.setTextSize(index == currentIndex ? maxsize : minsize);
		return view;
	}

	/**
	 * 没有空白条目布局
	 */
	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
