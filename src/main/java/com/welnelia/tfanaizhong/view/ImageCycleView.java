/*
 * Banner that pages through ADInfo images, with one dot per item. setImageResources rebuilds the
 * dots and sets a new PagerAdapter whose pages ask the listener to load each image and report
 * clicks, then starts a Handler loop. The loop task moves one page forward every TIME_INTERVAL and
 * reposts itself, wrapping from the last page to the first. startImageCycle and pushImageCycle
 * control the loop, and both remove any pending task first, so repeated starts leave only one task
 * queued.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ADInfo;

import java.util.ArrayList;

/**
 * 广告轮播图：ViewPager 显示 ADInfo 的图片（由监听的 displayImage 加载），每3秒自动翻页，
 * 底部圆点标出当前页，点击图片回调 onImageClick
 */
public class ImageCycleView extends LinearLayout {

	/** 自动翻页间隔(ms) */
	private static final int TIME_INTERVAL = 3000;

	private Context mContext;
	private ViewPager mAdvPager;
	/** 圆点容器 */
	private ViewGroup mGroup;
	/** 圆点 */
	private ImageView[] mDotViews;
	/**
	 * Bound to the thread that built the view, normally the main thread, so the task runs there
	 * and may change the pager.
	 */
	private Handler mHandler = new Handler();

	/** 翻到下一页，到最后一页后回到第一页 */
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// Skips paging before setImageResources is called or when the list is empty, but the
			// task still reposts itself.
			if (mDotViews != null && mDotViews.length > 0) {
				// The modulo wraps around; for example, with 4 images, page 3 goes to (3 + 1) % 4
				// = 0.
				mAdvPager.setCurrentItem((mAdvPager.getCurrentItem() + 1) % mDotViews.length);
			}
			mHandler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflates the banner layout into this view; the layout must contain the pager_banner and
		// viewGroup ids.
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mAdvPager = (ViewPager) findViewById(R.id.pager_banner);
		// Highlights only the dot at the selected index. mDotViews is filled by setImageResources.
		mAdvPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				for (int i = 0; i < mDotViews.length; i++) {
					mDotViews[i].setBackgroundResource(
							i == index ? R.drawable.icon_point_pre : R.drawable.icon_point);
				}
			}
		});
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}

	/**
	 * 设置轮播的图片并开始自动翻页
	 */
	public void setImageResources(final ArrayList<ADInfo> infoList,
			final ImageCycleViewListener imageCycleViewListener) {
		// Clears the dots from any earlier call so that their count matches the new list.
		mGroup.removeAllViews();
		// One dot per item; the array length also sets the wrap point for auto-advance.
		mDotViews = new ImageView[infoList.size()];
		for (int i = 0; i < mDotViews.length; i++) {
			ImageView dotView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are 3 px on each side, not dp.
			params.setMargins(3, 0, 3, 0);
			// Page 0 is shown first and onPageSelected does not fire for it, so its dot is
			// highlighted here.
			dotView.setBackgroundResource(i == 0 ? R.drawable.icon_point_pre : R.drawable.icon_point);
			mGroup.addView(dotView, params);
			mDotViews[i] = dotView;
		}

		mAdvPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return infoList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// position is captured per page, so a click reports that page's own item.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						imageCycleViewListener.onImageClick(infoList.get(position), position, v);
					}
				});
				container.addView(imageView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// ViewPager keeps only nearby pages, so a page that scrolls back into range is
				// created and loaded again through the listener.
				imageCycleViewListener.displayImage(infoList.get(position).getUrl(), imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Called when a page leaves the range of pages the ViewPager keeps.
				container.removeView((View) object);
			}
		});
		// Restarts the timer, so the first auto-advance comes TIME_INTERVAL after the new images
		// are set.
		startImageCycle();
	}

	/**
	 * 开始（或重新开始）自动翻页
	 */
	public void startImageCycle() {
		// Removing first keeps a single pending task even when start is called repeatedly.
		pushImageCycle();
		mHandler.postDelayed(mImageTimerTask, TIME_INTERVAL);
	}

	/**
	 * 暂停自动翻页
	 */
	public void pushImageCycle() {
		// The task reposts itself only when it runs, so removing the pending one stops the loop
		// until startImageCycle is called.
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * 轮播图的图片加载和点击
	 */
	public interface ImageCycleViewListener {
		/** 把 imageURL 的图片显示到 imageView */
		public void displayImage(String imageURL, ImageView imageView);

		/** 点击了第 position 张图片 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
