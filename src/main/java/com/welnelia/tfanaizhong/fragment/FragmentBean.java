/*
 * Hosts a four-page ViewPager under a navigation bar and a radio group, and keeps the checked
 * radio button and the current page in step. Checking a button moves the pager, and selecting a
 * page checks the button at the same child index. The pages are AllFragment, DianzFragment,
 * WentFragment and TusFragment, added in that order so their positions match the buttons. The
 * bar's right button opens MyBeanPage and the left one finishes the host activity.
 */
package com.welnelia.tfanaizhong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.MyBeanPage;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

public class FragmentBean extends Fragment {

	private NavigationBarView headView;
	private RadioGroup radioGroup;
	private ViewPager beanmall_pager;

	// ViewPager 相关
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	Fragment allFragment;
	Fragment dianzFragment;
	Fragment wentFragment;
	Fragment tusFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs before InitViewPager, so the first button is checked before the pager has
		// an adapter; InitViewPager then selects page 0 itself.
		View view = inflater.inflate(R.layout.fragment_bean, container, false);
		initView(view);
		InitViewPager(view);
		return view;
	}

	/**
	 * 
	 * Description: 初始化控件
	 * 
	 */
	private void initView(View parentView) {
		headView = (NavigationBarView) parentView.findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		radioGroup = (RadioGroup) parentView.findViewById(R.id.beanRadio_rg);
		beanmall_pager = (ViewPager) parentView
				.findViewById(R.id.beanmall_pager);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// 默认第一个
		RadioButton button = (RadioButton) radioGroup.getChildAt(0);
		button.setChecked(true);
	}

	/**
	 * 
	 * Description: 适配器初始化
	 * 
	 */
	private void InitViewPager(View parentView) {
		// The list is rebuilt on each call, so creating the view again does not add the four pages
		// to it a second time.
		fragmentsList = new ArrayList<Fragment>();
		allFragment = new AllFragment();
		dianzFragment = new DianzFragment();
		wentFragment = new WentFragment();
		tusFragment = new TusFragment();
		fragmentsList.add(allFragment);
		fragmentsList.add(dianzFragment);
		fragmentsList.add(wentFragment);
		fragmentsList.add(tusFragment);
		beanmall_pager.setAdapter(new FragmentAdapter(
				getChildFragmentManager(), fragmentsList));
		beanmall_pager.setOnPageChangeListener(onPageChangeListener);
		beanmall_pager.setCurrentItem(0);
	}

	/**
	 * Description: 导航栏监听
	 */
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
			Intent intent = new Intent(getActivity(), MyBeanPage.class);
			startActivity(intent);
		}

		@Override
		public void onLeftClickListener() {
			getActivity().finish();
		}
	};

	/**
	 * Description: Radio监听
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

			// Button ids map to fixed pages 0 to 3; any other id is ignored.
			switch (checkId) {
			case R.id.beanRadio1_rb:
				beanmall_pager.setCurrentItem(0);
				break;
			case R.id.beanRadio2_rb:
				beanmall_pager.setCurrentItem(1);
				break;
			case R.id.beanRadio3_rb:
				beanmall_pager.setCurrentItem(2);
				break;
			case R.id.beanRadio4_rb:
				beanmall_pager.setCurrentItem(3);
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
			// The page index is used as the child index, so the radio group's children must be the
			// four buttons in page order.
			RadioButton radioButton = (RadioButton) radioGroup
					.getChildAt(position);
			radioButton.setChecked(true);
		}
	};

}
