/*
 * A PopupWindow that lists ActionItem rows, each an icon with its title. addAction appends an item
 * and refreshes the list, and show places the popup under an anchor view with their right edges
 * aligned. Tapping a row closes the popup first, then passes the item and its position to the
 * listener, if one is set.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ActionItem;

import java.util.ArrayList;

/**
 * 标题栏右上角的弹出菜单：列出 ActionItem（图标+文字），点选后关闭并回调 OnItemOnClickListener
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The adapter reads mActionItems directly, so addAction must call notifyDataSetChanged
			// for the ListView to pick up a new item.
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no recycled convertView. The title and icon
				// are reset on every call, so a reused row never keeps the previous item's
				// content.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pop,
						parent, false);
			}
			TextView titleTv = (TextView) convertView.findViewById(R.id.txt_title);
			ActionItem item = mActionItems.get(position);
			titleTv.setText(item.mTitle);
			// The icon goes on the left of the text. A null drawable leaves the row without an
			// icon.
			titleTv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			return convertView;
		}
	};

	public TitlePopup(Context context, int width, int height) {
		// The last argument makes the popup focusable, so it takes key and touch focus while
		// shown.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height,
				true);
		mContext = context;
		// 有背景时点击弹窗外部才会关闭
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the listener runs, so a listener that opens
				// another window does not find this one still showing.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	/**
	 * 添加菜单项
	 */
	public void addAction(ActionItem action) {
		mActionItems.add(action);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示在 view 下方，右边与 view 对齐
	 */
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The content is measured without constraints, so its width is known before it is shown
		// and can be used for right alignment.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Example: an anchor at screen x 900 and 100 wide, with content 300 wide, gives x = 900 +
		// 100 - 300 = 700. The popup's right edge then sits at 1000, the same as the anchor's.
		int x = location[0] + view.getWidth() - getContentView().getMeasuredWidth();
		// The top of the popup goes right under the anchor's bottom edge.
		int y = location[1] + view.getHeight();
		showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * 菜单项点击监听
	 */
	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}
}
