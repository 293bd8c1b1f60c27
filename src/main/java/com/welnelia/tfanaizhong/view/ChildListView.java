/*
 * ListView that reports the combined height of all its items, so the enclosing ScrollView scrolls
 * the whole list.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中的ListView：测量时展开全部条目的高度
 */
public class ChildListView extends ListView {

	public ChildListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加最大值，ListView 会量出所有条目的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by 2 because a MeasureSpec's two top bits hold the mode and
		// only 30 bits remain for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
