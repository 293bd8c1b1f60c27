/*
 * Fills list rows for items with a title, share text, download, store and browse counts, a star
 * rating, an upload time and a remote image. Views are kept in a weak map by position. Unlike
 * adapters that fill a row only on first inflation, every call rebinds all fields, so a reused
 * view shows the current item.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.TkItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class TkAdapter extends BaseListAdapter<TkItem> {

	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

	public TkAdapter(Context context, List<TkItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = mHashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_tkclass_list, null);
		}
		ImageView iv_image = ViewHolder.get(view,
				R.id.item_tkclass_list_image);
		TextView tv_title = ViewHolder.get(view, R.id.item_tkclass_list_title);
		TextView tv_share = ViewHolder.get(view, R.id.item_tkclass_list_share);
		TextView tv_load = ViewHolder.get(view, R.id.item_tkclass_list_load);
		TextView tv_store = ViewHolder.get(view, R.id.item_tkclass_list_store);
		TextView tv_browse = ViewHolder
				.get(view, R.id.item_tkclass_list_browse);
		RatingBar ratingBar_tk=ViewHolder.get(view, R.id.ratingBar_tk);
		TextView tv_score = ViewHolder.get(view, R.id.item_tkclass_list_score);
		TextView tv_time = ViewHolder.get(view, R.id.item_tkclass_list_time);

		TkItem item = getList().get(position);
		tv_title.setText(item.tkTitle);
		tv_share.setText(item.tkShare);
		// Each count is appended to an empty string so that setText gets text, because an int
		// argument would be read as a string resource id. A count of 12 shows as "12".
		tv_load.setText(item.downCount + "");
		tv_store.setText(item.storeCount + "");
		tv_browse.setText(item.browseCount + "");
		ratingBar_tk.setRating(item.scoreCount);
		// A score of 0 removes the rating bar from the layout (GONE) and shows the no-rating-yet
		// text instead. Any other score shows the bar with that rating. Both visibilities are set
		// in each branch because the view may be reused.
		if (item.scoreCount==0) {
			ratingBar_tk.setVisibility(View.GONE);
			tv_score.setVisibility(View.VISIBLE);
			tv_score.setText("暂无评分");
		}else {
			ratingBar_tk.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
			ratingBar_tk.setRating(item.scoreCount);
		}
		tv_time.setText(item.upTime);
		ImageLoadingUtils.setImageCacheUrl(item.tkImage, iv_image,
				R.drawable.icon_type_word);
		mHashMap.put(position, view);

		return view;
	}

}
