/*
 * Shows the result of one vote, which arrives as a VoteItem under the "vote" extra of the starting
 * Intent. initView reads it and fills the title and the creator line ("<creator>发起投票").
 * addOptionsView then inflates one row per option into contentView. Each row's progress bar is
 * scaled against the vote's total count, so bar lengths compare options by their share of all
 * votes.
 */
package com.welnelia.tfanaizhong.act.page;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.VoteItem;
import com.welnelia.tfanaizhong.bean.VoteOptionsItem;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

public class VoteResultPage extends BaseActPage {
	private VoteItem voteItem;
	/**
	 * Replaced by voteItem.options in initView; this empty list only stands until then.
	 */
	private List<VoteOptionsItem> options=new ArrayList<VoteOptionsItem>();
	private NavigationBarView headView;
	private TextView titleTv,infoTv;
	private LinearLayout contentView;
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_vote_result_page;
	}
	@Override
	public void initView() {
		super.initView();
		// The activity must be started with a VoteItem under the key "vote"; the title, the
		// creator and the options all come from it.
		voteItem = (VoteItem) getIntent().getSerializableExtra("vote");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		titleTv = (TextView) findViewById(R.id.voteTitle_tv);
		titleTv.setText(voteItem.title);
		infoTv = (TextView) findViewById(R.id.voteInfo_tv);
		infoTv.setText(voteItem.creater+"发起投票");
		
		contentView = (LinearLayout) findViewById(R.id.voteContent_line);
		options=voteItem.options;
		addOptionsView();
	}
	private void addOptionsView(){
		// Clears earlier rows so that a repeated call does not stack duplicate rows.
		contentView.removeAllViews();
		for(int i=0;i<options.size();i++){
			View mView = LayoutInflater.from(this).inflate(R.layout.item_vote_result, null);
			TextView titleTv = (TextView) mView.findViewById(R.id.optionsName_tv);
			TextView numTv = (TextView) mView.findViewById(R.id.optionsNum_tv);
			TextView positionTv = (TextView) mView.findViewById(R.id.optionsPosition_tv);
			ProgressBar progressBar=(ProgressBar) mView.findViewById(R.id.progressBar);
			VoteOptionsItem item = options.get(i);
			// The rank is 1-based: the first option shows "1", the third shows "3".
			positionTv.setText(i+1+"");
			titleTv.setText(item.title);
			numTv.setText(item.count+"票");
			//progressBar
			progressBar.setMax(voteItem.count);
			progressBar.setProgress(item.count);
			contentView.addView(mView);
		}
	}
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		// No action for the right button on this screen; the left button closes it.
		@Override
		public void onRightClickListener() {
		}
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
}
