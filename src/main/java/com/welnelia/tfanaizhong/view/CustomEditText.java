/*
 * EditText with a horizontal shake that signals rejected input.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框：内容不合要求时可左右抖动提示（setShakeAnimation）
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 抖动动画：水平来回平移5次，共1秒
	 */
	public void setShakeAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		// CycleInterpolator(5) runs progress through five sine periods, so the view swings between
		// +10 px and -10 px five times over 1000 ms and ends where it started.
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}
}
