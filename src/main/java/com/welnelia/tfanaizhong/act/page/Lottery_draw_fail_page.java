/*
 * Shows a failed lottery draw: the "count" and "time" strings from the Intent extras go into two
 * text views, and the left navigation button closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

public class Lottery_draw_fail_page extends BaseActPage{
	
	private TextView lucky_draw_fail_num,//你已参与第几次抽奖
		lucky_draw_fail_time;//运气不够，请明天再来
	private NavigationBarView headView;
	
	@Override
	public int setLayoutResId() {
		return R.layout.lottery_draw_fail;
	}
	
	@Override
	public void initView() {
		super.initView();
		// The starting Intent must carry extras. A missing key gives null, which leaves its text
		// view empty.
		String time = getIntent().getExtras().getString("time");
		String count = getIntent().getExtras().getString("count");
		
		headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        
        lucky_draw_fail_num = (TextView) findViewById(R.id.lucky_draw_fail_num);
        lucky_draw_fail_time = (TextView) findViewById(R.id.lucky_draw_fail_time);
        lucky_draw_fail_num.setText(count);
        lucky_draw_fail_time.setText(time);
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
	        
	        @Override
	        public void onRightClickListener() {
	        }
	        
	        @Override
	        public void onLeftClickListener() {
	        	Lottery_draw_fail_page.this.finish();
	        }
	    };
}
