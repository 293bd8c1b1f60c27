/*
 * Wraps Universal Image Loader's singleton to show a URL in an ImageView, using one drawable for
 * loading, an empty URI and failure. The two methods differ only in whether memory and disk
 * caching are switched on.
 */
package com.welnelia.tfanaizhong.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具（Universal Image Loader），加载中和失败时显示 defaultImage
 */
public class ImageLoadingUtils {

	/**
	 * 加载图片，缓存到内存和磁盘
	 */
	public static void setImageCacheUrl(String url, ImageView imageView, int defaultImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The library requires ImageLoader.getInstance() to be initialised with a configuration
		// before displayImage is called.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 加载图片，不缓存
	 */
	public static void setImageUrl(String url, ImageView imageView, int defaultImage) {
		// The caching flags are left at the builder's defaults here, which is the only difference
		// from setImageCacheUrl.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

}
