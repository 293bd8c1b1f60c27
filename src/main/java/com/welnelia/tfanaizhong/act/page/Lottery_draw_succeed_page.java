/*
 * Shows the result screen for a successful lottery draw. initView reads the "time" and "count"
 * string extras from the launching Intent and writes them into two TextViews. The navigation bar's
 * left button closes the screen.
 */
package com.welnelia.tfanaizhong.act.page;

import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

public class Lottery_draw_succeed_page extends BaseActPage {
	private NavigationBarView headView;
	private TextView lucky_draw_succeed_num,lucky_draw_succeed_time;

	@Override
	public int setLayoutResId() {
		return R.layout.lucky_draw_succeed; // 返回主布局ID
	}

	@Override
	public void initView() {
		super.initView();
		// The launching Intent must carry an extras Bundle; both values are read as strings, so a
		// count passed as an int would not be found here.
		String time=this.getIntent().getExtras().getString("time");
		String count=this.getIntent().getExtras().getString("count");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		lucky_draw_succeed_num=(TextView)findViewById(R.id.lucky_draw_succeed_num);
		lucky_draw_succeed_time=(TextView)findViewById(R.id.lucky_draw_succeed_time);
		lucky_draw_succeed_num.setText(count);
		lucky_draw_succeed_time.setText(time);
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			// Only the left bar button acts; it ends this activity and returns to the previous
			// screen.
			finish();
		}
	};
}
