/*
 * Shows news rows with a title, a date, a summary and an optional picture. Row views are cached
 * per position in mHashMap and bound again on every call, so a reused row takes the current item's
 * values.
 */
package com.welnelia.tfanaizhong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.NewsItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 校园新闻
 * 
 * 
 */
@SuppressLint("ResourceAsColor")
public class NewsAdapter extends BaseListAdapter<NewsItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	public NewsAdapter(Context context, List<NewsItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored; a row is inflated only for a position that has no cached row.
		View itemView = mHashMap.get(position);
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_school_news, null);
		}
		TextView tv_time = ViewHolder.get(itemView, R.id.newsDate_tv);
		TextView tv_info = ViewHolder.get(itemView, R.id.newsInfo_tv);
		TextView tv_title = ViewHolder.get(itemView, R.id.newsTitle_tv);
		ImageView iv_image = ViewHolder.get(itemView, R.id.newsImage_iv);

		NewsItem item = getList().get(position);
		tv_title.setText(item.title);
		// Shows only the text before the first space of date, e.g. "day time" becomes "day". A
		// date with no space is shown whole, and date must be non-null.
		tv_time.setText(item.date.split(" ")[0]);
		tv_info.setText(item.info);
		// imags must be non-null; with no images the picture view is hidden, and shown again on a
		// rebound cached row that has one.
		if(item.imags.length>0){
			iv_image.setVisibility(View.VISIBLE);
			// Only the first image is shown, with the rectangle drawable passed as its fallback.
			ImageLoadingUtils.setImageCacheUrl(item.imags[0],iv_image, R.drawable.icon_image_rectangle);
		}else{
			iv_image.setVisibility(View.GONE);
		}
		
		mHashMap.put(position, itemView);
		return itemView;
	}
	
}
