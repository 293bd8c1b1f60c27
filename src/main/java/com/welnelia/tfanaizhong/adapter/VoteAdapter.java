/*
 * Fills vote rows with a date, a title and a voted or not-voted label. The flags value passed at
 * construction decides whether the label is shown. Views are kept in a weak map by position and
 * rebound on every call.
 */
package com.welnelia.tfanaizhong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.VoteItem;

import java.util.List;
import java.util.WeakHashMap;

@SuppressLint("ResourceAsColor")
public class VoteAdapter extends BaseListAdapter<VoteItem> {

	private WeakHashMap<Integer, View> mHashMap=new WeakHashMap<Integer, View>();
	/**
	 * When this equals 2, every row hides the vote-state label; any other value shows it.
	 */
	private int flags;

	public VoteAdapter(Context context,List<VoteItem> dataList,int flags) {
		super(context, dataList);
		this.flags=flags;
	}
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view=mHashMap.get(position);
		if (view==null) {
			view=mInflater.inflate(R.layout.item_vote, null);
		}
		TextView tv_time=ViewHolder.get(view, R.id.voteTime_tv);// 时间
		TextView tv_state=ViewHolder.get(view, R.id.voteState_tv);// 是否投票状态
		TextView tv_title=ViewHolder.get(view, R.id.voteName_tv);// 标题
		
		VoteItem vote=getList().get(position);
		if (flags==2) {
			tv_state.setVisibility(View.GONE);
		}else {
			tv_state.setVisibility(View.VISIBLE);
		}
		
		// A voted item shows its check date and a voted label in one color. Otherwise the row
		// shows the creation date and a not-voted label in another color. Both dates are cut to
		// the text before the first space.
		if (vote.isVote) {
			tv_time.setText(vote.checkDate.split(" ")[0]);
			tv_state.setTextColor(Color.parseColor("#28a926"));
			tv_state.setText("已投票");
		}else {
			tv_time.setText(vote.creatDate.split(" ")[0]);
			tv_state.setTextColor(Color.parseColor("#FF5A5C"));
			tv_state.setText("未投票");
		}
		
		tv_title.setText(vote.title);
		
		mHashMap.put(position, view);

		return view;
	}
}
