/*
 * Shows the student image set with the same paging, dots and auto-advance as SlideShowView.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welnelia.tfanaizhong.R;

/**
 * 首页轮播图（家长/学生端）：与 SlideShowView 相同，换成学生端图片
 */
public class StudentSlideShowView extends SlideShowView {

	/** 学生端轮播图片 */
	private static final int[] IMAGES = { R.drawable.carousel_student,
			R.drawable.carousel_student_one, R.drawable.carousel_student_two,
			R.drawable.carousel_student_three };

	public StudentSlideShowView(Context context, AttributeSet attrs) {
		// The student images are handed to the protected constructor in place of the teacher set.
		super(context, attrs, IMAGES);
	}
}
