/*
 * Shows a vote list screen: a ViewPager holds one VoteListPage for any role, plus a second one
 * when role is 1. initView wires the navigation bar, the radio group and the pager, giving the
 * adapter the fragments list while it is still empty. initDatas then creates the pages, adds them
 * to that list and notifies the adapter. Two listeners mirror tab checks and pager swipes onto
 * each other, so the radio button index and the page index stay in step.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentActPage;
import com.welnelia.tfanaizhong.fragment.VoteListPage;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

public class VotePage extends BaseFragmentActPage {
	private NavigationBarView headView;
	private RadioGroup radioGroup;
	private ViewPager mPager;
	/**
	 * Handed to the adapter in initView while empty; only initDatas fills it.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentAdapter pageAdapter;
	private VoteListPage doingFragment,doneFragment;
	@Override
	public int setLayoutResId() {
		return R.layout.act_vote_page;
	}
	@Override
	public void initView() {
		super.initView();
		ToastUtils.setLog("111111");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		headView.setRole(role);
		radioGroup = (RadioGroup) findViewById(R.id.radio_rg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		//初始化viewpager
		mPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
		mPager.setAdapter(pageAdapter);
		mPager.setOnPageChangeListener(onPageChangeListener);
		mPager.setCurrentItem(0);
		ToastUtils.setLog("22222");
	}

	@Override
	public void initDatas() {
		// Uses radioGroup and pageAdapter set up in initView, so it must run after initView. The
		// second argument picks the list kind: 1 for the first page, 2 for the second.
		doingFragment = VoteListPage.newInstance("", 1);
		fragments.add(doingFragment);
		if(role==1){
			doneFragment = VoteListPage.newInstance("", 2);
			fragments.add(doneFragment);
		}else{
			radioGroup.setVisibility(View.GONE);
		}
		// Needed because the pages were added after the adapter was set on the pager.
		pageAdapter.notifyDataSetChanged();
	}

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
			Intent intent = new Intent(VotePage.this,VoteAddPage.class);
			startActivity(intent);
		}
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio ids map to pager indices: radio1_rb to 0, radio2_rb to 1; any other id changes
			// nothing.
			switch (checkedId) {
			case R.id.radio1_rb:
				mPager.setCurrentItem(0);
				break;
			case R.id.radio2_rb:
				mPager.setCurrentItem(1);
				break;
				default:break;
			}
		}
	};
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
