/*
 * FragmentActivity counterpart of the plain activity base. onCreate removes the title bar, sets
 * the subclass layout, then runs init, initView and initDatas, the last only when a network is
 * available. init stores the screen size, registers with ExitApplication, reads token, role, id,
 * schoolId and phone from preferences, and builds one Volley queue per activity. Unlike
 * BaseActPage, it reads no type value.
 */
package com.welnelia.tfanaizhong.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.utils.NetworkUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;

/**
 * @包含类名: BaseFragmentActPage.java
 * @描述: FragmentActivity 页面基类
 */
public class BaseFragmentActPage extends FragmentActivity{
	
	private int layoutResID;//布局ID
	public Dialog mDialog;//当前对话界面
	public int screenHeight;//屏幕高度
	public int screenWidth;//屏幕宽度
	public RequestQueue mRequestQueue;//volley 请求队列
	public Context mContext;
	
	
	public int id;
	public int role;
	public int schoolId;
	public String mobile;
	public String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setLayoutResId is a hook; subclasses override it to return their layout, since the
		// private layoutResID field is never assigned here.
		setContentView(setLayoutResId());
		init();
		initView();
		initDas();
	}
	/**
	 * 初始化数据
	 */
	private void initDas() {
		// Without a connection the user gets a toast and initDatas does not run.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			initDatas();
		} else {
			ToastUtils.setToast(mContext, R.string.net_fail_txt);
		}

	}

	public void initView() {

	}

	/***
	 * 公用变量初始化
	 */
	private void init() {
		 WindowManager wm = this.getWindowManager();
		  // getHeight and getWidth on the default display give its size in pixels.
		  screenHeight = wm.getDefaultDisplay().getHeight();
		  screenWidth = wm.getDefaultDisplay().getWidth();
		  
		ExitApplication.getInstance().addActivity(this);
		mContext=this;
		getUserData();//第一次进入读取SharedPerferences
		
		mRequestQueue=Volley.newRequestQueue(mContext);
	}


	/**
	 * 初始化数据
	 */
	public void initDatas() {

	}
	/**
	 * 设置用户登录信息
	 */
	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (Integer) SharePreferencesUtils.getData(mContext,
				"role", 0);
		id = (Integer) SharePreferencesUtils.getData(mContext,
				"id", 0);
		schoolId=(Integer) SharePreferencesUtils.getData(mContext, "schoolId", 0);
		mobile = (String) SharePreferencesUtils.getData(mContext, "phone",
				"");
	}

	/**
	 * 设置布局文件
	 * 
	 * @return 布局文件ID
	 */
	public int setLayoutResId() {
		return layoutResID;
	}

	

}
