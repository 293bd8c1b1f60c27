package com.welnelia.tfanaizhong;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.welnelia.tfanaizhong.act.page.HomePage;
import com.welnelia.tfanaizhong.act.page.LoginPage;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页
 */
public class WelcomeGuidancePage extends BaseActPage {
    /**
     * Pages of the guide, built only when no token is saved; stays null when the activity forwards
     * straight to the home page.
     */
    private List<View> list = null;
    private ImageView imageButton_viewpager_submit; // 最后一页的进入按钮
    private ViewPager viewPager_welcome;            // 滑动的图片
    /**
     * One indicator per entry of imgIds, taken from the children of layout_container; the disabled
     * one marks the current page.
     */
    private ImageView[] dots;
    /**
     * Its length sets both the page count and the dot count, so adding an image needs a matching
     * child in layout_container.
     */
    private int[] imgIds = {R.drawable.icon_welcome_guidance1, R.drawable.icon_welcome_guidance2, R.drawable.icon_welcome_guidance3};

    @Override
    public int setLayoutResId() {
        return R.layout.act_welcome_guidance_page;
    }

    @Override
    public void initView() {
        super.initView();

        viewPager_welcome = (ViewPager) this.findViewById(R.id.viewPager_welcome);
        // 如果没有登录token
        if (getToken().length() <= 1) {
            list = new ArrayList<View>();
            // Stops one short of imgIds because the last page is the inflated item_viewpager_last
            // layout. With three ids that gives two image pages plus one button page, three in
            // all, matching the three dots.
            for (int i = 0; i < imgIds.length - 1; i++) {
                ImageView imgObj = new ImageView(this);
                imgObj.setImageResource(imgIds[i]);
                list.add(imgObj); // 往list中添加数据
            }

            View lastPagerView = getLayoutInflater().inflate(R.layout.item_viewpager_last, null);
            list.add(lastPagerView);

            viewPager_welcome.setAdapter(new MyAdapter(list));
            // The listener indexes dots by page position. This stays in range because the page
            // count equals imgIds.length, and initDots runs below before any page change can
            // arrive.
            viewPager_welcome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                /**
                 * This method will be invoked when a new page becomes selected. Animation is not
                 * necessarily complete.
                 *
                 * @param position Position index of the new selected page.
                 */
                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < imgIds.length; i++) {
                        dots[i].setEnabled(true);
                    }
                    // 不同点下显示不同的图案
                    dots[position].setEnabled(false);
                }

                /**
                 * This method will be invoked when the current page is scrolled, either as part
                 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
                 *
                 * @param position             Position index of the first page currently being displayed.
                 *                             Page position+1 will be visible if positionOffset is nonzero.
                 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
                 * @param positionOffsetPixels Value in pixels indicating the offset from position.
                 */
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                /**
                 * Called when the scroll state changes. Useful for discovering when the user
                 * begins dragging, when the pager is automatically settling to the current page,
                 * or when it is fully stopped/idle.
                 *
                 * @param state The new scroll state.
                 * @see ViewPager#SCROLL_STATE_IDLE
                 * @see ViewPager#SCROLL_STATE_DRAGGING
                 * @see ViewPager#SCROLL_STATE_SETTLING
                 */
                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // 初始化首页下部圆点的函数
            initDots();
        } else {  // 已登录则直接跳转到主界面
            // finish removes the guide so that going back from the home page does not return here.
            Intent intent = new Intent(mContext, HomePage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 初始化首页下部圆点的函数
     */
    private void initDots() {
        // Assumes layout_container holds at least imgIds.length ImageView children. Fewer children
        // give a null, and another view type gives a ClassCastException.
        dots = new ImageView[imgIds.length];
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_container);
        for (int i = 0; i < imgIds.length; i++) {
            dots[i] = (ImageView) layout.getChildAt(i);
            dots[i].setEnabled(true);
            // The tag carries the page index, so every dot can use the same listener code.
            dots[i].setTag(Integer.valueOf(i));
            dots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 实现不同图片的移动
                    viewPager_welcome.setCurrentItem( ( (Integer) v.getTag()).intValue());
                }
            });
        }
        // Page 0 is shown first, so its dot starts in the selected state.
        dots[0].setEnabled(false);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.imageButton_viewpager_submit: // 最后一页的进入按钮
                // The token is read again here instead of reusing the check made in initView.
                if (getToken().length() > 1) { // 登陆直接进入首页
                    Intent intent = new Intent(mContext, HomePage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginPage.class);
                    startActivity(intent);
                }

                // Called right after startActivity so that the animation applies to this
                // transition.
                overridePendingTransition(R.anim.main_into_the,R.anim.main_out_the);
                // Closing the guide keeps it out of the back stack.
                finish();
                break;
        }
    }

    class MyAdapter extends PagerAdapter {

        private List<View> list = null;

        public MyAdapter(List<View> list) {
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page view is reused and a View can have only one parent. destroyItem must
            // detach it before the pager asks for this position again, or addView throws
            // IllegalStateException.
            container.addView(list.get(position));
            return list.get(position);
        }

        /**
         * Remove a page for the given position. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }
    }

    /**
     * 获取保存的登录token
     */
    private String getToken() {
        // The cast assumes the "token" entry was stored as a String.
        return (String) SharePreferencesUtils.getData(mContext, "token", "");
    }

    /**
     * 屏蔽Home键和返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so the back key does nothing on this page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so JPush sees matching resume and pause calls for this
        // page.
        JPushInterface.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }
}
