/*
 * Shows the user's leave requests in a swipeable pager, with a radio-button bar kept in step with
 * the current page. The pager adapter holds the same fragment list that initData fills after the
 * adapter is attached. Users with role 1 get a second, audit page (type 2) and the switching bar;
 * everyone else gets only the application page (type 1), and the bar is hidden. The navigation
 * bar's left button closes the screen and its right button opens VacatePage.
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
import com.welnelia.tfanaizhong.fragment.VacateListPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假
 * 我的请假列表页
 */
public class VacateMyPage extends BaseFragmentActPage {

    private NavigationBarView headView;
    private RadioGroup radioGroup;
    private ViewPager mPager;
    /**
     * Shared with pageAdapter by reference; it stays empty until initData adds the pages.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentAdapter pageAdapter;
    /**
     * fromFragment is always page 0 (type 1); toFragment is page 1 (type 2) and is created only
     * when role is 1.
     */
    private VacateListPage fromFragment,toFragment;

    @Override
    public int setLayoutResId() {
        return R.layout.act_vacate_my_page;
    }

    @Override
    public void initView() {
        headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        radioGroup = (RadioGroup) findViewById(R.id.vacateRadio_rg);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        mPager = (ViewPager) findViewById(R.id.pager);
        pageAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(pageAdapter);
        mPager.setOnPageChangeListener(onPageChangeListener);// 页面变化时的监听器
        mPager.setCurrentItem(0);// 第一个页面为首页
        // Must run after pageAdapter and radioGroup are assigned, since initData uses both.
        initData();
    }

    public void initData() {
        //发出去 申请 1 , 收回来 审核 2
        fromFragment = VacateListPage.newInstance("",1);
        fragments.add(fromFragment);
        if (role==1){
            toFragment = VacateListPage.newInstance("",2);
            fragments.add(toFragment);
        }else {
            //只有申请列表时隐藏切换栏
            radioGroup.setVisibility(View.GONE);
        }
        // The adapter got this list while it was still empty, so it must be told the new page
        // count (1 or 2) before the pager shows anything.
        pageAdapter.notifyDataSetChanged();//刷新fragment 页面
    }

    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
            Intent intentVacate = new Intent(mContext, VacatePage.class);
            startActivity(intentVacate);
        }

        @Override
        public void onLeftClickListener() {
            finish();
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Button IDs map to fixed pager indexes; index 1 exists only for role 1, and otherwise
            // the bar is hidden.
            switch (checkedId) {
                case R.id.vacateLaunch_rb:
                    mPager.setCurrentItem(0);
                    break;

                case R.id.vacateAudit_rb:
                    mPager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The page index is used directly as a RadioGroup child index, so the button order must
        // match the page order: swiping to page 1 checks the second button.
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
