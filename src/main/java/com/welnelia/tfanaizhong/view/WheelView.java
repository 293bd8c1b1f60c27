/*
 * A wheel picker that asks a WheelViewAdapter for one view per item and draws those views itself,
 * stacked vertically with the current item in the middle. It never adds them as child views.
 * scrollingOffset tracks how far the wheel sits from rest. Drags change it directly in doScroll,
 * and flings and snap-back change it through a Scroller that the animation runnable polls each
 * frame. doScroll moves the current item whenever the offset passes half an item. Views that leave
 * the visible range go into a recycle list, and getItemView hands them back to the adapter.
 * Listeners hear about current-item changes, the start and end of scrolling, and taps on items.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welnelia.tfanaizhong.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：把适配器的条目视图以当前项为中心竖直排开绘制，手指拖动或甩动滚动，
 * 停下后对齐到最近的条目；当前项变化、滚动开始/结束、点击条目时通知监听
 */
public class WheelView extends View {

	/** 对齐动画时长 */
	private static final int SCROLLING_DURATION = 400;
	/** 默认可见条数 */
	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/** 条目高度，0 表示还没量 */
	private int itemHeight = 0;
	/** 当前项中心相对视图中心的偏移，向下为正 */
	private int scrollingOffset;

	/** 正在显示的条目视图：位置 -> 视图 */
	private SparseArray<View> items = new SparseArray<View>();
	/** 移出显示范围、可复用的视图 */
	private List<View> recycled = new LinkedList<View>();
	/** 生成条目时传给适配器的父布局 */
	private LinearLayout itemsParent;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * This holds the Scroller's Y from the previous frame, so each frame scrolls only by the
	 * change since then. It must be reset to 0 whenever the Scroller starts again from 0.
	 */
	private int lastScrollY;
	/**
	 * This flag makes onScrollingStarted and onScrollingFinished fire once each per scroll,
	 * however many drag or fling events come in between.
	 */
	private boolean isScrollingPerformed;
	/**
	 * This is true while the snap-back animation runs, so its end calls finishScrolling instead of
	 * starting another justify.
	 */
	private boolean isJustifying;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/** 数据变化时重建条目 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * 设置可见条数（高度为 wrap_content 时按它算高度）
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// Unregistering here stops changes in the old adapter from rebuilding this wheel.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第 index 项（超出范围时不变）并通知监听
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// The offset is cleared, so the new item is drawn exactly centred. Listeners are told only
		// if the index actually changes.
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 丢弃已生成的条目，下次绘制时重新向适配器取
	 */
	private void invalidateWheel() {
		for (int i = 0; i < items.size(); i++) {
			// The views are kept for reuse rather than dropped. Clearing itemHeight makes the next
			// measure or draw take the height again from fresh views.
			recycled.add(items.valueAt(i));
		}
		items.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 取第 index 项的视图，没有就向适配器要（优先复用移出范围的视图）
	 */
	private View getItemView(int index) {
		View view = items.get(index);
		if (view == null) {
			// The adapter may fill in the cached view or return a different one, and whatever it
			// returns is stored for this index.
			View cached = recycled.isEmpty() ? null : recycled.remove(0);
			view = viewAdapter.getItem(index, cached, itemsParent);
			items.put(index, view);
		}
		return view;
	}

	/**
	 * 按给定宽度量条目；条目布局写了固定高度时用它
	 */
	private void measureItem(View view, int widthMeasureSpec) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int heightMeasureSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		// The view is laid out at its own origin because onDraw places it by translating the
		// canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			View view = getItemView(currentItem);
			// This is measured against the wheel's current width, so it is only meaningful once
			// the wheel has been laid out.
			measureItem(view, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// 用当前项的大小算出宽度和可见条数的高度
		View view = getItemView(currentItem);
		measureItem(view, widthMeasureSpec);
		itemHeight = view.getMeasuredHeight();
		// Example: items 40 high with 5 visible ask for 200. wrap_content gets 200, limited by the
		// parent's maximum, while an exact spec keeps its own size.
		setMeasuredDimension(resolveSize(view.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		int center = getHeight() / 2;
		// 能露出来的范围：当前项上下各铺满半个视图
		int first = Math.max(0, currentItem - (center + scrollingOffset) / height - 1);
		int last = Math.min(viewAdapter.getItemsCount() - 1,
				currentItem + (getHeight() - center - scrollingOffset) / height + 1);

		// 范围外的视图回收
		for (int i = items.size() - 1; i >= 0; i--) {
			int index = items.keyAt(i);
			if (index < first || index > last) {
				recycled.add(items.valueAt(i));
				items.removeAt(i);
			}
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		for (int i = first; i <= last; i++) {
			View view = getItemView(i);
			measureItem(view, widthSpec);
			// 每项占 itemHeight 高，视图在自己的格子里竖直居中
			int slotCenter = center + (i - currentItem) * height + scrollingOffset;
			canvas.save();
			canvas.translate(0, slotCenter - view.getMeasuredHeight() / 2);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is consumed even when the wheel cannot scroll, so parents do not handle
		// touches that land on it.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		// 松手时没有甩动或点击，就对齐到最近的条目
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停住正在进行的滚动
			scroller.forceFinished(true);
			// Stopping the Scroller and removing the pending frame halts a fling or snap-back
			// mid-way, so the wheel stops under the finger.
			removeCallbacks(animation);
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the new Y, so it is negated: moving the finger
			// down gives a positive delta and moves the items down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling starts from 0 with the finger velocity negated. animation then turns the
			// Scroller's falling or rising Y into per-frame deltas with the same sign as a drag in
			// that direction.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			postOnAnimation(animation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点中的是第几项
			int distance = (int) e.getY() - getHeight() / 2 - scrollingOffset;
			// The half-item term rounds to the nearest slot, because integer division truncates
			// toward zero. With items 40 high, a view 200 high and offset 0, a tap at y=150 gives
			// 50+20=70, and 70/40=1, which is the item below current. A tap at y=115 gives
			// 15+20=35, and 35/40=0, which is the current item.
			distance += distance > 0 ? getItemHeight() / 2 : -getItemHeight() / 2;
			int index = currentItem + distance / getItemHeight();
			if (index >= 0 && index < viewAdapter.getItemsCount()) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, index);
				}
			}
			justify();
			return true;
		}
	};

	/** 甩动和对齐的动画：每帧按 Scroller 的位移滚动 */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The delta is the previous Y minus the current Y. For a snap-back from offset 30, the
			// Scroller runs from 0 to 30, so the deltas add up to -30 and bring the offset back to
			// 0.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0 && doScroll(delta)) {
				// 到头了
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/**
	 * 滚动 delta 像素；偏移超过半项时切换当前项，两端最多拉出一项
	 * @return 是否到了两端
	 */
	private boolean doScroll(int delta) {
		int height = getItemHeight();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Example: with items 40 high, current item 5 and offset 25, steps is (25+20)/40=1. pos
		// becomes 4 and the offset becomes 25-40=-15, so the same picture is now described around
		// item 4.
		int steps = (scrollingOffset + (scrollingOffset > 0 ? height / 2 : -height / 2)) / height;
		int pos = Math.min(count - 1, Math.max(0, currentItem - steps));
		scrollingOffset -= (currentItem - pos) * height;
		boolean atEnd = false;
		// At either end, pos cannot move further, so the offset is capped at one item height. The
		// true return value lets a fling stop there.
		if (pos == 0 && scrollingOffset > height) {
			scrollingOffset = height;
			atEnd = true;
		} else if (pos == count - 1 && scrollingOffset < -height) {
			scrollingOffset = -height;
			atEnd = true;
		}
		changeCurrentItem(pos);
		invalidate();
		return atEnd;
	}

	/**
	 * 把当前项滚回正中
	 */
	private void justify() {
		// With nothing to move, scrolling ends at once, so listeners still get onScrollingFinished
		// after a drag that stopped exactly centred.
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		// The Scroller runs from 0 to the offset, and animation applies the opposite deltas, so
		// the offset ends at 0.
		scroller.startScroll(0, 0, 0, scrollingOffset, SCROLLING_DURATION);
		postOnAnimation(animation);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
