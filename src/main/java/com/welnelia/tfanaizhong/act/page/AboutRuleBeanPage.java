/*
 * Shows the bean rule help page in a WebView. It uses the same layout and view ids as the other
 * bean help pages and sets its own title, and only the left bar button does anything.
 */
package com.welnelia.tfanaizhong.act.page;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * account--> aboutbean--> ruleofbean
 *
 */
public class AboutRuleBeanPage extends BaseActPage{
	private NavigationBarView headView;
	private WebView webView;
	private String link = "https://www.app-server.example/mobile/shop/help/rule";
	@Override
	public int setLayoutResId() {
		return R.layout.act_account_about_whatbean;
	}
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		// The title is set in code because the layout is shared with the what and how pages.
		headView.setTitleText(getResources().getString(R.string.title_about_rulebean_txt));
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		webView = (WebView) findViewById(R.id.whatbean);
		// Scripts need to be on before loadUrl for the first page to run them.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());    //防止加载网页时调起系统浏览器
		webView.setWebChromeClient(new WebChromeClient());  		    //显示进度条
		webView.loadUrl(link);
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {

		}
		
		@Override
		public void onLeftClickListener() {
			// The back button just closes this page; nothing is returned to the caller.
			finish();
		}
	};
}
