/*
 * Menu entry for the title bar popup; its title and icon are loaded from resource ids when it is
 * constructed.
 */
package com.welnelia.tfanaizhong.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹窗（TitlePopup）的菜单项：图标和文字
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, int titleId, int drawableId) {
		// getText returns a CharSequence, so any styling in the string resource is kept.
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

}
