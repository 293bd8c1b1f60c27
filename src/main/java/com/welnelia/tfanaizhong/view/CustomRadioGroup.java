/*
 * Gives radio-group behavior to RadioButtons that may sit inside nested row layouts. When a child
 * is added, its subtree is searched, and each RadioButton found gets the shared listener, plus an
 * id if it has none. A button that becomes checked, whether by a click or because it was already
 * checked when added, goes through checkButton. checkButton unchecks the previous button found
 * through mCheckedId, records the new id and notifies the group listener.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可多行排列的单选组：RadioButton 可以放在嵌套的行布局里，组内始终只有一个被选中
 */
public class CustomRadioGroup extends LinearLayout {

	/** 当前选中按钮的 id，-1 表示没有 */
	private int mCheckedId = -1;
	/** 取消旧按钮时不再触发选中逻辑 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Shared by all managed buttons. Unchecked events are ignored, because only the newly checked
	 * button drives a change.
	 */
	private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			checkButton(buttonView);
		}
	};

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 添加的子控件（包括嵌套的行）里的 RadioButton 都归本组管理
	 */
	@Override
	public void onViewAdded(View child) {
		// The subtree is scanned as it is at the moment the child is attached.
		super.onViewAdded(child);
		addRadioButtons(child);
	}

	private void addRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				// An id is needed because mCheckedId and findViewById track the checked button by
				// id. generateViewId returns values that do not clash with aapt-generated ids.
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			// A button checked in XML becomes the selection; if several are, the last one scanned
			// wins and the earlier ones are unchecked.
			if (button.isChecked()) {
				checkButton(button);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addRadioButtons(group.getChildAt(i));
			}
		}
	}

	/**
	 * 取消之前选中的按钮，记录新选中的按钮并通知监听
	 */
	private void checkButton(CompoundButton button) {
		// Checking the already-selected button skips the uncheck but still notifies the listener.
		if (mCheckedId != -1 && mCheckedId != button.getId()) {
			// The flag is raised around setChecked(false) so that the child listener call it
			// triggers returns at once.
			mProtectFromCheckedChange = true;
			// findViewById searches the whole subtree, so buttons inside nested rows are found.
			View old = findViewById(mCheckedId);
			if (old instanceof CompoundButton) {
				((CompoundButton) old).setChecked(false);
			}
			mProtectFromCheckedChange = false;
		}
		mCheckedId = button.getId();
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	/**
	 * 选中按钮变化的监听
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}
}
