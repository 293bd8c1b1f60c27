/*
 * Shows repair records as two swipeable list pages whose tab buttons and pager stay in step with
 * each other. initView wires the header, radio group and ViewPager, then initData creates the two
 * RepairsListPage fragments and adds them to the list the adapter already holds. Checking a radio
 * button moves the pager, and selecting a page checks the radio button at the same child index, so
 * the button order in the layout must match the fragment order.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentActPage;
import com.welnelia.tfanaizhong.fragment.RepairsListPage;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * RepairsPage 报修记录页面
 */
public class RepairsPage extends BaseFragmentActPage {
	private NavigationBarView headView;									//头部布局
	private RadioGroup radioGroup;										//分页选择
	private ViewPager mPager;
	private FragmentAdapter pageAdapter;
	/**
	 * Shared by reference with pageAdapter, so fragments added here only appear once the adapter
	 * is notified.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private RepairsListPage doingFragment,doneFragment;
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_repairs_page;
	}

	@Override
	public void initView() {
		headView = (NavigationBarView)findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The role is read from shared preferences, with 0 when none has been saved.
		headView.setRole((Integer)SharePreferencesUtils.getData(this,"role",0));
		radioGroup = (RadioGroup) findViewById(R.id.radio_rg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		mPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
		mPager.setAdapter(pageAdapter);
		mPager.setOnPageChangeListener(onPageChangeListener);
		mPager.setCurrentItem(0);
		initData();
	}
	
	private void initData(){
		// The second argument picks which list each page loads: 1 for the first tab and 2 for the
		// second. The empty string is passed as it stands.
		doingFragment = RepairsListPage.newInstance("",1);
		fragments.add(doingFragment);
		doneFragment = RepairsListPage.newInstance("",2);
		fragments.add(doneFragment);
		// Needed because the fragments were added after setAdapter; without it the pager would
		// keep showing no pages.
		pageAdapter.notifyDataSetChanged();
	}
	
	/**headerview onclick*/
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener(){
		
		@Override
		public void onLeftClickListener() {
			finish();
		}

		@Override
		public void onRightClickListener() {
			// The right header button opens the form for adding a repair.
			Intent intent = new Intent(RepairsPage.this, RepairsAddPage.class);
			startActivity(intent);
		}

	};
	
	/**OnCheckedChangeListener*/
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
		   		   case R.id.radio1_rb:
		   			   mPager.setCurrentItem(0);
		   			   break;
		   		  
		   		   case R.id.radio2_rb:
		   			   mPager.setCurrentItem(1);
		   			   break;
		   		  
		   	 }
		}
	};
	
	/**OnPageChangeListener*/
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		// The selected page index is used directly as a radio group child index, so swiping to
		// page 1 checks the second button.
		@Override
			public void onPageSelected(int arg0) {
				((RadioButton) radioGroup.getChildAt(arg0)).setChecked(true);
			}
	};
	
	
}
