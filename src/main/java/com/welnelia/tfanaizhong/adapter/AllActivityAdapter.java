/*
 * Builds one list row per activity item, showing a remote image, a title, a subtitle, a count and
 * a participant figure. Each position's view is inflated and bound once, cached by position, and
 * returned unchanged on later calls. The image URL is the fixed host followed by the item's image
 * path.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.ActivityItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class AllActivityAdapter extends BaseListAdapter<ActivityItem> {

			/**
			 * Caches the bound row view for each position; the cached view is reused for as long
			 * as it stays in the map.
			 */
			private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

		
			public AllActivityAdapter(Context context, List<ActivityItem> list) {
				super(context, list);
			}

			@Override
			public View bindView(int position, View convertView, ViewGroup parent) {

				// A cache hit skips all binding, so changes to an item after its first display do
				// not reach the row.
				View view = mHashMap.get(position);
				if (view == null) {
					view = mInflater.inflate(R.layout.item_allactivity_lv, null);
					ImageView activity_icon_iv = ViewHolder.get(view, R.id.activity_icon);
					TextView activity_title_tv = ViewHolder.get(view, R.id.activity_title);
					TextView activity_sub_title_tv = ViewHolder.get(view, R.id.activity_sub_title);
					TextView activity_bean_count_tv = ViewHolder.get(view, R.id.activity_bean_count);
					TextView activity_bean_num_tv = ViewHolder.get(view, R.id.activity_bean_num);
					
					ActivityItem ActivityItem = getList().get(position);
					// The image path is appended directly to the host, so it needs its own leading
					// slash. The buyholder drawable is passed as the placeholder image.
					ImageLoadingUtils.setImageCacheUrl("https://www.school.example" + ActivityItem.image, activity_icon_iv, R.drawable.buyholder);
					activity_title_tv.setText(ActivityItem.title);
					activity_sub_title_tv.setText(ActivityItem.subTitle);
					activity_sub_title_tv.setTextColor(Color.rgb(121, 121, 121));
					// Appending "" turns the number into a String. Passing a bare int to setText
					// would make it look the number up as a string resource id.
					activity_bean_count_tv.setText(ActivityItem.count + "");
					activity_bean_count_tv.setTextColor(Color.rgb(255, 153, 67));
					activity_bean_num_tv.setTextColor(Color.rgb(121, 121, 121));
					// The participant number gets a fixed text suffix, and the line is drawn in
					// the same grey as the subtitle.
					activity_bean_num_tv.setText(ActivityItem.num+"人参加") ;

					mHashMap.put(position, view);
				}

				return view;
			}

		}
