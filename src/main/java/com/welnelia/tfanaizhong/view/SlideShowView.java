/*
 * Shows a fixed set of drawables as pages of a ViewPager, with one dot per page below. A Handler
 * moves to the next page every TIME_INTERVAL ms while the view is attached to a window. The
 * constructor builds an ImageView and a dot for each image, in the same order. The adapter hands
 * out those same ImageViews as pages, and the page listener recolours the dots whenever the
 * selected page changes.
 */
package com.welnelia.tfanaizhong.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelia.tfanaizhong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图（教师端）：ViewPager 显示内置图片，每4秒自动翻到下一张，底部圆点标出当前页
 */
public class SlideShowView extends FrameLayout {

	/** 自动翻页间隔(ms) */
	private static final int TIME_INTERVAL = 4000;
	/** 教师端轮播图片 */
	private static final int[] IMAGES = { R.drawable.carousel_one, R.drawable.carousel_two,
			R.drawable.carousel_three, R.drawable.carousel_four, R.drawable.carousel_five,
			R.drawable.carousel_six };

	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dotViews = new ArrayList<View>();
	/**
	 * A Handler built with no arguments runs its tasks on the Looper of the thread that builds
	 * this view, which is the thread that sets the pager's page.
	 */
	private Handler handler = new Handler();

	/** 翻到下一页，到最后一页后回到第一页 */
	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the last page back to the first. With 6 images and page 5 shown,
			// (5+1)%6 gives 0. With no images this divides by zero, so the image array must not be
			// empty.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			// The task posts itself again, which keeps the slideshow running until
			// onDetachedFromWindow removes it.
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, IMAGES);
	}

	/**
	 * 按给定图片建立页面和圆点
	 */
	protected SlideShowView(Context context, AttributeSet attrs, int[] images) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(images[i]);
			imageViews.add(imageView);

			ImageView dotView = new ImageView(context);
			// Only the first dot starts focused, matching the pager's initial page 0.
			dotView.setBackgroundResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, not dp.
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViews.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView instance is reused each time its page is created, so
				// destroyItem must remove it from the container first. A view can have only one
				// parent.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotViews.size(); i++) {
					dotViews.get(i).setBackgroundResource(
							i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The task is posted once per attach and removed on detach, so repeated attach and detach
		// never stacks two timers.
		handler.postDelayed(slideTask, TIME_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}
}
