/*
 * Fills list rows for items with a title, target text, the wkUp value, browse and store counts, a
 * credit cost, a rater count, a star rating and a remote image. Views come from a weak map by
 * position when one is stored, and every field is rebound on each call.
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
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;

import java.util.List;
import java.util.WeakHashMap;

public class WkAdapter extends BaseListAdapter<WkItem> {

	private WeakHashMap<Integer, View> mHashMap=new WeakHashMap<Integer, View>();
	
	public WkAdapter(Context context, List<WkItem> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view=mHashMap.get(position);
		if (view==null) {
			view=mInflater.inflate(R.layout.item_wkclass_list, null);
		}
		ImageView iv_image= ViewHolder.get(view, R.id.item_wkclass_list_image);
		TextView tv_title=ViewHolder.get(view, R.id.item_wkclass_list_title);
		TextView tv_cost=ViewHolder.get(view, R.id.item_wkclass_list_cost);
		TextView tv_object=ViewHolder.get(view, R.id.item_wkclass_list_object);
		TextView tv_up=ViewHolder.get(view, R.id.item_wkclass_list_up);
		TextView tv_browse=ViewHolder.get(view, R.id.item_wkclass_list_browse);
		TextView tv_store=ViewHolder.get(view, R.id.item_wkclass_list_store);
		TextView tv_evaluate=ViewHolder.get(view, R.id.item_wkclass_list_evaluate);
		RatingBar ratingBar_wk=ViewHolder.get(view, R.id.ratingBar_wk);
		TextView tv_score = ViewHolder.get(view, R.id.item_wkclass_list_score);
		WkItem item=getList().get(position);
		tv_title.setText(item.wkTitle);
		tv_object.setText(item.wkObject);
		tv_up.setText(item.wkUp+"");
		tv_browse.setText(item.browseCount+"");
		tv_store.setText(item.storeCount+"");
		tv_cost.setText(item.costCredit+"");
		// The rater count gets a suffix meaning "people rated", so 8 shows as 8 followed by that
		// suffix.
		tv_evaluate.setText(item.evaluateCount+"人评价");
		// With no score, the bar is made INVISIBLE, which keeps its layout space where the other
		// item adapters use GONE, and the text slot shows the no-rating message. A nonzero score
		// shows the bar with that rating and hides the text.
		if (item.scoreCount==0) {
			ratingBar_wk.setVisibility(View.INVISIBLE);
			tv_score.setVisibility(View.VISIBLE);
			tv_score.setText("暂无评分");
		}else {
			ratingBar_wk.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
			ratingBar_wk.setRating(item.scoreCount);
		}
		ImageLoadingUtils.setImageCacheUrl(item.wkImage, iv_image,R.drawable.icon_message_notice_wk_image);
		mHashMap.put(position, view);
		
		return view;
	}

}
