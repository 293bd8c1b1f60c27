/*
 * Hosts a four-tab screen in which a RadioGroup and a ViewPager stay in step, each tab page being
 * a BeanListPage built with an empty first argument and a second argument from 1 to 4. onCreate
 * sets up the views first; initData then fills the fragment list handed to the adapter and
 * notifies it, so the pager starts with no pages and gets all four at once. Checking a radio
 * button moves the pager to the matching index, and selecting a page checks the radio child at
 * that index, so child order in the group must match page order. The navigation bar's right button
 * opens MyBeanPage and its left button closes the screen.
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
import com.welnelia.tfanaizhong.fragment.BeanListPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

public class BeanMallPage extends FragmentActivity {
    private NavigationBarView headView;
    private RadioGroup radioGroup;

    private ViewPager mPager;// 页卡内容
    private FragmentAdapter pageAdapter;
    /**
     * One tab page per category, in pager order 0 to 3, created with second arguments 1 to 4.
     */
    private BeanListPage allFragment, dianzFragment, wentFragment, tusFragment;
    /**
     * List backing the pager adapter; it is empty when the adapter is built and is filled
     * afterwards by initData.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * initView must run before initData, because initData calls notifyDataSetChanged on the
     * adapter that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_beanmall_page);
        ExitApplication.getInstance().addActivity(this);
        initView();
        initData();
    }
    public void initView() {
        headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        radioGroup = (RadioGroup) findViewById(R.id.beanRadio_rg);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        mPager = (ViewPager) findViewById(R.id.beanmall_pager);
        pageAdapter = new FragmentAdapter(
                getSupportFragmentManager(), fragments);
        mPager.setAdapter(pageAdapter);
        mPager.setOnPageChangeListener(onPageChangeListener);
        mPager.setCurrentItem(0);
    }
    private void initData() {
        allFragment = BeanListPage.newInstance("", 1);
        fragments.add(allFragment);
        dianzFragment = BeanListPage.newInstance("", 2);
        fragments.add(dianzFragment);
        wentFragment = BeanListPage.newInstance("", 3);
        fragments.add(wentFragment);
        tusFragment = BeanListPage.newInstance("", 4);
        fragments.add(tusFragment);
        pageAdapter.notifyDataSetChanged();
    }
    @Override
    public void finish() {
        super.finish();
    }
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener=new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
            Intent intent=new Intent(BeanMallPage.this,MyBeanPage.class);
            startActivity(intent);
        }
        @Override
        public void onLeftClickListener() {
            finish();
        }
    };
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                // Maps each of the four radio ids to page indexes 0 to 3; any other id leaves the
                // pager where it is.
                case R.id.beanRadio1_rb: mPager.setCurrentItem(0);break;
                case R.id.beanRadio2_rb: mPager.setCurrentItem(1);break;
                case R.id.beanRadio3_rb: mPager.setCurrentItem(2);break;
                case R.id.beanRadio4_rb: mPager.setCurrentItem(3);break;
            }
        }
    };
    private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
        // Looks the button up by child position, so a swipe to page 2 checks the third child; the
        // group's first four children must be the radio buttons in page order.
        @Override
        public void onPageSelected(int value) {
            ((RadioButton)radioGroup.getChildAt(value)).setChecked(true);
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
