/*
 * Shows one tappable image per ImageItem, loaded from item.image with a placeholder, and opens
 * ImageScaleClassPage with that path when tapped. Built rows are cached by position in mHashMap
 * and returned unchanged on later calls.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.ImageScaleClassPage;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ImageItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.zhy.utils.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.WeakHashMap;

public class ImageAdapter extends BaseListAdapter<ImageItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	private ImageLoader mImageLoader;
	/**
	 * Holds the encoded path of the most recently built row. A single value is shared by all rows.
	 */
	private String endUrl = null;

	public ImageAdapter(Context context, List<ImageItem> mList,
			ImageLoader mImageLoader) {
		super(context, mList);
		this.mImageLoader = mImageLoader;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_class_details, null);
			ImageView item_details_image = ViewHolder.get(view,
					R.id.item_details_image);
			final ImageItem item = getList().get(position);
			try {
				endUrl = URLEncoder.encode(item.image, "utf-8")
						.replaceAll("\\+", "%20").replaceAll("%3A", ":")
						.replaceAll("%2F", "/");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this catch is not expected to run.
				e.printStackTrace();
			}
			ImageLoadingUtils.setImageCacheUrl(item.image, item_details_image,
					R.drawable.icon_message_loading_kj_image);
			// The click extra carries the raw item.image under the key image.
			item_details_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.setLog("测试图片点击放大效果");
					Intent intent = new Intent(mContext,
							ImageScaleClassPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("image", item.image);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

		}
		mHashMap.put(position, view);
		return view;
	}

}
