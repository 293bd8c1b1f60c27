/*
 * GridView that reports the full height of all its rows, so an enclosing ScrollView does the
 * scrolling instead of the grid.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在ScrollView中的GridView：测量时展开全部条目的高度
 */
public class ChildGridView extends GridView {

	public ChildGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加最大值，GridView 会量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
		// bits, so the size must fit in the remaining 30 bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
