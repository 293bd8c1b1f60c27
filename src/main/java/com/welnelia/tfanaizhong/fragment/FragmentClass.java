/*
 * Shows class pages in a ViewPager with a radio group as tabs, set up by role. When role is 1, the
 * radio group stays visible and there are three pages: KjClassFragment, TkClassFragment and
 * WkClassFragment. For any other role, the group is hidden and WkClassFragment is the only page.
 * Radio checks and page selection keep each other in step by index.
 */
package com.welnelia.tfanaizhong.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentClass extends BaseFragmentPage {

	private RadioGroup radioGroup;
	private ViewPager cPager;

	// ViewPager 相关
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	Fragment kjClassFragment;
	Fragment tkClassFragment;
	Fragment wkClassFragment;

	@Override
	public int setLayoutRes() {
		return R.layout.fragment_class;
	}

	@Override
	public void initView() {
		ToastUtils.setLog("FragmentClass===== " + role);
		radioGroup = (RadioGroup) mView.findViewById(R.id.classRadio_bg);
		cPager = (ViewPager) mView.findViewById(R.id.cPager);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// 默认第一个
		if (role == 1) {
			RadioButton rButton = (RadioButton) radioGroup.getChildAt(0);
			rButton.setChecked(true);
		} else {
			radioGroup.setVisibility(View.GONE);
			RadioButton button = (RadioButton) radioGroup.getChildAt(2);
			button.setChecked(true);
		}
		// The pages are built after the radio state is set, and InitViewPager then selects page 0
		// explicitly.
		InitViewPager();
	}

	/**
	 * 
	 * Description: 适配器初始化
	 * 
	 */
	private void InitViewPager() {
		fragmentsList = new ArrayList<Fragment>();
		kjClassFragment = new KjClassFragment();
		tkClassFragment = new TkClassFragment();
		wkClassFragment = new WkClassFragment();
		// For roles other than 1, WkClassFragment is the single page and sits at index 0.
		if (role == 1) {
			fragmentsList.add(kjClassFragment);
			fragmentsList.add(tkClassFragment);
			fragmentsList.add(wkClassFragment);
		} else {
			fragmentsList.add(wkClassFragment);
		}
		cPager.setAdapter(new FragmentAdapter(getChildFragmentManager(),
				fragmentsList));
		cPager.setOnPageChangeListener(onPageChangeListener);
		cPager.setCurrentItem(0);
	}

	/**
	 * Description: Radio监听
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

			// Ids map to pages 0 to 2, which all exist only when role is 1.
			switch (checkId) {
			case R.id.classRadioKj_rb:
				cPager.setCurrentItem(0);
				break;
			case R.id.classRadioTk_rb:
				cPager.setCurrentItem(1);
				break;
			case R.id.classRadioWk_rb:
				cPager.setCurrentItem(2);
				break;
			}
		}
	};

	/**
	 * Description: ViewPager监听
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffSet,
				int positionOffSetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The page index is used as the child index, so button order must match page order.
			RadioButton radioButton = (RadioButton) radioGroup
					.getChildAt(position);
			radioButton.setChecked(true);
		}
	};

}
