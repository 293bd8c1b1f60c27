/*
 * Acts as a menu with three tappable rows, each opening one of the bean help pages. The layout ids
 * are mapped to page classes in a single click listener, and the navigation bar's left button
 * closes the menu.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * account --> aboutbean
 *
 */
public class AccountAboutBean extends BaseActPage{
	private NavigationBarView headView;
	private RelativeLayout whatBtn;
	private RelativeLayout howBtn;
	private RelativeLayout ruleBtn;
	@Override
	public int setLayoutResId() {
		return R.layout.act_account_about_bean;
	}
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		whatBtn = (RelativeLayout) findViewById(R.id.aboutBean_what);
		// All three rows share one listener, which tells them apart by view id.
		whatBtn.setOnClickListener(onClickListener);
		howBtn = (RelativeLayout) findViewById(R.id.aboutBean_how);
		howBtn.setOnClickListener(onClickListener);
		ruleBtn = (RelativeLayout) findViewById(R.id.aboutBean_rule);
		ruleBtn.setOnClickListener(onClickListener);
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
		}
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each id starts a new page without finishing this one, so going back returns here; an
			// id not listed does nothing.
			switch (v.getId()) {
			case R.id.aboutBean_what:
				Intent whatIntent = new Intent(mContext,AboutWhatBeanPage.class);
				startActivity(whatIntent);
				break;
			case R.id.aboutBean_how:
				Intent howIntent = new Intent(mContext,AboutHowBeanPage.class);
				startActivity(howIntent);
				break;
			case R.id.aboutBean_rule:
				Intent ruleIntent = new Intent(mContext,AboutRuleBeanPage.class);
				startActivity(ruleIntent);
				break;
			}
		}
	};
}
