/*
 * Fills the same item_kjclass_list row layout from a KjItem: title, share text, three counts,
 * upload time, cover image, and a rating bar or a no-score label. Each built row stays in mHashMap
 * under its position. All fields are rebound on every call, so reuse never shows an older item's
 * data.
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
import com.welnelia.tfanaizhong.bean.KjItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class KjCollectAdapter extends BaseListAdapter<KjItem> {
	/**
	 * The keys are weak, so a cached row may be lost after garbage collection and is then simply
	 * inflated again.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	public KjCollectAdapter(Context context,List<KjItem> mList) {
		super(context, mList);
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = mHashMap.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_kjclass_list, null);
        }
        ImageView item_kjclass_list_image= ViewHolder.get(view, R.id.item_kjclass_list_image);
        TextView item_kjclass_list_title= ViewHolder.get(view, R.id.item_kjclass_list_title);
        TextView item_kjclass_list_share= ViewHolder.get(view, R.id.item_kjclass_list_share);
        TextView item_kjclass_list_load= ViewHolder.get(view, R.id.item_kjclass_list_load);
        TextView item_kjclass_list_store= ViewHolder.get(view, R.id.item_kjclass_list_store);
        TextView item_kjclass_list_browse= ViewHolder.get(view, R.id.item_kjclass_list_browse);
        RatingBar ratingBar_kj= ViewHolder.get(view, R.id.ratingBar_kj);
        TextView item_kjclass_list_score= ViewHolder.get(view, R.id.item_kjclass_list_score);
        TextView item_kjclass_list_time= ViewHolder.get(view, R.id.item_kjclass_list_time);
        KjItem mKjItem=getList().get(position);
        item_kjclass_list_title.setText(mKjItem.kjTitle);
        item_kjclass_list_share.setText(mKjItem.kjShare);
        // Concatenating "" makes each count a String for setText(CharSequence). Passing an int
        // instead would make it a string resource id lookup.
        item_kjclass_list_load.setText(mKjItem.downCount+"");
		item_kjclass_list_store.setText(mKjItem.storeCount+"");
		item_kjclass_list_browse.setText(mKjItem.browseCount+"");
		// Zero means no score, so the bar is hidden and the fixed label is shown. A value such as
		// 3 shows the bar at rating 3 and hides the label. Setting both visibilities each time
		// undoes whatever state a cached row kept from its last bind.
		if(mKjItem.scoreCount==0){
			ratingBar_kj.setVisibility(View.GONE);
			item_kjclass_list_score.setVisibility(View.VISIBLE);
			item_kjclass_list_score.setText("暂无评分");
			
		}else{
			ratingBar_kj.setVisibility(View.VISIBLE);
			item_kjclass_list_score.setVisibility(View.GONE);
		    ratingBar_kj.setRating(mKjItem.scoreCount);
		}
		item_kjclass_list_time.setText(mKjItem.upTime);
		ImageLoadingUtils.setImageCacheUrl(mKjItem.kjImage, item_kjclass_list_image, R.drawable.icon_message_notice_kj_image);
        mHashMap.put(position, view);
		return view;
	}

}
