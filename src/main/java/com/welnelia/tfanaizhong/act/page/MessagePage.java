/*
 * Hosts two MessageListPage fragments in a ViewPager and keeps them in sync with a two-button
 * RadioGroup. onCreate runs initView, which binds the pager to an adapter over the still-empty
 * fragments list, and then initData, which adds the fragments and notifies the adapter. Choosing a
 * radio button moves the pager, and swiping checks the radio button at the same index. Opening the
 * page also clears the home screen "tips" flag.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.fragment.FragmentSchool;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 信息页面
 */

public class MessagePage extends FragmentActivity  {
	
	private int flags;
	private 	   NavigationBarView headView;
	private		List<Fragment> fragments = new ArrayList<Fragment>();
	private		RadioGroup radioGroup;
	private 	ViewPager mPager;
	private		FragmentAdapter pageAdapter;

	private 		MessageListPage fasFragment;
	private 		MessageListPage jiesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_message_page);
		// Registers this activity with the ExitApplication singleton alongside the other open
		// activities.
		ExitApplication.getInstance().addActivity(this);
		initView();	
		initData();
	}
	
    
    public void initView() {
    	
    	this.flags = getIntent().getIntExtra("flags", 0);
    	headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The title comes from the "title" extra supplied by the caller.
		headView.setTitleText(getIntent().getStringExtra("title"));
		
		//清除首页“小红点”提示
		SharePreferencesUtils.saveData(this, "tips", false);
		// The flag is saved first; the static FragmentSchool.setTipsView call is made only when
		// ExitApplication reports a registered activity.
		if(ExitApplication.getInstance().getActivity()!=null){
			FragmentSchool.setTipsView(false);
		}
		 radioGroup = (RadioGroup) findViewById(R.id.messageRadio_rg);
		 radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);		 
		 ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		 mPager = (ViewPager) findViewById(R.id.pager);
		 // The adapter shares the fragments list, which is still empty here; initData fills it and
		 // calls notifyDataSetChanged.
		 pageAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		 
		 mPager.setAdapter(pageAdapter);
		 mPager.setOnPageChangeListener(onPageChangeListener);
		 mPager.setCurrentItem(0);
    }
    private void  initData(){
    	
    	
    	// Pager index 0 holds type 1 and index 1 holds type 2; this order must match the
    	// RadioGroup children, since both listeners map between them by index.
    	jiesFragment=  MessageListPage.newInstance("",1);
    	fragments.add(jiesFragment);
    	fasFragment=  MessageListPage.newInstance("",2);
    	fragments.add(fasFragment);
    	
    	
    	pageAdapter.notifyDataSetChanged();
    	
    	
    	
    }
    
    
	/**
	 * @Description 界面跳转
	 */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
			Intent intent = new Intent(MessagePage.this, MessageNoticePage.class);
			startActivity(intent);
        }
        
        @Override
        public void onLeftClickListener() {
        	
        	MessagePage.this.finish();
        }
    };
    /**
	 * @Description 监听选中，并切换页面
	 */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Maps each radio button id to a page index; any other id is ignored.
			switch (checkedId) {
			case R.id.messageRadio1_rb:
				mPager.setCurrentItem(0);
				
				break;
			case R.id.messageRadio2_rb:
				mPager.setCurrentItem(1);

				break;
			}
		}
	};
	/**
	 * @Description ViewPager滑动监听
	 */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		// Uses the page position as a child index, so the RadioGroup's children must all be
		// RadioButtons in page order. Checking one re-enters onCheckedChanged, which selects the
		// page already shown.
		@Override
		public void onPageSelected(int position) {
			((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	@Override
	public void finish() {
		super.finish();
	}
}
