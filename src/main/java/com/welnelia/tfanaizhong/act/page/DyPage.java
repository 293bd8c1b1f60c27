/*
 * Hosts two DyListPage fragments in a ViewPager, with a two-button RadioGroup kept in step with
 * the pager. Checking a button moves the pager, and swiping the pager checks the matching button.
 * Both paths update radioFlags, which decides whether the navigation bar's right button opens the
 * discipline add page or the hygiene add page. The fragment list starts empty when the adapter is
 * attached and is filled afterwards in initData.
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
import com.welnelia.tfanaizhong.fragment.DyListPage;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 纪律&卫生主界面
 */
public class DyPage extends FragmentActivity{
	private NavigationBarView headView;
	private RadioGroup radioGroup;
	private ViewPager dyPager;
	private DyListPage jlFragment;//纪律fragment
	private DyListPage wsFragment;//卫生fragment
	private FragmentAdapter pageAdapter;
	/**
	 * Owned by this activity and shared with FragmentAdapter. initData appends to it after the
	 * adapter is created, then notifies the adapter.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Pager index 0 maps to radioFlags 0 (discipline), and index 1 maps to radioFlags 1 (hygiene).
	 */
	private int radioFlags;//0纪律 1卫生
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.act_dy_page);  
		ExitApplication.getInstance().addActivity(this); 
		// initView must run before initData, because initData calls
		// pageAdapter.notifyDataSetChanged() and pageAdapter is created in initView.
		initView();
		initData();
	}
	

	public void initView() {
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The navigation bar's role comes from the stored "role" preference and defaults to 0 when
		// none is saved.
		headView.setRole((Integer)SharePreferencesUtils.getData(this, "role", 0));
		radioGroup = (RadioGroup)findViewById(R.id.dyRadio_rg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		dyPager = (ViewPager)findViewById(R.id.dyPager);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		dyPager.setAdapter(pageAdapter);
		dyPager.setOnPageChangeListener(onPageChangeListener);
		dyPager.setCurrentItem(0);
	}

	private void initData(){
		//创建列表
		jlFragment = DyListPage.newInstance("", 1);
		fragments.add(jlFragment);
		wsFragment = DyListPage.newInstance("", 2);
		fragments.add(wsFragment);
		pageAdapter.notifyDataSetChanged();
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
			// With radioFlags 0 (discipline tab) the right button opens DisciplineAddPage. With
			// any other value it opens HygieneAddPage.
			if(radioFlags == 0){//纪律
				ToastUtils.setLog("radioFlags  "+radioFlags);
				Intent intent = new Intent(DyPage.this, DisciplineAddPage.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(DyPage.this, HygieneAddPage.class);
				startActivity(intent);
			}
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two known button ids change state. Checking dyRadio2_rb, for example, sets
			// radioFlags to 1 and shows pager page 1.
			switch (checkedId) {
			case R.id.dyRadio1_rb:
				radioFlags = 0;
				dyPager.setCurrentItem(0);
				break;
			case R.id.dyRadio2_rb:
				radioFlags = 1;
				dyPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
			if(position == 0){
				radioFlags = 0;
			}else{
				radioFlags = 1;
			}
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
