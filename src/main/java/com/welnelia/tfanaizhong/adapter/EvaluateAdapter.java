/*
 * Builds one list row per evaluation with the author, time, rating, text and avatar, and picks
 * which reply and delete controls to show from the viewer's id and role. Tapping reply opens
 * WkEvaluateReplayPage for that comment. Delete clicks pass through this adapter to the Callback
 * given at construction. Built rows are kept in mHashMap by position until notifyDataSetChanged
 * empties it.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.WkEvaluateReplayPage;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.EvaluateItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.List;
import java.util.WeakHashMap;

public class EvaluateAdapter extends BaseListAdapter<EvaluateItem> implements View.OnClickListener{
	/**
	 * Maps a position to its built row. The keys are weak, so an entry can also vanish after
	 * garbage collection; that row is then inflated again.
	 */
	private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();
	private int id;
	private int role;
	private int teacherId;
	private int lecture_id;
	private String name;
	private Callback mCallback;
	/**
	 * id is compared with teacherId and with each item's evaluateId, and role chooses between the
	 * checks for 1 and 2. callback receives every delete click.
	 */
	public EvaluateAdapter(Context context, List<EvaluateItem> mList,int id,int role,int teacherId,int lecture_id,String name,Callback callback) {
		super(context, mList);
		this.id=id;
		this.role=role;
		this.teacherId=teacherId;
		this.lecture_id = lecture_id;
		this.name = name;
		this.mCallback=callback;
		ToastUtils.setLog("登录人就是上传者且已经回复role==== "+role);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// Rows are cached per position until the list changes (notifyDataSetChanged drops them).
		View view = mHashMap.get(position);
        // A cached row is returned as it is, so content, visibility and listeners are set only
        // once, when the row is inflated. convertView is not used.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_wk_evaluate_list, null);
            final ImageView item_wk_evaluate_header = ViewHolder.get(view, R.id.item_wk_evaluate_header);
            final TextView item_wk_evaluate_replyname = ViewHolder.get(view, R.id.item_wk_evaluate_replyname);
            final TextView item_wk_evaluate_replyTime = ViewHolder.get(view, R.id.item_wk_evaluate_replyTime);
            final RatingBar item_wk_evaluate_reply_ratingBar = ViewHolder.get(view, R.id.item_wk_evaluate_reply_ratingBar);
            final TextView item_wk_evaluate_tv = ViewHolder.get(view, R.id.item_wk_evaluate_tv);
            final TextView item_wk_evaluate_replycontent = ViewHolder.get(view, R.id.item_wk_evaluate_replycontent);
            final LinearLayout layout_reply = ViewHolder.get(view, R.id.layout_reply);
            final LinearLayout layout_delete = ViewHolder.get(view, R.id.layout_delete);
            // The listener below captures this final item, so a click acts on the item that was at
            // this position when the row was built.
            final EvaluateItem item=getList().get(position);
            item_wk_evaluate_replyname.setText(item.evaluateName);
            item_wk_evaluate_replyTime.setText(item.evaluateTime);
            item_wk_evaluate_reply_ratingBar.setRating(item.ratingCount);
            item_wk_evaluate_tv.setText(item.evaluateContent);
            ImageLoadingUtils.setImageCacheUrl(item.evaluateImage, item_wk_evaluate_header, R.drawable.icon_account_header);
            layout_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply page gets the lecture id and this comment's id under the keys
					// lecture_id and comment_id.
					Intent intent=new Intent(mContext, WkEvaluateReplayPage.class);
					Bundle b=new Bundle();
					b.putInt("lecture_id", lecture_id);
					b.putInt("comment_id", item.id);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
            // The four checks below cannot overlap, because role is either 1 or 2 and hasResponse
            // is either true or false. When none of them matches, the views keep the visibility
            // set in the layout.
            if(id==teacherId&&role==1&&item.hasResponse){
            	ToastUtils.setLog("登录人就是上传者且已经回复==== ");
				layout_reply.setVisibility(View.GONE);
				item_wk_evaluate_replycontent.setVisibility(View.VISIBLE);
				layout_delete.setVisibility(View.VISIBLE);
				item_wk_evaluate_replycontent.setText("[教师回复]:"+item.evaluateReply);
				layout_delete.setOnClickListener(this);
				// The position is stored as the tag so the Callback can tell from the View alone
				// which row's delete was pressed, for example tag 3 for the fourth row.
				layout_delete.setTag(position);
			}
			if(id==teacherId&&role==1&&!item.hasResponse){
				ToastUtils.setLog("登录人就是上传者且没有回复==== ");
				layout_reply.setVisibility(View.VISIBLE);
				item_wk_evaluate_replycontent.setVisibility(View.VISIBLE);
				item_wk_evaluate_replycontent.setText("[教师回复]:"+item.evaluateReply);
			}
			if(id==item.evaluateId&&role==2&&item.hasResponse){//有回复且登录人为评论者
				ToastUtils.setLog("登录人就是评论者且已回复==== ");
				layout_reply.setVisibility(View.GONE);
				item_wk_evaluate_replycontent.setVisibility(View.VISIBLE);
				layout_delete.setVisibility(View.VISIBLE);
				item_wk_evaluate_replycontent.setText("[教师回复]:"+item.evaluateReply);
				layout_delete.setOnClickListener(this);
				layout_delete.setTag(position);
			}
			if(id==item.evaluateId&&role==2&&!item.hasResponse){	//没有回复且登录人为评论者可以删除此评论
				ToastUtils.setLog("登录人就是评论者且没有回复==== ");
				layout_reply.setVisibility(View.GONE);
				layout_delete.setVisibility(View.VISIBLE);
				layout_delete.setOnClickListener(this);
				layout_delete.setTag(position);
			}
        }
		mHashMap.put(position, view);
		return view;
	}
	@Override
	public void notifyDataSetChanged() {
		// The map is cleared before the base call. Otherwise later bindView calls would return old
		// rows for positions whose items have changed.
		mHashMap.clear();
		super.notifyDataSetChanged();
	}
	/**
	 * 接口回调得到View
	 */
	public interface Callback {
		public void click(View v);
	}
	@Override
	public void onClick(View v) {
		// In this class only layout_delete views get this adapter as their listener, so each
		// forwarded click is a delete. mCallback must be non-null before such a click happens.
		mCallback.click(v);
	}

}
