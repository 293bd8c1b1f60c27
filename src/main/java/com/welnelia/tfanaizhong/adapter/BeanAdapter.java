/*
 * Builds one grid cell per bean item, showing its image, a title over a translucent dark band, and
 * a count, price and remaining amount. Each label is grey and each value is orange. Each
 * position's view is inflated and bound once, then cached by position and returned as built on
 * later calls.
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
import com.welnelia.tfanaizhong.bean.BeanItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class BeanAdapter extends BaseListAdapter<BeanItem>{
	/**
	 * Holds the built cell for each position; the cell is rebuilt only when its entry is missing
	 * or has been collected.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public BeanAdapter(Context context, List<BeanItem> list) {
		super(context, list);

	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_bean_gv, null);
			ImageView item_bean_iv = ViewHolder.get(view, R.id.item_bean_iv);
			TextView item_bean_tv = ViewHolder.get(view, R.id.item_bean_tv);
			TextView item_bean_count_tag = ViewHolder.get(view,
					R.id.item_bean_count_tag);
			TextView item_bean_count = ViewHolder.get(view,
					R.id.item_bean_count);
			TextView item_price_tv_tag = ViewHolder.get(view,
					R.id.item_price_tv_tag);
			TextView item_price_tv = ViewHolder.get(view, R.id.item_price_tv);
			TextView item_surplus_tv_tag = ViewHolder.get(view,
					R.id.item_surplus_tv_tag);
			TextView item_surplus_tv = ViewHolder.get(view,
					R.id.item_surplus_tv);

			BeanItem beanItem = getList().get(position);
			// Alpha 150 of 255 gives a partly see-through black band, so the title stays readable
			// over the image behind it.
			item_bean_tv.setBackgroundColor(Color.argb(150, 0, 0, 0));
			item_bean_tv.setText(beanItem.title);
			item_bean_count_tag.setTextColor(Color.rgb(121, 121, 121));
			// The count and the amount are concatenated with "" so that setText receives text
			// rather than an int resource id.
			item_bean_count.setText(beanItem.count + "");
			item_bean_count.setTextColor(Color.rgb(255, 153, 67));
			item_price_tv_tag.setTextColor(Color.rgb(121, 121, 121));
			// The currency sign is added in front and a fixed ".0" after the price. For a price of
			// 12 stored as an int, the text reads ¥12.0.
			item_price_tv.setText("¥" + beanItem.price + ".0");
			item_price_tv.setTextColor(Color.rgb(255, 153, 67));
			item_surplus_tv_tag.setTextColor(Color.rgb(121, 121, 121));
			item_surplus_tv.setText(beanItem.amount + "");
			item_surplus_tv.setTextColor(Color.rgb(255, 153, 67));

			// The image is requested after the texts are set, from the fixed host plus the item's
			// image path, with the buyholder drawable as placeholder.
			ImageLoadingUtils.setImageCacheUrl("https://www.school.example" + beanItem.image,
					item_bean_iv, R.drawable.buyholder);

			mHashMap.put(position, view);
		}

		return view;
	}
}
