/*
 * Draws an extra header view across the top of an ExpandableListView for the group of the first
 * visible row, and makes a tap on that header act on the group. The adapter given to setAdapter
 * also serves as the HeaderAdapter, which decides from the first visible row whether the header is
 * hidden, pinned at the top or being pushed up. On every draw, dispatchDraw draws the rows first,
 * then configureHeaderView re-reads the first visible row, has the adapter fill in the header and
 * places it, and draws it last so it covers the rows. dispatchTouchEvent keeps any gesture that
 * starts on the shown header away from the list.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组头吸顶的可展开列表：展开的组滚出顶部时，把 setHeaderView 给的头视图画在顶部显示该组，
 * 下一组上来时把它顶上去；点头视图等同点该组
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	/**
	 * 适配器提供头视图的状态和内容
	 */
	public interface HeaderAdapter {
		/** 不显示 */
		public static final int PINNED_HEADER_GONE = 0;
		/** 显示在顶部 */
		public static final int PINNED_HEADER_VISIBLE = 1;
		/** 正被下一组顶上去 */
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/** 首个可见行为 groupPosition 组的 childPosition 项（组行为-1）时头视图的状态 */
		int getHeaderState(int groupPosition, int childPosition);

		/** 把头视图显示成 groupPosition 组 */
		void configureHeader(View header, int groupPosition);
	}

	private HeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	/** 本次触摸是否按在头视图上 */
	private boolean mHeaderTouched;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置吸顶的头视图
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		// A zero fading-edge length means no fade is drawn at the list's edges, so none shows
		// under the pinned header.
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must also implement HeaderAdapter, or this cast throws ClassCastException.
		mAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is never added as a child, so it gets its size here from the list's own
			// specs. configureHeaderView lays it out from these measured sizes.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureHeaderView();
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 按首个可见行决定头视图是否显示、显示哪一组、位置在哪
	 */
	private void configureHeaderView() {
		// This is reset on every draw, so a GONE state, a missing header or an empty adapter hides
		// the header in that frame.
		mHeaderViewVisible = false;
		if (mHeaderView == null || mAdapter == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		int width = mHeaderView.getMeasuredWidth();
		int height = mHeaderView.getMeasuredHeight();
		switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, groupPosition);
			mHeaderView.layout(0, 0, width, height);
			mHeaderViewVisible = true;
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// 组的最后一行露出的部分比头视图矮时，头视图跟着上移
			int bottom = getChildAt(0).getBottom();
			// Example: with a header 60 high and the first row's bottom at 20, y is -40. The
			// header then spans -40..20 and its bottom meets the bottom of the group's last row.
			int y = bottom < height ? bottom - height : 0;
			mAdapter.configureHeader(mHeaderView, groupPosition);
			mHeaderView.layout(0, y, width, height + y);
			mHeaderViewVisible = true;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// This is decided only on ACTION_DOWN, and the rest of the gesture follows it. The
			// check uses the bottom only, because a pushed-up header has its top above 0.
			mHeaderTouched = mHeaderViewVisible && ev.getY() <= mHeaderView.getBottom();
		}
		if (mHeaderTouched) {
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderViewVisible
					&& ev.getY() <= mHeaderView.getBottom()) {
				headerViewClick();
			}
			// The whole gesture is consumed, so the rows under the header neither scroll nor get
			// clicked.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点头视图：按点击头视图所示的组处理（交给组点击监听），并把该组滚到顶部
	 */
	private void headerViewClick() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		// This is the flat position of the group's own row, which may be scrolled off screen, so
		// the click goes through ExpandableListView's group-click handling as if that row had been
		// tapped.
		int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
		performItemClick(mHeaderView, flatPosition,
				getExpandableListAdapter().getGroupId(groupPosition));
		setSelectedGroup(groupPosition);
	}
}
