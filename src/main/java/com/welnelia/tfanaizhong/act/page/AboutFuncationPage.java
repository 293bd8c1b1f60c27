/*
 * Shows the app's feature description page in a WebView under the navigation bar, where the left
 * button closes the page and the right one does nothing.
 */
package com.welnelia.tfanaizhong.act.page;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * account  - about us  - functionDesc 功能描述
 *
 */
public class AboutFuncationPage extends BaseActPage{
	private WebView funcationWebView;
	private String funcationLink = "https://www.app-server.example/mobile/about/feature";
	private NavigationBarView headView;
	@Override
	public int setLayoutResId() {
		return R.layout.act_about_funcation_page;
	}
	@Override
	public void initView() {
		super.initView();
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		funcationWebView = (WebView) findViewById(R.id.funcationWebView);
		// JavaScript is switched on before loadUrl so that scripts on the first load already run.
		funcationWebView.getSettings().setJavaScriptEnabled(true);
		funcationWebView.setWebViewClient(new WebViewClient());    //防止加载网页时调起系统浏览器
	    funcationWebView.setWebChromeClient(new WebChromeClient());      		//显示进度条
		// The page is loaded once from initView; no other code here reloads it.
		funcationWebView.loadUrl(funcationLink);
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
}
