/*
 * Binds WkItem entries from the base adapter's list to rows built from the item_wkclass_list
 * layout. Each row view is stored in a map keyed by list position. When the same position is bound
 * again, that stored view is reused instead of the convertView passed in. Binding fills the title,
 * object text, counts and score, then starts an image load with a placeholder drawable.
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

public class WkCollectAdapter extends BaseListAdapter<WkItem>{

	/**
	 * Row views by position. Because this is a WeakHashMap, the garbage collector can clear
	 * entries, and bindView then inflates that row again.
	 */
	private WeakHashMap<Integer, View> mHashMap=new WeakHashMap<Integer, View>();
	public WkCollectAdapter(Context context, List<WkItem> list) {
		super(context, list);
		
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view=mHashMap.get(position);
		if ( view==null) {
			// Inflated with a null parent, so the root's layout_ attributes from XML are not
			// applied against the list.
			view=mInflater.inflate(R.layout.item_wkclass_list, null);
		}
		ImageView item_wkclass_list_image=ViewHolder.get(view,R.id.item_wkclass_list_image);
		TextView item_wkclass_list_title=ViewHolder.get(view, R.id.item_wkclass_list_title);
		TextView item_wkclass_list_object=ViewHolder.get(view, R.id.item_wkclass_list_object);
		TextView item_wkclass_list_up=ViewHolder.get(view, R.id.item_wkclass_list_up);
		TextView item_wkclass_list_browse=ViewHolder.get(view, R.id.item_wkclass_list_browse);
		TextView item_wkclass_list_store=ViewHolder.get(view, R.id.item_wkclass_list_store);
		TextView item_wkclass_list_evaluate=ViewHolder.get(view, R.id.item_wkclass_list_evaluate);
		RatingBar ratingBar_wk=ViewHolder.get(view, R.id.ratingBar_wk);
		TextView item_wkclass_list_score=ViewHolder.get(view, R.id.item_wkclass_list_score);
		
		WkItem wkItem=getList().get(position);
		item_wkclass_list_title.setText(wkItem.wkTitle);
		item_wkclass_list_object.setText(wkItem.wkObject);
		// Numbers are joined with an empty string so setText receives text; an int argument would
		// be treated as a string resource id.
		item_wkclass_list_up.setText(wkItem.wkUp+"");
		item_wkclass_list_browse.setText(wkItem.browseCount+"");
		item_wkclass_list_store.setText(wkItem.storeCount+"");
		item_wkclass_list_evaluate.setText(wkItem.evaluateCount+"人评价");
		// A zero score hides the rating bar and shows a text label; other scores show the rating
		// and hide the label.
		if (wkItem.scoreCount==0) {
			ratingBar_wk.setVisibility(View.GONE);
			item_wkclass_list_score.setVisibility(View.VISIBLE);
			item_wkclass_list_score.setText("暂无评分");
		}else {
			ratingBar_wk.setVisibility(View.VISIBLE);
			item_wkclass_list_score.setVisibility(View.GONE);
			ratingBar_wk.setRating(wkItem.scoreCount);
		}
		ImageLoadingUtils.setImageCacheUrl(wkItem.wkImage, item_wkclass_list_image, R.drawable.icon_message_notice_wk_image);
		// Stored after binding so the next call for this position gets the same view back.
		mHashMap.put(position, view);
		return view;
	}

}
