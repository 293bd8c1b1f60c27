/*
 * Shows the user's collected items on three ViewPager pages kept in step with a RadioGroup of
 * three buttons. initView wires the navigation bar, checks the first button and only then builds
 * the pager. Checking a button moves the pager to that button's index, and selecting a page checks
 * the button at the same child index. The two listeners feed each other, but the loop ends because
 * checking an already checked button, or selecting the page already shown, fires no further
 * change.
 */
package com.welnelia.tfanaizhong.act.page;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentActPage;
import com.welnelia.tfanaizhong.fragment.KjCollectFragment;
import com.welnelia.tfanaizhong.fragment.TkCollectFragment;
import com.welnelia.tfanaizhong.fragment.WkCollectFragment;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：课件、题库、微课三个收藏列表分页显示
 */
public class MyCollectPage extends BaseFragmentActPage {
	private NavigationBarView headView;
	private RadioGroup radioGroup;
	private ViewPager collectPager;
	private FragmentAdapter pageAdapter;
	/**
	 * Position in this list is the page index and must match the button order in collectRadio_bg:
	 * pages 0, 1 and 2 pair with the Kj, Tk and Wk buttons.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private KjCollectFragment kjCollectFragment;//课件收藏
	private TkCollectFragment tkCollectFragment;//题库收藏
	private WkCollectFragment wkCollectFragment;//微课收藏

	@Override
	public int setLayoutResId() {
		return R.layout.act_my_collect_page;
	}

	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.collectTop_nv);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		// The pager is found first, because checking a button already switches pages.
		collectPager = (ViewPager) findViewById(R.id.collectPager);
		radioGroup = (RadioGroup) findViewById(R.id.collectRadio_bg);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// 默认第一个
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		initViewPager();
	}

	/**
	 * 适配器初始化，顺序与三个按钮一致
	 */
	private void initViewPager() {
		kjCollectFragment = new KjCollectFragment();
		tkCollectFragment = new TkCollectFragment();
		wkCollectFragment = new WkCollectFragment();
		fragments.add(kjCollectFragment);
		fragments.add(tkCollectFragment);
		fragments.add(wkCollectFragment);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		collectPager.setAdapter(pageAdapter);
		collectPager.setOnPageChangeListener(onPageChangeListener);
		// After setAdapter, page 0 is already the current page, so this agrees with the first
		// button checked in initView.
		collectPager.setCurrentItem(0);
	}

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			// The left button closes the page; the right button does nothing.
			finish();
		}
	};

	/**
	 * Radio监听
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id not listed leaves the page unchanged. Example: checking collectRadioTk_rb
			// moves the pager to page 1, whose onPageSelected re-checks that same button, which
			// changes nothing.
			switch (checkedId) {
			case R.id.collectRadioKj_rb:
				collectPager.setCurrentItem(0);
				break;
			case R.id.collectRadioTk_rb:
				collectPager.setCurrentItem(1);
				break;
			case R.id.collectRadioWk_rb:
				collectPager.setCurrentItem(2);
				break;
			}
		}
	};

	/**
	 * ViewPager监听
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// getChildAt(position) assumes the group's children are the radio buttons in page order;
		// any other child type at that index would fail the cast.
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
